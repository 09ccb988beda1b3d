package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 客户的其他联系人
 */
public class ClientContactModel implements Serializable {
    private String contact_name;
    private String contact_mobile;

    public ClientContactModel(String contactName, String contactMobile) {
        this.contact_name = contactName;
        this.contact_mobile = contactMobile;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_mobile() {
        return contact_mobile;
    }
}
