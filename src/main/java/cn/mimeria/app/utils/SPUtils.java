package cn.mimeria.app.utils;

import android.content.Context;

/**
 * SharedPreferences 工具（旧版），与 SPStaticUtils 读写同一存储
 */
public class SPUtils {

    public static void put(Context context, String key, String value) {
        SPStaticUtils.put(key, value);
    }

    public static String get(Context context, String key, String defaultValue) {
        return SPStaticUtils.getString(key, defaultValue);
    }

    public static void clear(Context context) {
        SPStaticUtils.clearExcWhite();  // 同退出登录：保留本机的设置
    }
}
