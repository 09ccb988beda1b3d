// Stand-in for EasyFloat 1.x's OnInvokeView.
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
