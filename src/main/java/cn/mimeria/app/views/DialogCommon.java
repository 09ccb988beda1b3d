/*
 * Shows a confirmation dialog with a title, an HTML-formatted message and two buttons, all of it
 * set through chained setters. The setters only store values. initView applies them once, from
 * onCreate, so they must be called before the dialog is first shown, and any value left null or
 * empty keeps the layout's own text. Cancel dismisses the dialog. Submit hands the dialog to the
 * listener without dismissing it, so the listener decides whether to close it.
 */
package cn.mimeria.app.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.R;

/**
 * Description:普通消息弹窗
 */
public class DialogCommon extends Dialog implements View.OnClickListener {

    /**
     * View references are bound in initView and are null until onCreate has run.
     */
    private TextView mTvTitle, mTvContent, mTvCancel, mTvSubmit;

    private String mTitle, mContent, mPositiveName, mNegativeName;

    private OnClickListener mListener;

    private Context mContext;

    /**
     * LEFT is the "not set" marker. Only a different value overrides the gravity from the layout.
     */
    private int mContentGravity = Gravity.LEFT;

    /**
     * Callback for the submit button. It receives this dialog so the caller can dismiss it.
     */
    public interface OnClickListener {
        void onClick(Dialog dialog);
    }

    public DialogCommon(Context context, int themeResId, OnClickListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.mListener = listener;
    }

    public DialogCommon(Context context, OnClickListener listener) {
        this(context, R.style.dialog, listener);
    }

    public DialogCommon setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public DialogCommon setContent(String content) {
        this.mContent = content;
        return this;
    }

    public DialogCommon setContentGravity(int gravity) {
        this.mContentGravity = gravity;
        return this;
    }

    public DialogCommon setPositiveButton(String positive) {
        this.mPositiveName = positive;
        return this;
    }

    public DialogCommon setNegativeButton(String negative) {
        this.mNegativeName = negative;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // Touching outside the dialog does not close it, so one of the two buttons has to be used.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_dialog_title);
        mTvContent = findViewById(R.id.tv_dialog_content);
        mTvCancel = findViewById(R.id.tv_dialog_cancel);
        mTvSubmit = findViewById(R.id.tv_dialog_submit);

        mTvCancel.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);

        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
        }
        // With the default LEFT, the content view keeps whatever gravity the layout gives it.
        if (mContentGravity != Gravity.LEFT) {
            mTvContent.setGravity(mContentGravity);
        }
        if (!TextUtils.isEmpty(mContent)) {
            // The content is parsed as HTML, so markup such as bold tags is rendered rather than
            // shown as text.
            mTvContent.setText(Html.fromHtml(mContent));
        }
        if (!TextUtils.isEmpty(mPositiveName)) {
            mTvSubmit.setText(mPositiveName);
        }
        if (!TextUtils.isEmpty(mNegativeName)) {
            mTvCancel.setText(mNegativeName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_cancel:
                dismiss();
                break;
            case R.id.tv_dialog_submit:
                // A null listener makes submit do nothing, and the dialog stays open.
                if (mListener != null)
                    mListener.onClick(DialogCommon.this);
                break;
        }
    }
}
