package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 不带数据的返回
 */
public class SimpleResponse implements Serializable {
    public int code;
    public String msg;

    public CommonResponse toCommonResponse() {
        CommonResponse commonResponse = new CommonResponse();
        commonResponse.code = code;
        commonResponse.msg = msg;
        return commonResponse;
    }
}
