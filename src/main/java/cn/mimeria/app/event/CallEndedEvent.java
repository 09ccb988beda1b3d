package cn.mimeria.app.event;

/**
 * 通话结束
 */
public class CallEndedEvent {
}
