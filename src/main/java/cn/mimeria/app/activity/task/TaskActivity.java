/*
 * Shows the signed-in user's task list on the shared recycler screen. onCreate sets the layout and
 * then runs initView before initData, so mAdapter and mUrl are set before any refresh reads them.
 * onRefresh fetches the list with OkGo, shows a cached copy first and then the network reply, and
 * switches to the empty view when the list has no items. The action link opens the overview
 * screen.
 */
package cn.mimeria.app.activity.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.TaskAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.TaskModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.SPStaticUtils;

import com.blankj.utilcode.util.SizeUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 任务列表
 */
public class TaskActivity extends RecyclerViewActivity {
    private final String TAG = TaskActivity.class.getSimpleName();

    /**
     * Builds an explicit Intent with no extras, so any Context can open this screen.
     */
    public static void runActivity(Context activity) {
        activity.startActivity(new Intent(activity, TaskActivity.class));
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

        setTitle(getString(R.string.mine_task));

        // The action link appears only when the stored is_admin value is exactly "1". A missing
        // value reads as "0". For other users, its visibility stays as the base class left it.
        if ("1".equals(SPStaticUtils.getString("is_admin", "0"))) {
            mTvAction.setVisibility(View.VISIBLE);
            mTvAction.setText(getString(R.string.task_overview));
        }

        mRecyclerView.setPadding(0, 0, 0, SizeUtils.dp2px(20));
        mAdapter = new TaskAdapter(null);

        // Load-more and item taps are switched off, so each refresh fills the list from one
        // request.
        mIsLoadMore = false;
        mItemChildClickable = false;
        mItemClickable = false;
        mUrl = Constants.TASK_MY;

    }

    @Override
    public void onRefresh() {
        OkGo.<CommonResponse<List<TaskModel>>>get(mUrl)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<TaskModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<TaskModel>>> response) {
                        super.onSuccess(response);
                        List<TaskModel> data = response.body().data;
                        // A null or empty list shows the empty view, but this branch does not
                        // clear rows already in the adapter.
                        if (data != null && data.size() > 0) {
                            mAdapter.setNewData(data);
                        } else {
                            showEmpty("");
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<TaskModel>>> response) {
                        // Cached data is shown only while isInitCache is false, and the flag is
                        // then set. While it stays true, later refreshes skip the cache and wait
                        // for the network reply. Calling onSuccess reuses its empty-list check.
                        if (!isInitCache) {
                            onSuccess(response);
                            isInitCache = true;
                        }
                    }

                    @Override
                    public void onFinish() {
                        refreshFinish();
                    }
                });
    }

    @Override
    protected void actionTextClick() {
        // 查看所有任务
        TaskOverviewActivity.runActivity(this);
    }

}
