package cn.mimeria.app.models;

import java.io.Serializable;
import java.util.List;

/**
 * 合同
 */
public class ContractModel implements Serializable {
    private int id;
    private String title;
    private String num;
    private long start_date;
    private long end_date;
    private long add_time;
    private String start_format;
    private String end_format;
    private String remark;
    private String custom;
    private OrderModel order;
    private List<String> pics;
    private List<String> keys;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public long getStart_date() {
        return start_date;
    }

    public long getEnd_date() {
        return end_date;
    }

    public long getAdd_time() {
        return add_time;
    }

    public String getStart_format() {
        return start_format;
    }

    public void setStart_format(String start_format) {
        this.start_format = start_format;
    }

    public String getEnd_format() {
        return end_format;
    }

    public void setEnd_format(String end_format) {
        this.end_format = end_format;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCustom() {
        return custom;
    }

    public OrderModel getOrder() {
        return order;
    }

    public List<String> getPics() {
        return pics;
    }

    public List<String> getKeys() {
        return keys;
    }
}
