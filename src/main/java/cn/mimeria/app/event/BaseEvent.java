package cn.mimeria.app.event;

public class BaseEvent<T> {
    private int eventCode;
    private T data;

    public BaseEvent(T data) {
        this.data = data;
    }

    public BaseEvent(int eventCode, T data) {
        this.eventCode = eventCode;
        this.data = data;
    }

    public int getEventCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }
}
