package cn.mimeria.app.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import cn.mimeria.app.utils.SmsUtils;
import cn.mimeria.app.utils.ToastUtils;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The result code is the one reported for the send or delivery PendingIntent. Only success
        // and generic failure show a toast. Other SmsManager error codes, such as no service or
        // radio off, pass silently.
        if (intent.getAction().equals(SmsUtils.SMS_SEND_ACTION)) {
            try {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        ToastUtils.showShort(context, "短信发送成功");
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        ToastUtils.showShort(context, "短信发送失败");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (intent.getAction().equals(SmsUtils.SMS_DELIVERED_ACTION)) {
            try {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        ToastUtils.showShort(context, "短信已送达");
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        ToastUtils.showShort(context, "短信未送达");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
