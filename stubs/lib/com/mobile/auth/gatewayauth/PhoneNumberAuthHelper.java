// Plain stand-in for the carrier one-tap sign-in SDK (Aliyun number auth, a sign-in service not rebuilt here):
// one-tap sign-in is never available, so every token request fails.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public class PhoneNumberAuthHelper {
    private final TokenResultListener listener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public boolean checkEnvAvailable() {
        return false;
    }

    public void getLoginToken(Context context, int timeout) {
        listener.onTokenFailed("{\"code\":\"600008\",\"msg\":\"一键登录不可用\"}");
    }
}
