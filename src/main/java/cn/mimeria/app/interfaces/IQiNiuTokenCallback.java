package cn.mimeria.app.interfaces;

public interface IQiNiuTokenCallback {

    /**
     * Signals success only. No token or other value comes back.
     */
    void onSuccess();

}
