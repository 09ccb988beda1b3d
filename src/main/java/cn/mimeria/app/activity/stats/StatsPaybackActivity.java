/*
 * Lists payback order statistics from Constants.PAYBACK_STATS. It uses the same StatsOrderModel
 * rows as the order statistics screen, displayed by StatsPaybackAdapter. The flow matches that
 * screen: the head section of activity_statistics is hidden, paging and taps are off, and
 * onRefresh renders the first cached copy and then network results. Old rows are kept when a
 * result is null or empty.
 */
package cn.mimeria.app.activity.stats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.StatsPaybackAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.StatsOrderModel;
import cn.mimeria.app.utils.Constants;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.util.List;

/*
  【界面描述】
  1、返款订单统计列表
 */

public class StatsPaybackActivity extends RecyclerViewActivity {

    /**
     * 日志TAG
     */
    private final String TAG = StatsPaybackActivity.class.getSimpleName();
    /**
     * 控件
     */
    private LinearLayout mLlStatisticsHead;

    /**
     * 启动 Activity
     *
     * @param context 上下文
     */
    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, StatsPaybackActivity.class));
    }

    /**
     * Activity创建时调用
     *
     * @param savedInstanceState 保存数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        initView();
        // Called once, after initView has set mUrl and mAdapter.
        initData();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.mine_stats_payback));

        mLlStatisticsHead = findViewById(R.id.ll_statistics_head);
        // The head section of the shared layout is not used here, so it is hidden.
        mLlStatisticsHead.setVisibility(View.GONE);

        // Starts with no rows; onRefresh fills it with StatsOrderModel items.
        mAdapter = new StatsPaybackAdapter(null);

        // 支持上拉到底自动加载, 默认开启
        mIsLoadMore = false;
        // 是否响应列表项点击事件
        mItemClickable = false;

        mUrl = Constants.PAYBACK_STATS;
    }

    /**
     * 接口回调：刷新
     */
    @Override
    public void onRefresh() {

        // The response type is StatsOrderModel, the same as the order statistics screen. With
        // FIRST_CACHE_THEN_REQUEST, any cached copy arrives before the network result.
        OkGo.<CommonResponse<List<StatsOrderModel>>>get(mUrl)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<StatsOrderModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<StatsOrderModel>>> response) {
                        super.onSuccess(response);

                        List<StatsOrderModel> statsOrderModelList = response.body().data;
                        // A null or empty result leaves the current rows in place.
                        if (statsOrderModelList != null && statsOrderModelList.size() > 0) {
                            mAdapter.setNewData(statsOrderModelList);
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<StatsOrderModel>>> response) {
                        // Only the first cached copy goes through onSuccess; later cached copies
                        // are ignored.
                        if (!isInitCache) {
                            onSuccess(response);
                            isInitCache = true;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure, so the refresh state always ends.
                        refreshFinish();
                    }
                });
    }
}
