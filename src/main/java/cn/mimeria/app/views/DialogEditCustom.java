/*
 * Shows a full-screen dialog for editing a customer, with one label group of five status choices
 * and one of three level choices. The choices are filled from string resources when the dialog is
 * created. After the layout is inflated, onCreate sets a window animation and stretches the window
 * to the display's width and height. Save passes the dialog to the listener and leaves it open,
 * while the cancel area dismisses it.
 */
package cn.mimeria.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.models.CallGroupItem;

import com.donkingliang.labels.LabelsView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:修改客户信息
 */

public class DialogEditCustom extends Dialog implements View.OnClickListener {

    /**
     * Kept as an Activity rather than a plain Context because its WindowManager is needed to size
     * the window.
     */
    private Activity mContext;

    private TextView mTvTitle;

    private LabelsView mLabelsStatus, mLabelsLevel;

    private OnClickListener mListener;

    /**
     * Stored by setData. setData returns this so it can be chained before show().
     */
    private CallGroupItem mCallGroupItem;

    public interface OnClickListener {
        void onClick(Dialog dialog);
    }

    public DialogEditCustom(Activity context, OnClickListener listener) {
        this(context, R.style.dialog, listener);
    }

    public DialogEditCustom(Activity context, int themeResId, OnClickListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.mListener = listener;
    }

    public DialogEditCustom setData(CallGroupItem item) {
        this.mCallGroupItem = item;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom);
        setCanceledOnTouchOutside(false);

        initView();

        // The window is only reached after setContentView. Animation and size are applied once per
        // creation.
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);

        // The attributes are copied out, widened to the full display width and height in pixels,
        // and written back, so the dialog covers the whole screen.
        WindowManager.LayoutParams windowAttributes = getWindow().getAttributes();
        WindowManager windowManager = mContext.getWindowManager();
        windowAttributes.width = windowManager.getDefaultDisplay().getWidth();
        windowAttributes.height = windowManager.getDefaultDisplay().getHeight();
        getWindow().setAttributes(windowAttributes);
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_title);

        mLabelsStatus = findViewById(R.id.labels_status);
        List<String> statusList = new ArrayList<>();
        // The order of the added strings fixes the position of each status label: status1 is at 0,
        // status5 at 4.
        statusList.add(mContext.getString(R.string.custom_status1));
        statusList.add(mContext.getString(R.string.custom_status2));
        statusList.add(mContext.getString(R.string.custom_status3));
        statusList.add(mContext.getString(R.string.custom_status4));
        statusList.add(mContext.getString(R.string.custom_status5));
        mLabelsStatus.setLabels(statusList);

        mLabelsLevel = findViewById(R.id.labels_level);
        List<String> levelList = new ArrayList<>();
        levelList.add(mContext.getString(R.string.custom_level1));
        levelList.add(mContext.getString(R.string.custom_level2));
        levelList.add(mContext.getString(R.string.custom_level3));
        mLabelsLevel.setLabels(levelList);

        findViewById(R.id.ll_cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Save does not dismiss. The listener must close the dialog once it has handled
                // the edit.
                if (mListener != null)
                    mListener.onClick(DialogEditCustom.this);
                break;
            case R.id.ll_cancel:
                dismiss();
                break;
        }
    }
}
