// Stand-in for ImagePicker 0.6.x's SystemBarTintManager: tints the status bar.
package com.lzy.imagepicker.view;

import android.app.Activity;
import android.graphics.Color;

public class SystemBarTintManager {
    private final Activity activity;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintResource(int res) {
        activity.getWindow().setStatusBarColor(res == 0 ? Color.TRANSPARENT : activity.getResources().getColor(res));
    }
}
