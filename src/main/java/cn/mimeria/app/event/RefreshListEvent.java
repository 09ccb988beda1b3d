package cn.mimeria.app.event;

/**
 * Event carrying one String payload, passed to BaseEvent with no added fields.
 */
public class RefreshListEvent extends BaseEvent<String> {

    public RefreshListEvent(String data) {
        super(data);
    }

}
