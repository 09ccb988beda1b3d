package org.linphone.core;

// Plain stand-in for Linphone SDK 4.x's ProxyConfig (the SIP account): its identity, server and registration state.
public class ProxyConfig {
    private Address identity;
    private String serverAddr;
    private boolean register;
    RegistrationState state = RegistrationState.None;

    public void setIdentityAddress(Address identity) {
        this.identity = identity;
    }

    public Address getIdentityAddress() {
        return identity;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public void enableRegister(boolean register) {
        this.register = register;
    }

    boolean registerEnabled() {
        return register;
    }

    public RegistrationState getState() {
        return state;
    }
}
