/*
 * Shows the files of one of two cloud disks (mType 1 or 2) in a list fed by the shared list base
 * class, and lets the user preview, delete and upload images. onRefresh loads the first page from
 * mUrl, handing a cached copy to the list once and then the network answer, while
 * onLoadMoreRequested fetches page currentPage. actionClick checks upload rights and opens the
 * image picker under request code 100, and onActivityResult hands the chosen file to uploadFile.
 * uploadFile starts several requests whose completion arrives as UploadEvent messages, tallied in
 * mapState by receiveUploadState, which refreshes the list once all are done. The event bus is
 * registered at the end of onCreate and unregistered in onDestroy, so upload and permission events
 * only arrive while the screen exists.
 */
package cn.mimeria.app.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.CloudFileAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.EventBusHelper;
import cn.mimeria.app.event.NoPermessionEvent;
import cn.mimeria.app.event.UploadEvent;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.CloudFileModel;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.FileUtils;
import cn.mimeria.app.utils.ImgUtils;
import cn.mimeria.app.utils.PickerImageLoader;
import cn.mimeria.app.utils.PopupImageLoader;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.DialogCommon;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.XPopup;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网盘
 */
public class CloudActivity extends RecyclerViewActivity {
    private final String TAG = CloudActivity.class.getSimpleName();
    private LinearLayout mLlSwitchCloud;
    private TextView mTvSwitchCloud;
    private TextView mTvCloud;

    private int mType = 1; // 1-个人网盘 2-共享网盘

