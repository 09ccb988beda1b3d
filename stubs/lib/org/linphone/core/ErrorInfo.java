package org.linphone.core;

// Plain stand-in for Linphone SDK 4.x's ErrorInfo: no SIP response, so no protocol code.
public class ErrorInfo {
    public int getProtocolCode() {
        return 0;
    }
}
