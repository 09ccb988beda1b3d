package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 服务器上的提醒；列表与本地提醒共用 RemindAdapter，提醒时间和开关按 RemindItem 的含义读出
 */
public class RemindsModel implements Serializable, Remind {
    private int id;
    private String content;
    private long remind_time; // 秒
    private String remind_time_name;
    private int is_close;
    private int is_overdue;

    public int getId() {
        return id;
    }

    @Override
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

    @Override
    public long getDate() {
        return remind_time * 1000L;
    }

    @Override
    public int getRemind() {
        return is_close == 1 ? 0 : 1;
    }
}
