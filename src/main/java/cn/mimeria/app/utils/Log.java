package cn.mimeria.app.utils;

/**
 * 日志
 */
public class Log {
    private static final String TAG = "mimeria";

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
