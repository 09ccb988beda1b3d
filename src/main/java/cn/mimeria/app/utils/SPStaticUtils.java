package cn.mimeria.app.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * SharedPreferences 静态工具，退出登录时保留白名单中的本机设置
 */
public class SPStaticUtils {
    // 白名单：与账号无关的本机设置
    private static final List<String> WHITE_KEYS = Arrays.asList("init_select", "init_timestamp",
            "open_sms", "sms_content", "audio_source", "auto_call_time", "call_transfer_x");

    public static String getString(String key) {
        return com.blankj.utilcode.util.SPStaticUtils.getString(key);
    }

    public static String getString(String key, String defaultValue) {
        return com.blankj.utilcode.util.SPStaticUtils.getString(key, defaultValue);
    }

    public static int getInt(String key) {
        return com.blankj.utilcode.util.SPStaticUtils.getInt(key);
    }

    public static int getInt(String key, int defaultValue) {
        return com.blankj.utilcode.util.SPStaticUtils.getInt(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return com.blankj.utilcode.util.SPStaticUtils.getBoolean(key);
    }

    public static long getLong(String key, long defaultValue) {
        return com.blankj.utilcode.util.SPStaticUtils.getLong(key, defaultValue);
    }

    public static void put(String key, String value) {
        com.blankj.utilcode.util.SPStaticUtils.put(key, value);
    }

    public static void put(String key, int value) {
        com.blankj.utilcode.util.SPStaticUtils.put(key, value);
    }

    public static void put(String key, long value) {
        com.blankj.utilcode.util.SPStaticUtils.put(key, value);
    }

    public static void put(String key, boolean value) {
        com.blankj.utilcode.util.SPStaticUtils.put(key, value);
    }

    public static void remove(String key) {
        com.blankj.utilcode.util.SPStaticUtils.remove(key);
    }

    /**
     * 清除白名单以外的数据
     */
    public static void clearExcWhite() {
        Map<String, ?> all = com.blankj.utilcode.util.SPStaticUtils.getAll();
        for (String key : all.keySet()) {
            if (!WHITE_KEYS.contains(key)) {
                remove(key);
            }
        }
    }
}
