package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 提醒详情
 */
public class RemindInfoModel implements Serializable {
    private String remind_time_name;
    private String content;

    public String getRemind_time_name() {
        return remind_time_name;
    }

    public String getContent() {
        return content;
    }
}
