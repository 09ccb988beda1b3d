// Stand-in for the CircleProgress view (source-only library, not served); the screens only place it in their layout.
package com.littlejie.circleprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {
    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