    private ImagePicker mImagePicker;
    /**
     * Upload progress per step: the key "form" for the metadata request plus one storage key per
     * uploaded object, each starting at 0 and replaced by the value an UploadEvent carries;
     * rebuilt by every uploadFile call.
     */
    private Map<String, Integer> mapState;

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, CloudActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud);

        // initView must run before initData because it sets the adapter and URL that loading
        // relies on; the picker and event bus are set up last, before any upload can start.
        initView();
        initData();
        CheckClickPermission();
        initImagePicker();
        registerEventBus();
    }

    @Override
    public void initView() {
        super.initView();

        setTitle(getString(R.string.mine_cloud));
        mLlAction.setVisibility(View.VISIBLE);

        mLlSwitchCloud = findViewById(R.id.ll_switch_cloud);
        mTvSwitchCloud = findViewById(R.id.tv_switch_cloud);
        mTvCloud = findViewById(R.id.tv_cloud);

        mLlSwitchCloud.setOnClickListener(this);

        // mAdapter and mUrl are the fields the list's refresh and load-more requests below read;
        // long press is switched on so itemLongClick can offer deletion.
        mAdapter = new CloudFileAdapter(null);
        mItemLongClickable = true;
        mUrl = Constants.CLOUD_LIST;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getnoPermessionEvent(NoPermessionEvent event) {
        showNoPermession(event);
    }

    private void initImagePicker() {
        mImagePicker = ImagePicker.getInstance();
        mImagePicker.setImageLoader(new PickerImageLoader());   //设置图片加载器
        mImagePicker.setShowCamera(true);  //显示拍照按钮
        mImagePicker.setCrop(false);        //不裁剪
        mImagePicker.setMultiMode(false);
    }

    /**
     * Loads the first page without a "p" parameter for the current disk type; switchCloud calls
     * this again after changing mType.
     */
    @Override
    public void onRefresh() {
        //先加载缓存，再去访问网络
        GetRequest<CommonResponse<List<CloudFileModel>>> getRequest = OkGo.<CommonResponse<List<CloudFileModel>>>get(mUrl)
                .params("type", mType)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);

        getRequest.execute(new JsonCallback<CommonResponse<List<CloudFileModel>>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<List<CloudFileModel>>> response) {
                super.onSuccess(response);
                List<CloudFileModel> dataList = response.body().data;
                if (dataList != null && dataList.size() > 0) {
                    mAdapter.setNewData(dataList);
                    mAdapter.disableLoadMoreIfNotFullPage();
                    // The first page is now shown, so the next load-more request asks for page 2
                    // and later pages follow from there.
                    currentPage = 2;
                } else {
                    showEmpty("没有文件");
                }
            }

            @Override
            public void onCacheSuccess(Response<CommonResponse<List<CloudFileModel>>> response) {
                // With FIRST_CACHE_THEN_REQUEST the cache answer comes before the network one;
                // isInitCache lets the cached list fill the screen only the first time, and the
                // network result then replaces it through onSuccess.
                if (!isInitCache) {
                    onSuccess(response);
                    isInitCache = true;
                }
            }

            @Override
            public void onFinish() {
                // Stops the refresh indicator whether the request succeeded or failed.
                refreshFinish();
            }
        });

    }

    @Override
    public void onLoadMoreRequested() {
        // Later pages skip the cache so each page is fetched fresh, and the raw list, empty or
        // not, goes to loadMoreSuccess to append or end paging.
        GetRequest<CommonResponse<List<CloudFileModel>>> getRequest = OkGo.<CommonResponse<List<CloudFileModel>>>get(mUrl)
                .params("type", mType)
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE);

        getRequest.execute(new JsonCallback<CommonResponse<List<CloudFileModel>>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<List<CloudFileModel>>> response) {
                List<CloudFileModel> dataList = response.body().data;
                loadMoreSuccess(dataList);
            }

            @Override
            public void onError(Response<CommonResponse<List<CloudFileModel>>> response) {
                loadMoreError(response.getException().getMessage());
            }
        });
    }


    @Override
    protected void itemClick(BaseQuickAdapter adapter, View view, final int position) {
        // Only pictures react to a tap: the viewer opens from the row's thumbnail view so the
        // popup can animate out of it.
        CloudFileModel model = (CloudFileModel) adapter.getData().get(position);
        if (ObjectUtils.isNotEmpty(model) && model.isIs_pic()) {
            ImageView iv = view.findViewById(R.id.iv_file_thumb);
            new XPopup.Builder(this)
                    .asImageViewer(iv, model.getUrl(), new PopupImageLoader())
                    .show();
        }
    }

    @Override
    protected void itemLongClick(BaseQuickAdapter adapter, View view, final int position) {
        // Deletion is offered on the personal disk to everyone, and on the shared disk only when
        // the stored is_admin flag is "1".
        if ("1".equals(SPStaticUtils.getString("is_admin", "0")) || mType == 1) {
            final CloudFileModel dataBean = (CloudFileModel) adapter.getData().get(position);

            new DialogCommon(this, new DialogCommon.OnClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    del(dataBean);
                }
            }).setTitle("删除文件")
                    .setContent("您确认要删除 " + dataBean.getFilename() + " 吗？")
                    .setContentGravity(Gravity.CENTER_HORIZONTAL)
                    .show();
        }
    }

    /**
     * Deletes the file on the server, then removes it from the list by identity rather than by the
     * tapped position, so a list that was refreshed while the dialog was open still loses the
     * right row, or none if the item is gone.
     */
    private void del(final CloudFileModel item) {
        OkGo.<CommonResponse<Void>>get(Constants.CLOUD_DEL)
                .params("id", item.getId())
                .execute(new JsonCallback<CommonResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<Void>> response) {
                        super.onSuccess(response);
                        int index = mAdapter.getData().indexOf(item);
                        if (index >= 0) mAdapter.remove(index);
                        ToastUtils.showShort(CloudActivity.this, response.body().msg);
                        // When the last file is removed the empty view replaces the list.
                        if (mAdapter.getData().size() == 0)
                            showEmpty("");
                    }
                });
    }


    @Override
    protected void actionClick() {
        // The upload right comes from the personal or shared entry of actionCodeModel according to
        // mType; 1 allows uploading, any other value shows the no-permission dialog.
        int sUpload = mType == 1 ? actionCodeModel.getMy_cloud().getS_upload() : actionCodeModel.getShare_cloud().getS_upload();
        if (sUpload == 1) {
            // The server check must succeed before the picker opens; request code 100 is the one
            // onActivityResult waits for.
            OkGo.<CommonResponse<Void>>get(Constants.CLOUD_CHECK)
                    .execute(new JsonCallback<CommonResponse<Void>>(CloudActivity.this) {
                        @Override
                        public void onSuccess(Response<CommonResponse<Void>> response) {
                            super.onSuccess(response);
                            ActivityUtils.startActivityForResult(CloudActivity.this, ImageGridActivity.class, 100);
                        }
                    });
        } else {
            showNoPDialog();
        }
    }

    /**
     * Toggles between type 1 and 2; mTvCloud names the disk now shown and mTvSwitchCloud names the
     * one the button switches to, then the list reloads for the new type.
     */
    private void switchCloud() {
        if (mType == 1) {
            mType = 2;
            mTvSwitchCloud.setText(getString(R.string.cloud_mine));
            mTvCloud.setText(getString(R.string.cloud_share));
        } else {
            mType = 1;
            mTvSwitchCloud.setText(getString(R.string.cloud_share));
            mTvCloud.setText(getString(R.string.cloud_mine));
        }
        setRefreshing(true);
        onRefresh();
    }

    /**
     * Registers one picked image and uploads it, with keys built from the current time: a time of
     * 5000 and an extension string ext give "5000"+ext for the original and "5000_thumb"+ext for
     * the thumbnail, each passed through getQiNiuFileKey with a flag for the personal disk.
     */
    private void uploadFile(File file) {
        loading("正在上传...");
        long now = DateUtils.currentTimeMillis();
        double fileSize = FileUtils.getFileOrFilesSize(file.getPath(), 2);
        String fileExtName = FileUtils.getFileExtName(file, true);
        String originKey = now + fileExtName;
        String originName = FuncHelper.getQiNiuFileKey(this, originKey, mType == 1);
        String thumbKey = now + "_thumb" + fileExtName;
        String thumbName = FuncHelper.getQiNiuFileKey(this, thumbKey, mType == 1);
        mapState = new HashMap<>();
        // The metadata step is entered before its request starts, so receiveUploadState counts it
        // from the beginning.
        mapState.put("form", 0);
        PostRequest<CommonResponse<Void>> postRequest = OkGo.<CommonResponse<Void>>post(Constants.CLOUD_ADD)
                .params("filename", file.getName())
                .params("type", mType)
                .params("size", fileSize)
                .params("origin", originName)
                .params("thumb", fileSize > 100 ? thumbName : originName);
        postRequest.execute(new JsonCallback<CommonResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<Void>> response) {
                super.onSuccess(response);
                // Success of the metadata request is reported through the same event path as the
                // file uploads, setting "form" to 1.
                EventBusHelper.getInstance().postMsg(new UploadEvent("form", 1));
            }

            @Override
            public void onError(Response<CommonResponse<Void>> response) {
                dismissLoading();
                super.onError(response);
            }
        });

        // Each storage key is entered as pending before its upload starts, so mapState holds 2
        // entries for a small file and 3 when a thumbnail is also uploaded.
        mapState.put(originName, 0);
        FuncHelper.uploadFileToQiNiu(this, file, originName);

        if (fileSize > 100) {
            mapState.put(thumbName, 0);
            ImgUtils.compressAndUploadImage(this, file, thumbName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUploadState(UploadEvent event) {
        if (event.getData() == -1 && loadingPopup.isShow()) {
            dismissLoading();
            ToastUtils.showShort(this, "上传失败");
        } else {
            mapState.put(event.getKey(), event.getData());
            int total = 0;
            for (Integer value : mapState.values()) {
                total += value.intValue();
            }

            if (total == mapState.size()) {
                dismissLoading();
                ToastUtils.showShort(this, "上传成功");
                // After a full upload the list is reloaded so the new file appears.
                setRefreshing(true);
                onRefresh();
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.ll_switch_cloud: // 切换网盘
                switchCloud();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results for request code 100 start an upload, and since the picker is in
        // single-select mode only the first chosen image is used.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                ImageItem imageItem = images.get(0);
                uploadFile(new File(imageItem.path));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }
}
