/*
 * Shows a full-screen, swipeable gallery of image URLs passed in through intent extras, opening on
 * the requested index. onCreate reads both extras first, then initView configures the viewer and
 * initData hands it the data and starts it, so that order must be kept. Picasso loads each page
 * with a placeholder. A tap closes the screen, and a long press opens a bottom menu whose save
 * entry hands the shown bitmap to the base class's storage-permission flow. Transition animations
 * are turned off both inside the viewer and for the activity itself.
 */
package cn.mimeria.app.activity.mine;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.mimeria.app.R;
import cn.mimeria.app.base.PermissionActivity;
import cn.mimeria.app.views.CustomPopWindow;

import com.liyi.viewer.ImageLoader;
import com.liyi.viewer.ViewData;
import com.liyi.viewer.listener.OnItemClickListener;
import com.liyi.viewer.listener.OnItemLongClickListener;
import com.liyi.viewer.widget.ImageViewer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览图片
 */
public class PreviewActivity extends PermissionActivity {
    /**
     * Key for the int extra giving the first page shown; it falls back to 0 when absent.
     */
    public static final String EXTRA_IMAGE_INDEX = "index";
    /**
     * Key for the string ArrayList extra of image URLs; initData iterates it, so callers must
     * supply it.
     */
    public static final String EXTRA_IMAGE_URLS = "urls";

    private final String TAG = "PreviewActivity";
    private ImageViewer imagePreview;
    private int mIndex;
    private List<String> mListUrls;
    private List<ViewData> mViewDataList;

    private CustomPopWindow mCustomPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        mIndex = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        mListUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        imagePreview = findViewById(R.id.image_viewer);
        imagePreview.doEnterAnim(false);
        imagePreview.doExitAnim(false);
        // The viewer calls this for each page with that page's path, so any Picasso-readable path
        // or URL works.
        imagePreview.setImageLoader(new ImageLoader<String>() {
            @Override
            public void displayImage(int position, String path, ImageView imageView) {
                Picasso.with(PreviewActivity.this)
                        .load(path)
                        .placeholder(R.mipmap.ico_no_thumb)
                        .into(imageView);
            }
        });
        // Tapping any page closes the gallery through the overridden finish, which also closes the
        // viewer.
        imagePreview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public boolean onItemClick(int position, View view) {
                finish();
                return false;
            }
        });
        imagePreview.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, final View imageView) {
                View popView = LayoutInflater.from(PreviewActivity.this).inflate(R.layout.pop_menu_save_pic, null);
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both menu entries dismiss the popup first, so Cancel needs no branch of
                        // its own.
                        if (mCustomPopWindow != null) {
                            mCustomPopWindow.dissmiss();
                        }
                        if (view.getId() == R.id.ll_save_pic) {
                            // Takes whatever drawable the long-pressed page currently shows and
                            // stores its bitmap in the inherited bitmap field before the
                            // permission check runs.
                            BitmapDrawable bd = (BitmapDrawable) ((ImageView) imageView).getDrawable();
                            bitmap = bd.getBitmap();
                            checkStoragePermission();
                        }
                    }
                };
                popView.findViewById(R.id.ll_save_pic).setOnClickListener(onClickListener);
                popView.findViewById(R.id.ll_cancel).setOnClickListener(onClickListener);

                // Anchored at the bottom of the viewer's parent and stretched to full width.
                mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(PreviewActivity.this)
                        .setView(popView)
                        .setAnimationStyle(R.style.dialogWindowAnim)
                        .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .create()
                        .showAtLocation((View) imagePreview.getParent(), Gravity.BOTTOM, 0, 0);
            }
        });
    }

    private void initData() {
        mViewDataList = new ArrayList<>();
        // One empty ViewData per URL keeps both lists the viewer receives the same length, so
        // index i of one matches index i of the other.
        for (int i = 0; i < mListUrls.size(); i++) {
            ViewData viewData = new ViewData();
            mViewDataList.add(viewData);
        }
        imagePreview.setImageData(mListUrls);
        imagePreview.setViewData(mViewDataList);
        // Must be set before watch so the viewer opens on that page; for example, index 2 with
        // five URLs opens on the third image.
        imagePreview.setStartPosition(mIndex);
        imagePreview.watch();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Runs right after super, so any activity started from here appears without an animation.
        overridePendingTransition(0, 0); // 取消过渡动画
    }

    @Override
    public void finish() {
        // Closes the viewer before the activity finishes.
        imagePreview.close();
        super.finish();
        overridePendingTransition(0, 0); // 取消过渡动画
    }
}
