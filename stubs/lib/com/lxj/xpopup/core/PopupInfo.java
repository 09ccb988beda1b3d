// Stand-in for XPopup 1.8.x's PopupInfo: the options a Builder hands its popup.
package com.lxj.xpopup.core;

import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public Boolean hasShadowBg = true;
    public Boolean isDismissOnBackPressed = true;
    public Boolean isDismissOnTouchOutside = true;
    public int maxWidth;
    public XPopupCallback xPopupCallback;
}
