package org.linphone.core;

// Plain stand-in for Linphone SDK 4.x's AuthInfo: the credentials of a SIP account, kept in memory (no server checks
// the password, so only the user is kept).
public class AuthInfo {
    final String username;

    AuthInfo(String username) {
        this.username = username;
    }
}
