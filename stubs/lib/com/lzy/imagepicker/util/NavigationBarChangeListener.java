// Stand-in for ImagePicker 0.6.x's NavigationBarChangeListener: tells when the navigation bar takes room from
// the window or gives it back.
package com.lzy.imagepicker.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class NavigationBarChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public static final int ORIENTATION_VERTICAL = 1;
    public static final int ORIENTATION_HORIZONTAL = 2;

    public interface OnSoftInputStateChangeListener {
        void onNavigationBarShow(int orientation, int height);

        void onNavigationBarHide(int orientation);
    }

    private final View rootView;
    private final int orientation;
    private OnSoftInputStateChangeListener listener;
    private boolean showing;

    private NavigationBarChangeListener(View rootView, int orientation) {
        this.rootView = rootView;
        this.orientation = orientation;
    }

    public static NavigationBarChangeListener with(Activity activity, int orientation) {
        View root = activity.getWindow().getDecorView();
        NavigationBarChangeListener changeListener = new NavigationBarChangeListener(root, orientation);
        root.getViewTreeObserver().addOnGlobalLayoutListener(changeListener);
        return changeListener;
    }

    public void setListener(OnSoftInputStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        int gap = orientation == ORIENTATION_VERTICAL ? rootView.getHeight() - frame.bottom : rootView.getWidth() - frame.right;
        if (listener == null || (gap > 0) == showing) return;
        showing = gap > 0;
        if (showing) listener.onNavigationBarShow(orientation, gap);
        else listener.onNavigationBarHide(orientation);
    }
}
