package cn.mimeria.app.event;

/**
 * 打开拨号盘
 */
public class DialerEvent {
}
