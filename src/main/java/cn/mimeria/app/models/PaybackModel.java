package cn.mimeria.app.models;

import java.io.Serializable;
import java.util.List;

/**
 * 回款
 */
public class PaybackModel implements Serializable {
    private int id;
    private int type;
    private String amount;
    private long date;
    private long add_time;
    private int way;
    private String reason;
    private String remark;
    private List<String> pics;
    private List<String> keys;
    private OrderModel order;
    private String custom;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public long getDate() {
        return date;
    }

    public long getAdd_time() {
        return add_time;
    }

    public int getWay() {
        return way;
    }

    public String getReason() {
        return reason;
    }

    public String getRemark() {
        return remark;
    }

    public List<String> getPics() {
        return pics;
    }

    public List<String> getKeys() {
        return keys;
    }

    public OrderModel getOrder() {
        return order;
    }

    public String getCustom() {
        return custom;
    }
}
