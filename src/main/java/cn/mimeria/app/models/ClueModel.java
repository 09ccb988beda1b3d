package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 线索
 */
public class ClueModel implements Serializable {
    private int source_id;
    private String contact_mobile;
    private String contact_name;
    private String contact_company;
    private int call_status;
    private int from;
    private int priority;
    private String remark;
    private String get_time;
    private String add_time;

    public int getSource_id() {
        return source_id;
    }

    public String getContact_mobile() {
        return contact_mobile;
    }

    public void setContact_mobile(String contact_mobile) {
        this.contact_mobile = contact_mobile;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_company() {
        return contact_company;
    }

    public void setContact_company(String contact_company) {
        this.contact_company = contact_company;
    }

    public int getCall_status() {
        return call_status;
    }

    public void setCall_status(int call_status) {
        this.call_status = call_status;
    }

    public int getFrom() {
        return from;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGet_time() {
        return get_time;
    }

    public String getAdd_time() {
        return add_time;
    }
}
