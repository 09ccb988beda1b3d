package cn.mimeria.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base for receivers that run afterReceive() only when the broadcast action is CALL_LOG_BROADCAST.
 * Other actions are ignored.
 */
public abstract class CallLogReceiver extends BroadcastReceiver {
    public final static String CALL_LOG_BROADCAST = "cn.mimeria.app.GET_CALL_LOG_BROADCAST";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(CALL_LOG_BROADCAST)) {
            afterReceive();
        }
    }

    public abstract void afterReceive();
}
