/*
 * Shows the task overview list, which the admin action on the task list opens. Setup follows the
 * same order as the task list: initView sets the title, adapter, flags and TASK_OVERVIEW URL, and
 * then initData runs. onRefresh loads a cached copy first and then the network reply. Unlike the
 * task list, the action link is shown to every user and only closes this screen.
 */
package cn.mimeria.app.activity.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.TaskOverviewAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.TaskOverviewModel;
import cn.mimeria.app.utils.Constants;

import com.blankj.utilcode.util.SizeUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 任务概览列表
 */
public class TaskOverviewActivity extends RecyclerViewActivity {
    private final String TAG = TaskOverviewActivity.class.getSimpleName();

    public static void runActivity(Context activity) {
        activity.startActivity(new Intent(activity, TaskOverviewActivity.class));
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

        setTitle(getString(R.string.task_overview));
        // No admin check is made here. The label points back to the user's own tasks.
        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText(getString(R.string.tab_mine));

        mRecyclerView.setPadding(0, 0, 0, SizeUtils.dp2px(20));
        mAdapter = new TaskOverviewAdapter(null);

        mIsLoadMore = false;
        mItemChildClickable = false;
        mItemClickable = false;
        mUrl = Constants.TASK_OVERVIEW;

    }

    @Override
    public void onRefresh() {
        OkGo.<CommonResponse<List<TaskOverviewModel>>>get(mUrl)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<TaskOverviewModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<TaskOverviewModel>>> response) {
                        super.onSuccess(response);
                        List<TaskOverviewModel> data = response.body().data;
                        // A null or empty reply shows the empty view and leaves any existing rows
                        // in place.
                        if (data != null && data.size() > 0) {
                            mAdapter.setNewData(data);
                        } else {
                            showEmpty("");
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<TaskOverviewModel>>> response) {
                        // The cached copy is drawn only on the first cache delivery, while
                        // isInitCache is false. After that, refreshes rely on the network result.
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

    /**
     * finish() returns to the screen that opened this one. When reached through the task list's
     * action link, that is the task list.
     */
    @Override
    protected void actionTextClick() {
        // 查看我的任务
        finish();
    }

}
