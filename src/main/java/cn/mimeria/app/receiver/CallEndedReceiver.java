package cn.mimeria.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base for receivers that run afterReceive() only when the broadcast action is
 * CALL_ENDED_BROADCAST. Other actions are ignored.
 */
public abstract class CallEndedReceiver extends BroadcastReceiver {
    public final static String CALL_ENDED_BROADCAST = "cn.mimeria.app.CALL_ENDED_BROADCAST";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(CALL_ENDED_BROADCAST)) {
            afterReceive();
        }
    }

    public abstract void afterReceive();
}
