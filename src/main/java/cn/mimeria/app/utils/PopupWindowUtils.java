package cn.mimeria.app.utils;

import android.view.View;

/**
 * 弹出菜单的位置
 */
public class PopupWindowUtils {

    /**
     * 菜单在锚点下方放不下时放在上方，靠屏幕右侧
     *
     * @return 菜单左上角在屏幕上的位置
     */
    public static int[] calculatePopWindowPos(View anchorView, View contentView) {
        int[] anchorLoc = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int screenHeight = ScreenUtils.getScreenHeight(anchorView.getContext());
        int screenWidth = ScreenUtils.getScreenWidth(anchorView.getContext());
        boolean isNeedShowUp = screenHeight - anchorLoc[1] - anchorView.getHeight() < contentView.getMeasuredHeight();
        return new int[]{screenWidth - contentView.getMeasuredWidth(),
                isNeedShowUp ? anchorLoc[1] - contentView.getMeasuredHeight() : anchorLoc[1] + anchorView.getHeight()};
    }
}
