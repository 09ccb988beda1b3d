package cn.mimeria.app.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Description: 弹出菜单（PopupWindow 的构建器）
 */
public class CustomPopWindow {
    private PopupWindow mPopupWindow;

    private CustomPopWindow(View view, PopupWindow.OnDismissListener listener, int width, int height, int animationStyle) {
        mPopupWindow = new PopupWindow(view, width, height, true);
        mPopupWindow.setAnimationStyle(animationStyle);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(listener);
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    public void dissmiss() {
        mPopupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private View mView;
        private PopupWindow.OnDismissListener mListener;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mAnimationStyle = -1;

        public PopupWindowBuilder(Context context) {
        }

        public PopupWindowBuilder setView(View view) {
            this.mView = view;
            return this;
        }

        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener listener) {
            this.mListener = listener;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            this.mWidth = width;
            this.mHeight = height;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            this.mAnimationStyle = animationStyle;
            return this;
        }

        public CustomPopWindow create() {
            return new CustomPopWindow(mView, mListener, mWidth, mHeight, mAnimationStyle);
        }
    }
}
