// Plain stand-in for the carrier one-tap sign-in SDK (Aliyun number auth, a sign-in service not rebuilt here).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
