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
}
