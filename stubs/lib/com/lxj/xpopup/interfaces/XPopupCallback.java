// Stand-in for XPopup 1.8.x's XPopupCallback.
package com.lxj.xpopup.interfaces;

public interface XPopupCallback {
    void onCreated();

    void onShow();

    void onDismiss();

    boolean onBackPressed();
}
