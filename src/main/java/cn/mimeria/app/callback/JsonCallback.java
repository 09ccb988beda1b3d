/*
 * Adds shared parameters and any saved token to each OkGo request, then parses the JSON body with
 * Gson into the type argument of the concrete subclass. For CommonResponse types, a positive code
 * is success and any other code becomes an exception. A 4001 code on listed URLs also posts a
 * NoPermessionEvent on EventBus. onStart stores the URL that convertResponse later matches, so
 * without it no permission event is posted. Exceptions end up in onError, which hands them to
 * FuncHelper.
 */
package cn.mimeria.app.callback;

import android.content.Context;
import android.text.TextUtils;

import cn.mimeria.app.event.NoPermessionEvent;
import cn.mimeria.app.helper.ErrCodeException;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.SimpleResponse;
import cn.mimeria.app.utils.AppUtils;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.LogFileUtils;
import cn.mimeria.app.utils.SPStaticUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Description：帮助处理错误码
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    protected Context context;
    private Type type;
    private Class<T> clazz;
    /**
     * Set in onStart and read in convertResponse to choose the permission event kind; it stays
     * empty until onStart runs.
     */
    private String url = ""; //请求网址

    public JsonCallback(Context context) {
        this.context = context;
    }

    public JsonCallback(Context context, Class<T> clazz) {
        this.context = context;
        this.clazz = clazz;
    }

    public JsonCallback(Context context, Type type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        request.params("platform", "android");
        request.params("version", AppUtils.getVersionName(context)); //版本号
        request.params("agent", Constants.AGENT_ID); //公司Id
        LogFileUtils.e("网络  公共参数", JSON.toJSONString(request.getParams()));

        // The token is added only when a non-empty one is stored, so requests made before one is
        // saved go without it.
        String token = SPStaticUtils.getString("token");
        if (!TextUtils.isEmpty(token)) {
            request.params("token", token);
        }

        url = request.getUrl();
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        // This needs a subclass that fixes T, for example new
        // JsonCallback<CommonResponse<Foo>>(ctx){...}, which yields CommonResponse<Foo>. Without
        // one, the cast fails with a ClassCastException.
        Type genType = getClass().getGenericSuperclass();
        type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        // T must itself be generic, so a plain type such as String is rejected here.
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("没有填写泛型参数");
        }
        Type rawType = ((ParameterizedType) type).getRawType();
        // For CommonResponse<Foo> this is Foo; it is only compared with Void.
        Type typeArgument = ((ParameterizedType) type).getActualTypeArguments()[0];
        ResponseBody body = response.body();
        // A missing body gives a null result and skips every code check.
        if (body == null){
            return null;
        }
        T data = null;

        Gson gson = new Gson();
        JsonReader jsonReader = new JsonReader(body.charStream());
        // Types other than CommonResponse are returned as parsed, with no code check.
        if (rawType != CommonResponse.class) {
            data = gson.fromJson(jsonReader, type);
            response.close();
            return data;
        } else {
            // For CommonResponse<Void> the body is read as SimpleResponse and converted, so the
            // code rules below still apply.
            if (typeArgument == Void.class) {
                SimpleResponse simpleResponse = gson.fromJson(jsonReader, SimpleResponse.class);
                response.close();
                if (simpleResponse.code > 0) {
                    return (T) simpleResponse.toCommonResponse();
                } else {
                    throw onAnalysisErrorCode(simpleResponse.toCommonResponse());
                }
            } else {
                data = gson.fromJson(jsonReader, type);
                response.close();
                CommonResponse commonResponse = (CommonResponse)data;

                //检查使用的权限
                if (commonResponse.code == 4001) {
                    // Matching is by substring, and the groups map to kinds 1, 2 and 3. A URL in
                    // no group posts nothing.
                    if (url.contains("/source/my/v/2.0") || url.contains("/chance/getlist") || url.contains("/client/getlist")) {
                        EventBus.getDefault().post(new NoPermessionEvent(1, commonResponse.msg));
                    } else if (url.contains("/client/getlogs") || url.contains("sip/calltype")
                            || url.contains("api/cloud/show_my") || url.contains("api/clientpool/index") ) {
                        EventBus.getDefault().post(new NoPermessionEvent(2, commonResponse.msg));
                    } else if (url.contains("api/task/my") || url.contains("/api/source/share")
                            || url.contains("api/order/stats") || url.contains("api/payback/stats")
                            || url.contains("api/order/index") || url.contains("api/contract/index")
                            || url.contains("api/material/index_1")) {
                        EventBus.getDefault().post(new NoPermessionEvent(3, commonResponse.msg));
                    }
                }

                // Since 4001 is positive, a 4001 response still returns its data as success after
                // the event is posted.
                if (commonResponse.code > 0) {
                    return data;
                } else {
                    throw onAnalysisErrorCode(commonResponse);
                }
            }
        }
    }

    /**
     * A code of 0 gives an IllegalStateException holding msg. Any other non-positive code gives an
     * ErrCodeException carrying the whole response.
     */
    private Exception onAnalysisErrorCode(CommonResponse response){
        if (response.code == 0){
            return new IllegalStateException(response.msg);
        }else {
            return new ErrCodeException(response);
        }
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<T> response) {
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        // Exceptions thrown in convertResponse arrive here through getException().
        FuncHelper.handleExceptions(context, response.getException(), true);
    }


}
