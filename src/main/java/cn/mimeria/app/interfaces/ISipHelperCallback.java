package cn.mimeria.app.interfaces;

/**
 * No callback takes arguments. The call itself is the signal.
 */
public interface ISipHelperCallback {
    void onFinish();

    void isSim();

    /**
     * SIP呼叫回调
     */
    void isVoip();

}
