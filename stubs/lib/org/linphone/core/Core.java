package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

// Plain stand-in for Linphone SDK 4.x's Core (the SIP engine and its audio device are not rebuilt):
// once started, accounts are registered (when their credentials are there) and calls placed and ended in memory,
// each state reported to the listeners; nothing goes on the network.
public class Core {
    private final List<CoreListener> listeners = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new ArrayList<>();
    private ProxyConfig defaultProxyConfig;
    private boolean mic = true;
    private boolean started;

    public void addListener(CoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListener listener) {
        listeners.remove(listener);
    }

    public void addAuthInfo(AuthInfo info) {
        authInfos.add(info);
    }

    public void clearAllAuthInfo() {
        authInfos.clear();
    }

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig();
    }

    /** Starts the engine: the accounts added before are registered now, later ones as they are added. */
    public void start() {
        started = true;
        for (ProxyConfig config : new ArrayList<>(proxyConfigs)) register(config);
    }

    public void addProxyConfig(ProxyConfig config) {
        proxyConfigs.add(config);
        if (started) register(config);
    }

    /** Registers the account: it succeeds when credentials for its user were added. */
    private void register(ProxyConfig config) {
        if (!config.registerEnabled()) return;
        setRegistrationState(config, RegistrationState.Progress, "Registration in progress");
        boolean known = false;
        for (AuthInfo info : authInfos) {
            known |= info.username.equals(config.getIdentityAddress().getUsername());
        }
        setRegistrationState(config, known ? RegistrationState.Ok : RegistrationState.Failed, known ? "Registration successful" : "Unauthorized");
    }

    public void setDefaultProxyConfig(ProxyConfig config) {
        defaultProxyConfig = config;
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void clearProxyConfig() {
        for (ProxyConfig config : new ArrayList<>(proxyConfigs)) {
            setRegistrationState(config, RegistrationState.Cleared, "Registration cleared");
        }
        proxyConfigs.clear();
        defaultProxyConfig = null;
    }

    private void setRegistrationState(ProxyConfig config, RegistrationState state, String message) {
        config.state = state;
        for (CoreListener listener : new ArrayList<>(listeners)) {
            listener.onRegistrationStateChanged(this, config, state, message);
        }
    }

    public Call invite(String url) {
        Call call = new Call(this, url);
        calls.add(call);
        call.setState(Call.State.OutgoingInit, "Starting outgoing call");
        call.setState(Call.State.OutgoingProgress, "Outgoing call in progress");
        return call;
    }

    public void enableMic(boolean enable) {
        mic = enable;
    }

    public boolean micEnabled() {
        return mic;
    }

    public int getCallsNb() {
        return calls.size();
    }

    public Call getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    void notifyCallState(Call call, Call.State state, String message) {
        if (state == Call.State.Released) {
            calls.remove(call);
        }
        for (CoreListener listener : new ArrayList<>(listeners)) {
            listener.onCallStateChanged(this, call, state, message);
        }
    }
}
