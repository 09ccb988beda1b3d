package org.linphone.core;

// Plain stand-in for Linphone SDK 4.x's Factory: makes the account's addresses and credentials, in memory.
public class Factory {
    private static final Factory INSTANCE = new Factory();

    public static Factory instance() {
        return INSTANCE;
    }

    public Address createAddress(String url) {
        return new Address(url);
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new AuthInfo(username);
    }
}
