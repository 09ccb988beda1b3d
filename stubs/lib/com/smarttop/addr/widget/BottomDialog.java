// Stand-in for the jd-address picker's BottomDialog (not served): a bottom sheet that lists the choices of one level at
// a time; a choice with id 0, or one on the last level, ends the picking and goes to the listener.
package com.smarttop.addr.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.smarttop.addr.bean.DataBean;
import com.smarttop.addr.bean.ItemBean;
import com.smarttop.addr.interfaces.OnAddressSelectedListener;
import com.smarttop.addr.interfaces.OnDialogCloseListener;

import java.util.ArrayList;
import java.util.List;

public class BottomDialog extends Dialog {
    private final DataBean data;
    private final TextView title;
    private final TextView path;
    private final LinearLayout items;
    private final List<ItemBean> chosen = new ArrayList<>();
    private OnAddressSelectedListener selectedListener;
    private float textSize = 14;
    private int selectedColor = android.R.color.black;
    private int unselectedColor = android.R.color.darker_gray;

    public BottomDialog(Context context, int type) {
        this(context, DataBean.of(type));
    }

    public BottomDialog(Context context, DataBean data) {
        super(context);
        this.data = data;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        path = new TextView(context);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(items);
        content.addView(title);
        content.addView(path);
        content.addView(scroll);
        setContentView(content);
        getWindow().setGravity(Gravity.BOTTOM);
        showLevel();
    }

    private void showLevel() {
        StringBuilder names = new StringBuilder();
        for (ItemBean item : chosen) names.append(names.length() > 0 ? " / " : "").append(item.n);
        path.setText(names);
        path.setTextColor(getContext().getResources().getColor(selectedColor));
        items.removeAllViews();
        int level = chosen.size();
        for (final ItemBean item : data.choices(level, level == 0 ? null : chosen.get(level - 1))) {
            TextView view = new TextView(getContext());
            view.setText(item.n);
            view.setTextSize(textSize);
            view.setTextColor(getContext().getResources().getColor(unselectedColor));
            view.setPadding(32, 24, 32, 24);
            view.setOnClickListener(v -> choose(item));
            items.addView(view);
        }
    }

    private void choose(ItemBean item) {
        chosen.add(item);
        if (item.i == 0 || chosen.size() == 3 || data.choices(chosen.size(), item).isEmpty()) {
            List<ItemBean> picked = new ArrayList<>(chosen);
            while (picked.size() < 4) picked.add(null);
            chosen.clear();
            showLevel();
            if (selectedListener != null) selectedListener.onAddressSelected(picked.get(0), picked.get(1), picked.get(2), picked.get(3));
        } else {
            showLevel();
        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setDialogDismissListener(final OnDialogCloseListener listener) {
        setOnDismissListener(dialog -> listener.dialogClose());
    }

    public void setTextSize(float size) {
        textSize = size;
        showLevel();
    }

    public void setIndicatorBackgroundColor(int colorRes) {
        path.setBackgroundColor(getContext().getResources().getColor(colorRes));
    }

    public void setTextSelectedColor(int colorRes) {
        selectedColor = colorRes;
        showLevel();
    }

    public void setTextUnSelectedColor(int colorRes) {
        unselectedColor = colorRes;
        showLevel();
    }
}
