/*
 * Image preview screen built on the picker library's preview base: it hides the delete button,
 * wires the back button, and keeps a "position of total" counter in the top bar. The counter is
 * set once for the starting image and again on every page change; the top bar is padded to clear
 * the navigation bar and hidden or shown on each single tap.
 */
package cn.mimeria.app.activity.mine;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;

import cn.mimeria.app.R;

import com.lzy.imagepicker.ui.ImagePreviewBaseActivity;
import com.lzy.imagepicker.util.NavigationBarChangeListener;

public class ImagePreviewActivity extends ImagePreviewBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.btn_del).setVisibility(View.GONE);
        topBar.findViewById(R.id.btn_back).setOnClickListener(this);

        // The counter is one-based: starting at position 0 of 5 images it shows 1 and 5 through
        // the ip_preview_image_count string.
        mTitleCount.setText(getString(R.string.ip_preview_image_count, mCurrentPosition + 1, mImageItems.size()));

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // mCurrentPosition is stored so the base class and the counter agree on the
                // current image.
                mCurrentPosition = position;
                mTitleCount.setText(getString(R.string.ip_preview_image_count, mCurrentPosition + 1, mImageItems.size()));
            }
        });

        NavigationBarChangeListener.with(this, NavigationBarChangeListener.ORIENTATION_HORIZONTAL).setListener(new NavigationBarChangeListener.OnSoftInputStateChangeListener() {

            @Override
            public void onNavigationBarShow(int orientation, int height) {
                //底部导航栏显示后的处理
                topBar.setPadding(0, 0, height, 0);
            }

            @Override
            public void onNavigationBarHide(int orientation) {
                //底部导航栏隐藏后的处理
                topBar.setPadding(0, 0, 0, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onImageSingleTap() {
        // Each single tap flips the top bar with a slide animation and changes the status bar tint
        // with it: resource 0 while hidden, the dark primary colour while shown.
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_out));
            topBar.setVisibility(View.GONE);
            tintManager.setStatusBarTintResource(0);//通知栏所需颜色
        } else {
            topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_in));
            topBar.setVisibility(View.VISIBLE);
            tintManager.setStatusBarTintResource(R.color.ip_color_primary_dark);//通知栏所需颜色
        }
    }
}
