package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 跟进记录
 */
public class FollowModel implements Serializable {
    private long addtime;
    private String content;

    public long getAddtime() {
        return addtime;
    }

    public String getContent() {
        return content;
    }
}
