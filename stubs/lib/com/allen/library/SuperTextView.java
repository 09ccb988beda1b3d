// Stand-in for SuperTextView of com.allen.library (not served here): a row with left, center and right texts; the
// center one starts from the layout's app:sCenterTextString (stubs/res).
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperTextView extends LinearLayout {
    private final TextView left, center, right;

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        left = new TextView(context);
        center = new TextView(context);
        right = new TextView(context);
        addView(left);
        addView(center, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(right);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        center.setText(a.getString(R.styleable.SuperTextView_sCenterTextString));
        a.recycle();
    }

    public SuperTextView setLeftString(CharSequence text) {
        left.setText(text);
        return this;
    }

    public SuperTextView setCenterString(CharSequence text) {
        center.setText(text);
        return this;
    }

    public SuperTextView setRightString(CharSequence text) {
        right.setText(text);
        return this;
    }

    public String getCenterString() {
        return center.getText().toString();
    }

    public SuperTextView setCenterTextColor(int color) {
        center.setTextColor(color);
        return this;
    }

    public SuperTextView setCenterTvDrawableRight(Drawable drawable) {
        center.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        return this;
    }
}
