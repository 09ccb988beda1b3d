// Stand-in for XPopup 1.8.x's OnConfirmListener.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
