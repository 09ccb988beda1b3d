// Stand-in for LabelsView of com.donkingliang.labels (not served here): labels side by side, a new line when the next
// one doesn't fit; a tap selects a label (shown on a grey background) and tells the listeners. The layout's app:selectType
// (stubs/res) says how many may be selected: SINGLE one or none, SINGLE_IRREVOCABLY always one once chosen, MULTI several.
package com.donkingliang.labels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LabelsView extends ViewGroup {
    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    private static final int SINGLE_IRREVOCABLY = 2, MULTI = 3;

    private final int selectType;
    private final List<Object> datas = new ArrayList<>();
    private OnLabelClickListener clickListener;
    private OnLabelSelectChangeListener selectChangeListener;

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelsView);
        selectType = a.getInt(R.styleable.LabelsView_selectType, MULTI);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(flow(width, false) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }

    /** Sets the labels in lines as wide as width (laying them out when layout is true); returns the lines' height. */
    private int flow(int width, boolean layout) {
        int x = 0, y = 0, lineHeight = 0;
        int maxWidth = width - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View label = getChildAt(i);
            int w = label.getMeasuredWidth(), h = label.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            if (layout) label.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        return y + lineHeight;
    }

    public void setLabels(List<String> labels) {
        setLabels(labels, (label, position, data) -> data);
    }

    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        datas.clear();
        for (int i = 0; labels != null && i < labels.size(); i++) {
            final int position = i;
            final TextView label = new TextView(getContext());
            label.setPadding(24, 12, 24, 12);
            label.setText(provider.getLabelText(label, i, labels.get(i)));
            label.setOnClickListener(v -> {
                if (!label.isSelected()) select(position);
                else if (selectType != SINGLE_IRREVOCABLY) setSelected(label, false);
                if (clickListener != null) clickListener.onLabelClick(label, datas.get(position), position);
            });
            datas.add(labels.get(i));
            addView(label);
        }
    }

    private void setSelected(TextView label, boolean selected) {
        if (label.isSelected() == selected) return;
        label.setSelected(selected);
        label.setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
        int position = indexOfChild(label);
        if (selectChangeListener != null) selectChangeListener.onLabelSelectChange(label, datas.get(position), selected, position);
    }

    /** Selects the label at position; in a single mode the one selected before is cleared first. */
    private void select(int position) {
        if (selectType != MULTI) clearAllSelect();
        setSelected((TextView) getChildAt(position), true);
    }

    public void setSelects(int... positions) {
        for (int position : positions) {
            if (position < getChildCount()) select(position);
        }
    }

    public void setSelects(List<Integer> positions) {
        for (int position : positions) setSelects(position);
    }

    public void clearAllSelect() {
        for (int i = 0; i < getChildCount(); i++) setSelected((TextView) getChildAt(i), false);
    }

    public List<Integer> getSelectLabels() {
        List<Integer> selects = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) selects.add(i);
        }
        return selects;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabelDatas() {
        List<T> selects = new ArrayList<>();
        for (int position : getSelectLabels()) selects.add((T) datas.get(position));
        return selects;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        clickListener = listener;
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        selectChangeListener = listener;
    }
}
