// Stand-in for WaveSideBar (source-only, not served): the letters A-Z and #; touching one tells the listener.
package com.xp.wavesidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WaveSideBar extends LinearLayout {
    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }

    private OnTouchLetterChangeListener listener;

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (char c = 'A'; c <= 'Z' + 1; c++) {
            final TextView letter = new TextView(context);
            letter.setText(c > 'Z' ? "#" : String.valueOf(c));
            letter.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onLetterChange(letter.getText().toString());
                }
                return false;
            });
            addView(letter);
        }
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        this.listener = listener;
    }
}
