package cn.mimeria.app.event;

import cn.mimeria.app.models.CallGroupItem;

/**
 * Event holding one CallGroupItem by reference. The item can be swapped through setCustom after
 * construction.
 */
public class RemarkEndedEvent {
    private CallGroupItem custom;

    public RemarkEndedEvent(CallGroupItem custom) {
        this.custom = custom;
    }

    public CallGroupItem getCustom() {
        return custom;
    }

    public void setCustom(CallGroupItem custom) {
        this.custom = custom;
    }
}
