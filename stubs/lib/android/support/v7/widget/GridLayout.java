// Stand-in for the support library's gridlayout-v7 (not served at 27.0.2): the platform GridLayout, whose API it shares
// (spec, Spec, LayoutParams with rowSpec and columnSpec, setColumnCount).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {
    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
