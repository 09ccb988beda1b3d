package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 通话统计
 */
public class StatsCallModel implements Serializable {
    private String title;
    private int valid_num;
    private int total_num;
    private String sum_time;
    private String avg_time;

    public String getTitle() {
        return title;
    }

    public int getValid_num() {
        return valid_num;
    }

    public int getTotal_num() {
        return total_num;
    }

    public String getSum_time() {
        return sum_time;
    }

    public String getAvg_time() {
        return avg_time;
    }
}
