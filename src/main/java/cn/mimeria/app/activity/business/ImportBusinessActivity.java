/*
 * Reads an image from storage, sends it for text recognition, lists the returned company names so
 * the user can delete unwanted ones, and then posts the rest for import. The image path arrives
 * through the intent extra set by runActivity. onRefresh compresses a large image first and passes
 * the file to ocrCompany, whose result fills the adapter and shows the save bar. Tapping save
 * calls importBusiness, which uploads the adapter's current list, broadcasts a refresh and opens
 * the result screen.
 */
package cn.mimeria.app.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.clue.ImportResultActivity;
import cn.mimeria.app.adapter.ImportBusinessAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.EventBusHelper;
import cn.mimeria.app.event.RefreshListEvent;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.ImportResultModel;
import cn.mimeria.app.models.OcrBusinessModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.FileUtils;
import cn.mimeria.app.utils.ImgUtils;
import cn.mimeria.app.utils.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.OnCompressListener;

public class ImportBusinessActivity extends RecyclerViewActivity {
    private final String TAG = getClass().getSimpleName();
    /**
     * Key written by runActivity and read back in initView; both sides must use the same key.
     */
    private static String EXTRA_IMAGE = "image_path";
    private File mImageBusiness;

    LinearLayout mLlSave;
    TextView mTvCount;

    /**
     * image must be a file path: initView passes it to the File constructor, which throws
     * NullPointerException if the extra is missing.
     */
    public static void runActivity(Context context, String image) {
        Intent intent = new Intent(context, ImportBusinessActivity.class);
        intent.putExtra(EXTRA_IMAGE, image);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_business);
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.title_import_business));

        // mLlSave is assigned only by the generated view binding, so it must be bound before this
        // line runs. The save bar stays hidden until recognition returns at least one name.
        mLlSave.setVisibility(View.GONE);
        mImageBusiness = new File(getIntent().getStringExtra(EXTRA_IMAGE));
        // The adapter starts with no data and is filled only by ocrCompany.
        mAdapter = new ImportBusinessAdapter(null);
        mItemChildClickable = true;
        mIsLoadMore = false;
        // ocrCompany posts to mUrl, so it must be set before any refresh runs.
        mUrl = Constants.BUSINESS_OCR;

        applyDebouncingClickListener(findViewById(R.id.ll_cancel));
    }

    @Override
    protected void itemChildClick(BaseQuickAdapter adapter, View view, int position) {
        List list = adapter.getData();
        // Ignores a position that is past the end of the current data.
        if (list == null || position >= list.size()) return;

        if (view.getId() == R.id.iv_del) {
            mAdapter.remove(position);

            // Removing the last name hides the save bar and the count, so an empty list cannot be
            // imported.
            if (mAdapter.getData().size() == 0) {
                mLlSave.setVisibility(View.GONE);
                mTvCount.setVisibility(View.GONE);

                showEmpty("");
            }
        }
    }

    @Override
    public void onRefresh() {
        showLoading("识别号码中...");

        // 图片过大时先压缩再识别
        if (FileUtils.getFileOrFilesSize(mImageBusiness.getPath(), 2) > 1536) {
            ImgUtils.compressImage(this, mImageBusiness, new OnCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File file) {
                    ocrCompany(file);
                }

                @Override
                public void onError(Throwable e) {
                    // Compression failed, so ocrCompany never runs and its onFinish cannot close
                    // the loading state; that is done here instead.
                    dismissLoading();
                    refreshFinish();
                    showEmpty();
                }
            });
        } else {
            ocrCompany(mImageBusiness);
        }
    }

    // ocr识别图片信息
    private void ocrCompany(File file) {
        // OkGo sends the File parameter as a multipart field named chance_img.
        PostRequest request = OkGo.<CommonResponse<OcrBusinessModel>>post(mUrl)
                .params("chance_img", file);

        request.execute(new JsonCallback<CommonResponse<OcrBusinessModel>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<OcrBusinessModel>> response) {
                super.onSuccess(response);
                OcrBusinessModel data = response.body().data;
                // A missing result or an empty name list hides the save controls and shows the
                // failure view.
                if (data == null || data.getList().size() <= 0) {
                    mLlSave.setVisibility(View.GONE);
                    mTvCount.setVisibility(View.GONE);
                    showEmpty();
                    return;
                }

                mLlSave.setVisibility(View.VISIBLE);
                applyDebouncingClickListener(mLlSave);

                mTvCount.setVisibility(View.VISIBLE);
                // The count shows the server's num, not the list size, and it is not updated when
                // rows are deleted.
                mTvCount.setText("共为您匹配到"+ data.getNum()+"个商机");

                // Copies the names so the adapter's removals change its own list and not the
                // response model.
                List<String> list = new ArrayList<>();
                for (String company : data.getList()) {
                    list.add(company);
                }
                mAdapter.setNewData(list);
            }

            @Override
            public void onFinish() {
                dismissLoading();
                refreshFinish();
            }
        });
    }

    // 导入商机
    private void importBusiness() {
        // Logs the same JSON that is sent as comlist.
        Log.d(TAG, GsonUtils.toJson(mAdapter.getData()));

        showLoading("正在导入商机...");
        // Sends only the names still in the adapter; for example, deleting one of three sends a
        // JSON array of the remaining two.
        PostRequest request = OkGo.<CommonResponse<List<ImportResultModel>>>post(Constants.BUSINESS_IMPORT)
                .params("comlist", GsonUtils.toJson(mAdapter.getData()));

        request.execute(new JsonCallback<CommonResponse<List<ImportResultModel>>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<List<ImportResultModel>>> response) {
                super.onSuccess(response);
                EventBusHelper.getInstance().postMsg(new RefreshListEvent("business"));
                ImportResultActivity.runActivity(ImportBusinessActivity.this, "business",
                        response.body().data);
                // The screen closes only on success; on failure the list stays so the user can try
                // again.
                finish();
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    protected void showEmpty() {
        mAdapter.setNewData(null);
        // Passing the parent with attach set to false gives the view its layout params without
        // adding it to the parent, because the adapter shows it as its empty view.
        View emptyView = getLayoutInflater().inflate(R.layout.include_import_biz_fail,
                (ViewGroup) mRecyclerView.getParent(), false);
        mAdapter.setEmptyView(emptyView);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_cancel:
                finish();
                break;
            // ll_save gets this listener only after a recognition succeeds.
            case R.id.ll_save:
                importBusiness();
                break;
        }
    }
}
