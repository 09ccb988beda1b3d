package cn.mimeria.app.models;

import java.io.Serializable;
import java.util.List;

/**
 * 提醒分页
 */
public class RemindJsonModel implements Serializable {
    private List<RemindsModel> data;

    public List<RemindsModel> getData() {
        return data;
    }
}
