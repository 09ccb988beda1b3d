// Plain stand-in for ByteDance's AppLog analytics SDK (not served here): page visits are not reported anywhere.
package com.bytedance.applog;

import android.content.Context;

public class AppLog {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
