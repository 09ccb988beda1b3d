// Stand-in for XPopup 1.8.x's PopupAnimation: kept as an option, the dialogs show without animation.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    ScaleAlphaFromCenter, TranslateAlphaFromTop
}
