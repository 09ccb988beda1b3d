// Stand-in for ImagePicker 0.6.x's ImagePreviewBaseActivity: the pictures full size in a ViewPager under a top bar.
package com.lzy.imagepicker.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.SystemBarTintManager;

import java.util.ArrayList;

public abstract class ImagePreviewBaseActivity extends AppCompatActivity {
    protected ArrayList<ImageItem> mImageItems;
    protected int mCurrentPosition;
    protected TextView mTitleCount;
    protected View topBar;
    protected ViewPager mViewPager;
    protected SystemBarTintManager tintManager;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_activity_image_preview);
        tintManager = new SystemBarTintManager(this);
        mCurrentPosition = getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);
        mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
        if (mImageItems == null) mImageItems = new ArrayList<>();
        topBar = findViewById(R.id.top_bar);
        mTitleCount = findViewById(R.id.tv_des);
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageItems.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePreviewBaseActivity.this);
                ImagePicker.getInstance().getImageLoader().displayImagePreview(ImagePreviewBaseActivity.this,
                        mImageItems.get(position).path, image, 0, 0);
                image.setOnClickListener(v -> onImageSingleTap());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.setCurrentItem(mCurrentPosition, false);
    }

    public abstract void onImageSingleTap();
}
