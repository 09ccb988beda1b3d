package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 服务套餐
 */
public class ServiceModel implements Serializable {
    private String fee_type;
    private String company_name;
    private String start_time;
    private String end_time;
    private String fee_day;
    private String fee_tel;

    public String getFee_type() {
        return fee_type;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getFee_day() {
        return fee_day;
    }

    public String getFee_tel() {
        return fee_tel;
    }
}
