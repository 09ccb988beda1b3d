package cn.mimeria.app.activity.clue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.ImportClueAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.EventBusHelper;
import cn.mimeria.app.event.RefreshListEvent;
import cn.mimeria.app.models.ClueModel;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.ImportResultModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.FileUtils;
import cn.mimeria.app.utils.ImgUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.List;

import top.zibin.luban.OnCompressListener;

/**
 * 图片识别导入线索：识别出的号码可修改后导入
 */
public class ImportClueActivity extends RecyclerViewActivity {
    private static String EXTRA_IMAGE = "image_path";
    private File mImageClue;
    private View mLlSave;
    private TextView mTvCount;

    public static void runActivity(Context context, String image) {
        Intent intent = new Intent(context, ImportClueActivity.class);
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
        setTitle(getString(R.string.title_import_clue));
        mLlSave = findViewById(R.id.ll_save);
        mTvCount = findViewById(R.id.tv_clue_count);
        mLlSave.setVisibility(View.GONE);
        mImageClue = new File(getIntent().getStringExtra(EXTRA_IMAGE));
        mAdapter = new ImportClueAdapter(null);
        mItemClickable = false;
        mItemChildClickable = true;
        mIsLoadMore = false;
        applyDebouncingClickListener(findViewById(R.id.ll_cancel), mLlSave);
    }

    @Override
    protected void itemChildClick(BaseQuickAdapter adapter, View view, int position) {
        ClueModel clue = (ClueModel) adapter.getData().get(position);
        if (view.getId() == R.id.iv_del) {
            mAdapter.remove(position);
            if (mAdapter.getData().size() == 0) {
                mLlSave.setVisibility(View.GONE);
                mTvCount.setVisibility(View.GONE);
                showEmpty();
            }
        } else if (view.getId() == R.id.rl_clue_type) {
            clue.setPriority(clue.getPriority() == 2 ? 1 : 2);
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onRefresh() {
        showLoading("识别号码中...");
        // 图片过大时先压缩再识别
        if (FileUtils.getFileOrFilesSize(mImageClue.getPath(), 2) > 1536) {
            ImgUtils.compressImage(this, mImageClue, new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    ocrClue(file);
                }

                @Override
                public void onError(Throwable e) {
                    dismissLoading();
                    refreshFinish();
                    showEmpty();
                }
            });
        } else {
            ocrClue(mImageClue);
        }
    }

    // ocr识别图片中的号码
    private void ocrClue(File file) {
        OkGo.<CommonResponse<List<ClueModel>>>post(Constants.CLUE_OCR)
                .params("source_img", file)
                .execute(new JsonCallback<CommonResponse<List<ClueModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<ClueModel>>> response) {
                        super.onSuccess(response);
                        List<ClueModel> data = response.body().data;
                        if (data == null || data.isEmpty()) {
                            mLlSave.setVisibility(View.GONE);
                            mTvCount.setVisibility(View.GONE);
                            showEmpty();
                            return;
                        }
                        mLlSave.setVisibility(View.VISIBLE);
                        mTvCount.setVisibility(View.VISIBLE);
                        mTvCount.setText("共为您识别到" + data.size() + "个号码");
                        mAdapter.setNewData(data);
                    }

                    @Override
                    public void onFinish() {
                        dismissLoading();
                        refreshFinish();
                    }
                });
    }

    // 导入线索
    private void importClue() {
        showLoading("正在导入线索...");
        OkGo.<CommonResponse<List<ImportResultModel>>>post(Constants.CLUE_IMPORT)
                .params("sourcelist", GsonUtils.toJson(mAdapter.getData()))
                .execute(new JsonCallback<CommonResponse<List<ImportResultModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<ImportResultModel>>> response) {
                        super.onSuccess(response);
                        EventBusHelper.getInstance().postMsg(new RefreshListEvent("clue"));
                        ImportResultActivity.runActivity(ImportClueActivity.this, "clue", response.body().data);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        dismissLoading();
                    }
                });
    }

    private void showEmpty() {
        mAdapter.setNewData(null);
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.include_import_biz_fail,
                (ViewGroup) mRecyclerView.getParent(), false));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_cancel:
                finish();
                break;
            case R.id.ll_save:
                importClue();
                break;
        }
    }
}
