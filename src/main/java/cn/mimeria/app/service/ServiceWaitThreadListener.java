package cn.mimeria.app.service;

public interface ServiceWaitThreadListener {
    void onServiceReady();
}
