package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 订单、回款统计
 */
public class StatsOrderModel implements Serializable {
    private String title;
    private String amount;
    private int total;

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public int getTotal() {
        return total;
    }
}
