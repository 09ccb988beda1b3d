package cn.mimeria.app.event;

/**
 * 自动拨号时列表中正在拨打的位置
 */
public class CallStatusEvent {
    private int position;

    public CallStatusEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
