// Stand-in for EasyFloat 1.x's PermissionUtils: the system's overlay permission.
package com.lzf.easyfloat.permission;

import android.content.Context;
import android.provider.Settings;

public class PermissionUtils {
    public static boolean checkPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
