// Stand-in for OkGo 3.0.x's Request: the builder the app chains, and execute(), which runs the call on okhttp's
// threads and hands every callback to the main thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.HttpUrl;

public abstract class Request<T, R extends Request> {
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    protected String url;
    protected HttpParams params = new HttpParams();
    protected CacheMode cacheMode = CacheMode.NO_CACHE;

    public Request(String url) {
        this.url = url;
    }

    protected abstract okhttp3.Request.Builder generateRequest();

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params, boolean... isReplace) {
        this.params.put(params, isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, int value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, long value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, float value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, double value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, char value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, boolean value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public HttpParams getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    protected String getFullUrl() {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) builder.addQueryParameter(entry.getKey(), value);
        }
        return builder.build().toString();
    }

    /** Takes any callback, as the app also executes requests made without a type witness. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(Callback raw) {
        final Callback<T> callback = raw;
        callback.onStart(this);
        final String cacheKey = getFullUrl();
        final boolean cached = cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST;
        if (cached && CACHE.containsKey(cacheKey)) {
            callback.onCacheSuccess(Response.success((T) CACHE.get(cacheKey)));
        }
        OkGo.getInstance().getOkHttpClient().newCall(generateRequest().build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, Response.<T>error(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result;
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new HttpException("network error! http response code is " + response.code());
                    }
                    T body = callback.convertResponse(response);
                    if (cached && body != null) CACHE.put(cacheKey, body);
                    result = Response.success(body);
                } catch (Throwable e) {
                    result = Response.error(e);
                }
                deliver(callback, result);
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
