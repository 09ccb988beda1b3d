package cn.mimeria.app.models;

import java.io.Serializable;

import io.realm.RealmObject;

/**
 * 本地提醒
 */
public class RemindItem extends RealmObject implements Serializable, Remind {
    private int id;
    private long date; // 提醒时间（毫秒）
    private int remind; // 0-不再提醒
    private String content;

    public int getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public String getContent() {
        return content;
    }
}
