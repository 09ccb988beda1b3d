// Stand-in for ImagePicker 0.6.x's ImagePreviewDelActivity: previews the chosen pictures, deletes the one shown,
// and on leaving returns those left.
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;

public class ImagePreviewDelActivity extends ImagePreviewBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCount();
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_del).setOnClickListener(v -> {
            mImageItems.remove(mCurrentPosition);
            if (mImageItems.isEmpty()) {
                onBackPressed();
                return;
            }
            mCurrentPosition = Math.min(mCurrentPosition, mImageItems.size() - 1);
            mViewPager.getAdapter().notifyDataSetChanged();
            showCount();
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                showCount();
            }
        });
    }

    private void showCount() {
        mTitleCount.setText(getString(R.string.ip_preview_image_count, mCurrentPosition + 1, mImageItems.size()));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, mImageItems);
        setResult(ImagePicker.RESULT_CODE_BACK, intent);
        finish();
    }

    @Override
    public void onImageSingleTap() {
        topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
