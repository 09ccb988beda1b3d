// Stand-in for liyi ImageViewer's ImageLoader (source-only library, not served): the app shows each picture through it.
package com.liyi.viewer;

import android.widget.ImageView;

public abstract class ImageLoader<T> {
    public abstract void displayImage(int position, T src, ImageView imageView);
}
