// Stand-in for OkGo 3.0.x's CookieJarImpl: okhttp's cookie jar over an in-memory CookieStore.
package com.lzy.okgo.cookie;

import com.lzy.okgo.cookie.store.CookieStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieJarImpl implements CookieJar {
    private final CookieStore cookieStore = new CookieStore() {
        private final Map<String, Cookie> cookies = new LinkedHashMap<>();

        @Override
        public synchronized void saveCookie(HttpUrl url, List<Cookie> list) {
            for (Cookie cookie : list) {
                cookies.put(cookie.domain() + cookie.path() + "|" + cookie.name(), cookie);
            }
        }

        @Override
        public synchronized List<Cookie> getCookie(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            for (Cookie cookie : cookies.values()) {
                if (cookie.matches(url) && cookie.expiresAt() > System.currentTimeMillis()) {
                    result.add(cookie);
                }
            }
            return result;
        }
    };

    public CookieStore getCookieStore() {
        return cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.saveCookie(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.getCookie(url);
    }
}
