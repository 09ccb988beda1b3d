package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 员工信息
 */
public class StaffModel implements Serializable {
    private String id;
    private String staff_name;
    private String mobile;
    private String pwd;
    private String token;
    private String company_id;
    private String company_name;
    private String is_admin;
    private String is_audio;
    private String is_creator;
    private String is_rank;
    private String is_tape;
    private String tape_upload;
    private String staff_enable;
    private String department_id;
    private String department_name;
    private String role_id;
    private String role_name;

    public String getId() {
        return id;
    }

    public String getStaff_name() {
        return staff_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPwd() {
        return pwd;
    }

    public String getToken() {
        return token;
    }

    public String getCompany_id() {
        return company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getIs_admin() {
        return is_admin;
    }

    public String getIs_audio() {
        return is_audio;
    }

    public String getIs_creator() {
        return is_creator;
    }

    public String getIs_rank() {
        return is_rank;
    }

    public String getIs_tape() {
        return is_tape;
    }

    public String getTape_upload() {
        return tape_upload;
    }

    public String getStaff_enable() {
        return staff_enable;
    }

    public void setStaff_enable(String staff_enable) {
        this.staff_enable = staff_enable;
    }

    public String getDepartment_id() {
        return department_id;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }
}
