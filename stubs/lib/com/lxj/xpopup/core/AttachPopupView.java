// Stand-in for XPopup 1.8.x's AttachPopupView: its dialog sits below the view it is attached to.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    protected Drawable getPopupBackground() {
        return null;
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP | Gravity.START;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        if (getPopupBackground() != null) setBackground(getPopupBackground());
    }

    @Override
    protected void onShow() {
        super.onShow();
        View anchor = popupInfo.atView;
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            WindowManager.LayoutParams params = getDialogWindow().getAttributes();
            params.x = location[0] + popupInfo.offsetX;
            params.y = location[1] + anchor.getHeight();
            getDialogWindow().setAttributes(params);
        }
    }
}
