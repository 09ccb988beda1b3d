// Stand-in for liyi ImageViewer's OnItemLongClickListener (source-only library, not served).
package com.liyi.viewer.listener;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(int position, View imageView);
}
