// Stand-in for SuperButton of com.allen.library (SuperTextView, not served here): a Button the layouts declare.
package com.allen.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SuperButton extends Button {
    public SuperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
