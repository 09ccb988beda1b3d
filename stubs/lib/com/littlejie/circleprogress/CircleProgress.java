// Stand-in for the CircleProgress view (source-only library, not served): a plain view that keeps the value it is given.
package com.littlejie.circleprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {
    private float mValue;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(float value) {
        mValue = value;
        invalidate();
    }
}
