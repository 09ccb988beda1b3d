// Stand-in for XPopup 1.8.x's ConfirmPopupView: title, content, cancel and confirm, in its own layout or one the
// app binds (which holds the views tv_title, tv_content, tv_cancel and tv_confirm).
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    private final String[] texts;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private final boolean isHideCancel;
    private int layoutId;

    public ConfirmPopupView(Context context, String title, String content, String cancelText, String confirmText,
                            OnConfirmListener confirmListener, OnCancelListener cancelListener, boolean isHideCancel) {
        super(context);
        this.texts = new String[]{title, content, cancelText, confirmText};
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.isHideCancel = isHideCancel;
    }

    public ConfirmPopupView bindLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return layoutId;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        String[] names = {"tv_title", "tv_content", "tv_cancel", "tv_confirm"};
        String[] defaults = {"", "", "取消", "确定"};
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView[] views = new TextView[names.length];
        for (int i = 0; i < names.length; i++) {
            if (layoutId != 0) {
                views[i] = findViewById(getResources().getIdentifier(names[i], "id", getContext().getPackageName()));
            } else {
                views[i] = new TextView(getContext());
                views[i].setText(defaults[i]);
                layout.addView(views[i]);
            }
            if (views[i] != null && !TextUtils.isEmpty(texts[i])) views[i].setText(texts[i]);
        }
        if (layoutId == 0) addView(layout);
        if (views[2] != null) {
            views[2].setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
            views[2].setOnClickListener(v -> {
                if (cancelListener != null) cancelListener.onCancel();
                dismiss();
            });
        }
        if (views[3] != null) {
            views[3].setOnClickListener(v -> dismissWith(() -> {
                if (confirmListener != null) confirmListener.onConfirm();
            }));
        }
    }
}
