package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 提醒
 */
public class RemindsModel implements Serializable {
    private int id;
    private String content;
    private long remind_time;
    private String remind_time_name;
    private int is_close;
    private int is_overdue;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getRemind_time() {
        return remind_time;
    }

    public String getRemind_time_name() {
        return remind_time_name;
    }

    public int getIs_close() {
        return is_close;
    }

    public int getIs_overdue() {
        return is_overdue;
    }
}
