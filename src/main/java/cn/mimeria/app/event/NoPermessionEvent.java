package cn.mimeria.app.event;

/**
 * 无权限，type=3 时关闭页面
 */
public class NoPermessionEvent {
    private int type;
    private String msg;

    public NoPermessionEvent(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
