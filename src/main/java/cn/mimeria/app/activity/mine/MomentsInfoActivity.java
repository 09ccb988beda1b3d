/*
 * Shows one moment's text and first image, fetched from the server by id, and lets a long press
 * copy the text or start the storage permission check for the image. runActivity passes the id as
 * an intent extra, and onCreate binds the views before making the request, because the response
 * callback writes into them. If the JSON response carries image URLs, a second request loads the
 * first one as a Bitmap into the inherited field and shows it. Both views share one long-click
 * listener that branches on the view id.
 */
package cn.mimeria.app.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.base.PermissionActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.MomentsModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.helper.FuncHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

public class MomentsInfoActivity extends PermissionActivity {

    private final String TAG = "MomentsInfoActivity";

    private TextView mTvContent;
    private ImageView mIvThumb;

    private MomentsModel mMoments;
    private int id;

    public static void runActivity(Context context, int id) {
        Intent intent = new Intent(context, MomentsInfoActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_info);
        initView();

        // If the intent has no "id" extra, the moment with id 1 is requested.
        id = getIntent().getIntExtra("id", 1);

        // This must run after initView, since both response callbacks use mTvContent and mIvThumb.
        requestMoments();
    }

    @Override
    protected void initView() {
        super.initView();

        setTitle(getString(R.string.mine_moments));

        mTvContent = findViewById(R.id.tv_moments_content);
        mIvThumb = findViewById(R.id.iv_thumb);
    }

    private void requestMoments() {
        OkGo.<CommonResponse<MomentsModel>>get(Constants.HOST + "/api/material/view").params("id", id)
                .execute(new JsonCallback<CommonResponse<MomentsModel>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<MomentsModel>> response) {
                        super.onSuccess(response);

                        // The response's data can be null, and then the screen keeps its layout
                        // defaults.
                        mMoments = response.body().data;

                        if(mMoments != null) {
                            mTvContent.setText(mMoments.getContent());
                            mTvContent.setOnLongClickListener(mOnLongClickListener);

                            List<String> imgs = mMoments.getImgs();

                            // Only the first image URL is fetched, and the rest of the list is
                            // ignored.
                            if(imgs != null && imgs.size() > 0) {
                                OkGo.<Bitmap>get(imgs.get(0)).execute(new BitmapCallback() {
                                    @Override
                                    public void onSuccess(Response<Bitmap> response) {
                                        // stored in the inherited field so the storage permission flow can save it
                                        bitmap = response.body();

                                        mIvThumb.setVisibility(View.VISIBLE);
                                        mIvThumb.setImageBitmap(bitmap);
                                        mIvThumb.setOnLongClickListener(mOnLongClickListener);
                                    }

                                    @Override
                                    public void onError(Response<Bitmap> response) {}
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Built by a field initializer, so it already exists when the asynchronous callbacks attach it
     * to either view.
     */
    View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch(v.getId()) {
                case R.id.tv_moments_content:
                    FuncHelper.copyToClipboard(MomentsInfoActivity.this, mTvContent.getText().toString());
                    break;
                case R.id.iv_thumb:
                    checkStoragePermission();
                    break;
            }

            // Returning true consumes the long press for every view id, so no click or context
            // menu follows it.
            return true;
        }
    };
}
