// Stand-in for liyi ImageViewer (source-only library, not served): the pictures in a ViewPager, each shown through the
// given loader, with the item click and long-click listeners; the enter and exit animations are not played.
package com.liyi.viewer.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.liyi.viewer.ImageLoader;
import com.liyi.viewer.ViewData;
import com.liyi.viewer.listener.OnItemClickListener;
import com.liyi.viewer.listener.OnItemLongClickListener;

import java.util.List;

public class ImageViewer extends FrameLayout {
    private final ViewPager pager;
    private ImageLoader loader;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private List<?> images;
    private int startPosition;

    public ImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void doEnterAnim(boolean anim) {
    }

    public void doExitAnim(boolean anim) {
    }

    public void setImageLoader(ImageLoader loader) {
        this.loader = loader;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setImageData(List<?> images) {
        this.images = images;
    }

    public void setViewData(List<ViewData> viewData) {
    }

    public void setStartPosition(int position) {
        this.startPosition = position;
    }

    /** Shows the pictures from the start position. */
    public void watch() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, final int position) {
                final ImageView image = new ImageView(getContext());
                loader.displayImage(position, images.get(position), image);
                image.setOnClickListener(v -> {
                    if (clickListener != null) clickListener.onItemClick(position, image);
                });
                image.setOnLongClickListener(v -> {
                    if (longClickListener != null) longClickListener.onItemLongClick(position, image);
                    return true;
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(startPosition);
        setVisibility(VISIBLE);
    }

    public void close() {
        setVisibility(GONE);
    }
}
