package org.linphone.core;

// Plain stand-in for Linphone SDK 4.x's CoreListener (the two callbacks the app handles).
public interface CoreListener {
    void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message);

    void onCallStateChanged(Core core, Call call, Call.State state, String message);
}
