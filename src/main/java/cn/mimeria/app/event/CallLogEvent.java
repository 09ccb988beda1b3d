package cn.mimeria.app.event;

/**
 * 通话记录变化，type：1刷新
 */
public class CallLogEvent {
    private int type;

    public CallLogEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "CallLogEvent{type=" + type + "}";
    }
}
