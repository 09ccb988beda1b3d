package cn.mimeria.app.models;

/**
 * 提醒列表（RemindAdapter）一行所读的：本地提醒 RemindItem 与服务器上的提醒 RemindsModel 都是
 */
public interface Remind {
    long getDate();

    int getRemind();

    String getContent();
}
