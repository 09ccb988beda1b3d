package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

// Plain stand-in for Linphone SDK 4.x's Core (the SIP engine and its audio device are not rebuilt):
// calls are placed and ended in memory and reported to the listeners; nothing goes on the network.
public class Core {
    private final List<CoreListener> listeners = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private boolean mic = true;

    public void addListener(CoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListener listener) {
        listeners.remove(listener);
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
