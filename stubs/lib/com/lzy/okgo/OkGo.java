// Stand-in for OkGo 3.0.x (com.lzy.net:okgo, not served here): the members the app calls, on served okhttp 3.12.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private final CookieJarImpl cookieJar = new CookieJarImpl();
    private OkHttpClient okHttpClient;
    private Application context;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public Application getContext() {
        return context;
    }

    public Handler getDelivery() {
        return delivery;
    }

    public CookieJarImpl getCookieJar() {
        return cookieJar;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().cookieJar(cookieJar).build();
        }
        return okHttpClient;
    }
}
