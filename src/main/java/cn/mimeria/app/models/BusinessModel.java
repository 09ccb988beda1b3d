package cn.mimeria.app.models;

import java.io.Serializable;
import java.util.List;

/**
 * 商机
 */
public class BusinessModel implements Serializable {
    private int id;
    private String company;
    private int call_status;
    private int from;
    private int got_contacts;
    private List<BizContact> contacts;
    private String get_time;
    private int is_assign;

    public int getId() {
        return id;
    }

    public String getCompany() {
        return company;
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

    public int getGot_contacts() {
        return got_contacts;
    }

    public List<BizContact> getContacts() {
        return contacts;
    }

    public String getGet_time() {
        return get_time;
    }

    public void setIs_assign(int is_assign) {
        this.is_assign = is_assign;
    }

    public static class BizContact implements Serializable {
        private String mobile;
        private String name;
        private String tag_str;

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public String getTag_str() {
            return tag_str;
        }
    }
}
