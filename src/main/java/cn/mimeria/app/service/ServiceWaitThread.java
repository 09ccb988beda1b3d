package cn.mimeria.app.service;

import android.os.Handler;
import android.os.Looper;

/**
 * 等待 LinphoneService 就绪后在主线程回调
 */
public class ServiceWaitThread extends Thread {
    private ServiceWaitThreadListener mListener;

    public ServiceWaitThread(ServiceWaitThreadListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        while (!LinphoneService.isReady()) {
            try {
                sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(mListener::onServiceReady);
    }
}
