package org.linphone.core;

// Plain stand-in for Linphone SDK 4.x's Address: "sip:user@domain" or a bare user.
public class Address {
    private final String username;

    Address(String url) {
        String user = url.startsWith("sip:") ? url.substring(4) : url;
        int at = user.indexOf('@');
        this.username = at < 0 ? user : user.substring(0, at);
    }

    public String getUsername() {
        return username;
    }
}
