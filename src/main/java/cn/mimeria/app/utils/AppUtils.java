package cn.mimeria.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 是否鸿蒙系统
     */
    public static boolean isHarmonyOS() {
        try {
            Class<?> clz = Class.forName("com.huawei.system.BuildEx");
            return "harmony".equals(clz.getMethod("getOsBrand").invoke(clz));
        } catch (Exception e) {
            return false;
        }
    }
}
