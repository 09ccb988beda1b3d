package cn.mimeria.app.models;

import java.io.Serializable;
import java.util.ArrayList;

import io.realm.RealmObject;

/**
 * 通讯录联系人
 */
public class ContactItem extends RealmObject implements Serializable {
    private int contactId;
    private String contactName;
    private String letters; // 排序用的拼音首字母
    private String mobile;
    private String mobile1;
    private String mobile2;
    private transient ArrayList<String> contactPhones;
    private int hasUpload;

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile1() {
        return mobile1;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public void setContactPhones(ArrayList<String> contactPhones) {
        this.contactPhones = contactPhones;
    }

    public void setHasUpload(int hasUpload) {
        this.hasUpload = hasUpload;
    }
}
