package cn.mimeria.app.event;

import cn.mimeria.app.models.AutoCallModel;

import java.util.List;

/**
 * Event object carrying a list of AutoCallModel items. The list is stored by reference and can be
 * replaced through setList.
 */
public class AutoCallListEvent {

    private List<AutoCallModel> list;

    public AutoCallListEvent(List<AutoCallModel> list) {
        this.list = list;
    }

    public List<AutoCallModel> getList() {
        return list;
    }

    public void setList(List<AutoCallModel> list) {
        this.list = list;
    }

}
