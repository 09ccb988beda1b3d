package cn.mimeria.app.models;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class OrderModel implements Serializable {
    private int id;
    private String num;
    private String amount;
    private long date;
    private String remark;
    private String custom;
    private int custom_id;
    private List<ContractModel> list_contract;

    public int getId() {
        return id;
    }

    public String getNum() {
        return num;
    }

    public String getAmount() {
        return amount;
    }

    public long getDate() {
        return date;
    }

    public String getRemark() {
        return remark;
    }

    public String getCustom() {
        return custom;
    }

    public int getCustom_id() {
        return custom_id;
    }

    public List<ContractModel> getList_contract() {
        return list_contract;
    }
}
