package cn.mimeria.app.activity.clue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.ImportResultAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.models.ImportResultModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 导入结果：成功和失败各一组
 */
public class ImportResultActivity extends RecyclerViewActivity {

    /**
     * @param type business-商机 clue-线索
     */
    public static void runActivity(Context context, String type, List<ImportResultModel> data) {
        Intent intent = new Intent(context, ImportResultActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("data", (Serializable) new ArrayList<>(data));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.title_import_result));
        mAdapter = new ImportResultAdapter(null, getIntent().getStringExtra("type"));
        mItemClickable = false;
        mIsLoadMore = false;
    }

    @Override
    public void onRefresh() {
        mAdapter.setNewData((List<ImportResultModel>) getIntent().getSerializableExtra("data"));
        refreshFinish();
    }
}
