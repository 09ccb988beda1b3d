package cn.mimeria.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.mimeria.app.event.CallEndedEvent;
import cn.mimeria.app.event.CallLogEvent;
import cn.mimeria.app.event.EventBusHelper;
import cn.mimeria.app.receiver.CallEndedReceiver;
import cn.mimeria.app.resolver.CallLogHelper;

/**
 * 本机通话监听：挂断后读取系统通话记录存入本地，并通知界面
 */
public class CallRecordService extends Service {
    private TelephonyManager mTelephonyManager;
    private boolean mOffHook;

    private final PhoneStateListener mListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                mOffHook = true;
            } else if (state == TelephonyManager.CALL_STATE_IDLE && mOffHook) {
                mOffHook = false;
                onCallEnded();
            }
        }
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            EventBusHelper.getInstance().postMsg(new CallLogEvent(1));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void onCallEnded() {
        EventBusHelper.getInstance().postMsg(new CallEndedEvent());
        sendBroadcast(new Intent(CallEndedReceiver.CALL_ENDED_BROADCAST).setPackage(getPackageName()));
        new CallLogHelper(this, mHandler).readData();
    }

    @Override
    public void onDestroy() {
        mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
