package cn.mimeria.app.event;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus 封装
 */
public class EventBusHelper {
    private static final EventBusHelper INSTANCE = new EventBusHelper();

    public static EventBusHelper getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void postMsg(Object event) {
        EventBus.getDefault().post(event);
    }
}
