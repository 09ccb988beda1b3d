package cn.mimeria.app.helper;

import cn.mimeria.app.models.CommonResponse;

import java.util.Arrays;
import java.util.Collection;

/**
 * 接口返回的错误码
 */
public class ErrCodeException extends Exception {
    // 需要重新登录的错误码：-1 token无效，-2 帐号在其他设备登录或已停用
    public static final Collection<Integer> logoutErrCode = Arrays.asList(-1, -2);

    private final CommonResponse response;

    public ErrCodeException(CommonResponse response) {
        super(response.msg);
        this.response = response;
    }

    public int getCode() {
        return response.code;
    }

    public CommonResponse getResponse() {
        return response;
    }
}
