package cn.mimeria.app.event;

/**
 * 上传结果，data：1成功，-1失败
 */
public class UploadEvent {
    private String key;
    private int data;

    public UploadEvent(String key, int data) {
        this.key = key;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public int getData() {
        return data;
    }
}
