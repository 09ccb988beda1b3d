/*
 * Builds a drop-down filter panel with status labels, level labels and a keyword field, and
 * reports the user's choices. Everything is inflated and the popup is created inside the
 * constructor, so the context must be an Activity: the popup height is taken from its window.
 * Reset clears every input and tells no one. Search only notifies the listener, which then reads
 * getSelectedStatus, getSelectedLevel and getSearchKey and calls dismiss itself.
 */
package cn.mimeria.app.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.mimeria.app.R;
import cn.mimeria.app.utils.ScreenUtils;

import com.donkingliang.labels.LabelsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterPopWindow implements View.OnClickListener {

    public interface OnClickListener {
        void onClick(FilterPopWindow dialog);
    }

    /**
     * Created once in the constructor and reused for every showAsDropDown call.
     */
    private PopupWindow mPopupWindow;

    private Context mContext;

    private EditText mEdtKey;

    private LabelsView mLabelsStatus, mLabelsLevel;

    private View mContentView;

    private OnClickListener mListener;

    public FilterPopWindow(Context context, OnClickListener listener) {
        this.mContext = context;
        this.mListener = listener;

        initPopupWindow();
        initOnClickListener();
    }

    private void initPopupWindow() {
        // Inflated with no parent, so the popup's own width and height set the panel's size.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_filter_custom, null, false);
        mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        initLabelsStatus();
        initLabelsLevel();
        mEdtKey = mContentView.findViewById(R.id.edt_key);
        // The height is the visible window frame minus 144dp converted to pixels. For example, a
        // 1920 px frame with dp2px returning 432 gives 1488 px. Passing true makes the popup
        // focusable, so the keyword field can take keyboard input.
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT,
                getHeight() - ScreenUtils.dp2px(mContext, 144.0F), true);
        // A fully transparent drawable, so the panel's own background shows with no frame around
        // it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setTouchable(true);
    }

    private void initOnClickListener() {
        mContentView.findViewById(R.id.btn_reset).setOnClickListener(this);
        mContentView.findViewById(R.id.btn_search).setOnClickListener(this);
    }

    public void showAsDropDown(View view) {
        if (mPopupWindow != null && view != null)
            mPopupWindow.showAsDropDown(view, 0, 0);
    }

    private void initLabelsStatus() {
        // Labels come from array resources, so a label's position is its index in
        // R.array.custom_status.
        List<String> statusList = Arrays.asList(mContext.getResources().getStringArray(R.array.custom_status));
        mLabelsStatus = mContentView.findViewById(R.id.labels_status);
        mLabelsStatus.setLabels(statusList);
    }

    private void initLabelsLevel() {
        List<String> levelList = Arrays.asList(mContext.getResources().getStringArray(R.array.custom_level));
        mLabelsLevel = mContentView.findViewById(R.id.labels_level);
        mLabelsLevel.setLabels(levelList);
    }

    /**
     * Returns the positions of the selected status labels, in the order LabelsView reports them.
     * For example, selections at 0 and 5 give [0, -1]. The list is empty when nothing is selected.
     */
    public List getSelectedStatus() {
        List statuss = new ArrayList();
        if (mLabelsStatus != null) {
            List<Integer> selectLabels = mLabelsStatus.getSelectLabels();
            for (int i = 0; i < selectLabels.size(); i++) {
                // the sixth status label is sent as -1
                if (selectLabels.get(i) == 5) {
                    statuss.add(-1);
                } else {
                    statuss.add(selectLabels.get(i));
                }
            }
        }
        return statuss;
    }

    /**
     * Returns the selected level positions unchanged, or an empty list.
     */
    public List getSelectedLevel() {
        List levels = new ArrayList();
        if (mLabelsLevel != null) {
            List<Integer> selectLabels = mLabelsLevel.getSelectLabels();
            for (int i = 0; i < selectLabels.size(); i++) {
                levels.add(selectLabels.get(i));
            }
        }
        return levels;
    }

    public String getSearchKey() {
        if (mLabelsLevel != null)
            return mEdtKey.getText().toString();
        else return "";
    }

    /**
     * True when at least one status or level label is selected or the keyword is not empty.
     * Whitespace-only text counts as a keyword.
     */
    public boolean hasFilter() {
        List<Integer> statusSelects = mLabelsStatus.getSelectLabels();
        List<Integer> levelSelects = mLabelsLevel.getSelectLabels();
        String key = mEdtKey.getText().toString();
        if ((statusSelects != null && statusSelects.size() > 0) || (levelSelects != null && levelSelects.size() > 0) ||
                !TextUtils.isEmpty(key))
            return true;
        return false;
    }

    public void dismiss() {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
    }

    /**
     * Reads the visible display frame of the activity's decor view, which leaves out areas such as
     * the status bar.
     */
    private int getHeight() {
        Rect outRect = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        return outRect.height();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                if (mListener != null)
                    mListener.onClick(FilterPopWindow.this);
                break;
            case R.id.btn_reset:
                // Reset clears both label groups and the keyword but leaves the popup open and
                // does not call the listener.
                mLabelsStatus.clearAllSelect();
                mLabelsLevel.clearAllSelect();
                mEdtKey.setText("");
                break;
        }
    }
}
