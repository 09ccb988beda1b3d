package org.linphone.core;

// Plain stand-in for Linphone SDK 4.x's Call: state changes go to the core's listeners.
public class Call {
    public enum State {
        Idle, OutgoingInit, OutgoingProgress, OutgoingEarlyMedia, Connected, StreamsRunning, Error, End, Released
    }

    private final Core core;
    private final Address remoteAddress;
    private State state = State.Idle;
    private long connectedAt;
    private boolean recording;
    private final ErrorInfo errorInfo = new ErrorInfo();

    Call(Core core, String url) {
        this.core = core;
        this.remoteAddress = new Address(url);
    }

    void setState(State state, String message) {
        this.state = state;
        if (state == State.Connected) {
            connectedAt = System.currentTimeMillis();
        }
        core.notifyCallState(this, state, message);
    }

    /**
     * The other side answered.
     */
    public void accept() {
        setState(State.Connected, "Connected");
    }

    public State getState() {
        return state;
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public int getDuration() {
        return connectedAt == 0 ? 0 : (int) ((System.currentTimeMillis() - connectedAt) / 1000);
    }

    public boolean isRecording() {
        return recording;
    }

    public void startRecording() {
        recording = true;
    }

    public void stopRecording() {
        recording = false;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public void terminate() {
        recording = false;
        setState(State.End, "Call ended");
        setState(State.Released, "Call released");
    }
}
