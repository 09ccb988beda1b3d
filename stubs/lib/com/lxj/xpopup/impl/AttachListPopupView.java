// Stand-in for XPopup 1.8.x's AttachListPopupView: a list of texts; a tap selects one and closes the popup.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class AttachListPopupView extends AttachPopupView {
    public AttachListPopupView(Context context, final String[] data, final OnSelectListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < data.length; i++) {
            final int position = i;
            TextView item = new TextView(context);
            item.setText(data[i]);
            item.setPadding(40, 24, 40, 24);
            item.setOnClickListener(v -> dismissWith(() -> listener.onSelect(position, data[position])));
            list.addView(item);
        }
        addView(list);
    }
}
