// Stand-in for liyi ImageViewer's OnItemClickListener (source-only library, not served).
package com.liyi.viewer.listener;

import android.view.View;

public interface OnItemClickListener {
    boolean onItemClick(int position, View view);
}
