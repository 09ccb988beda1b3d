// Stand-in for XPopup 1.8.x's PopupInfo: the options a Builder hands its popup.
package com.lxj.xpopup.core;

import android.graphics.PointF;
import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public Boolean hasShadowBg = true;
    public Boolean isDismissOnBackPressed = true;
    public Boolean isDismissOnTouchOutside = true;
    public Boolean autoOpenSoftInput = false;
    public int maxWidth;
    public int offsetX;
    public View atView;
    public PointF touchPoint;
    public PopupAnimation popupAnimation;
    public XPopupCallback xPopupCallback;
}
