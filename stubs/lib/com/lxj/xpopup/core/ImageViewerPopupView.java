// Stand-in for XPopup 1.8.x's ImageViewerPopupView: the picture (or pictures) shown full size by the app's loader.
package com.lxj.xpopup.core;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.util.List;

public class ImageViewerPopupView extends BasePopupView {
    private ImageView srcView;

    public ImageViewerPopupView(Context context, ImageView srcView, List<Object> urls, XPopupImageLoader loader) {
        super(context);
        this.srcView = srcView;
        LinearLayout pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < urls.size(); i++) {
            ImageView image = new ImageView(context);
            loader.loadImage(i, urls.get(i), image);
            pages.addView(image);
        }
        addView(pages);
    }

    public void updateSrcView(ImageView srcView) {
        this.srcView = srcView;
    }
}
