package cn.mimeria.app.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import cn.mimeria.app.receiver.SmsReceiver;

import java.util.ArrayList;

/**
 * 发送短信，发送和送达结果由 SmsReceiver 提示
 */
public class SmsUtils {
    public static final String SMS_SEND_ACTION = "cn.mimeria.app.SMS_SEND_ACTION";
    public static final String SMS_DELIVERED_ACTION = "cn.mimeria.app.SMS_DELIVERED_ACTION";

    private static SmsUtils instance;
    private final Context context;
    private SmsReceiver receiver;

    private SmsUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SmsUtils getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SmsUtils(context);
        }
        return instance;
    }

    public void sendMultiMsg(String number, String content) {
        if (receiver == null) {
            receiver = new SmsReceiver();
            IntentFilter filter = new IntentFilter(SMS_SEND_ACTION);
            filter.addAction(SMS_DELIVERED_ACTION);
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = divide(content);
        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();
        for (int i = 0; i < parts.size(); i++) {
            sentIntents.add(PendingIntent.getBroadcast(context, 0,
                    new Intent(SMS_SEND_ACTION).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
            deliveryIntents.add(PendingIntent.getBroadcast(context, 0,
                    new Intent(SMS_DELIVERED_ACTION).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
        }
        smsManager.sendMultipartTextMessage(number, null, parts, sentIntents, deliveryIntents);
    }

    /**
     * 长短信拆分：含中文时每条67字，否则153字
     */
    private static ArrayList<String> divide(String content) {
        int size = content.matches("\\p{ASCII}*") ? 153 : 67;
        ArrayList<String> parts = new ArrayList<>();
        for (int i = 0; i < content.length(); i += size) {
            parts.add(content.substring(i, Math.min(content.length(), i + size)));
        }
        return parts;
    }

    public void unregisterReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
