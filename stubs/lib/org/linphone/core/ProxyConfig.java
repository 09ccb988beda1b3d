package org.linphone.core;

// Plain stand-in for Linphone SDK 4.x's ProxyConfig (the SIP account); only its type is used.
public class ProxyConfig {
}
