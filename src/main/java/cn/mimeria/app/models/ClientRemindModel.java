package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 客户提醒
 */
public class ClientRemindModel implements Serializable {
    private String title;
    private String desc;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
