package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 排行
 */
public class RankModel implements Serializable {
    private int number;
    private String staff_name;
    private int valid_num;
    private int total_num;
    private String sum_time;
    private String avg_time;

    public int getNumber() {
        return number;
    }

    public String getStaff_name() {
        return staff_name;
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
