package cn.mimeria.app.enums;

/**
 * Two constants, DIALER and SIP, used as tag values.
 */
public enum  EasyFloatTagEnum {
    DIALER,
    SIP
}
