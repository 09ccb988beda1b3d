/*
 * Lists per-staff call statistics from Constants.MINE_STATISTICS in a single non-paged list, with
 * item taps turned off. The head section, its four text views and the circle progress are looked
 * up but not hidden, unlike the order and payback screens that share the activity_statistics
 * layout. onRefresh fetches cached-first data and replaces the rows only when the result is
 * non-empty. initData runs once from onCreate, so returning to this screen does not repeat it.
 */
package cn.mimeria.app.activity.stats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.StatsCallAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.StatsCallModel;
import cn.mimeria.app.utils.Constants;

import com.littlejie.circleprogress.CircleProgress;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.util.List;

/*
  【界面描述】
  1、员工通话统计列表
*/

public class StatsCallActivity extends RecyclerViewActivity {

    /**
     * 日志TAG
     */
    private final String TAG = StatsCallActivity.class.getSimpleName();
    /**
     * 控件
     */
    private LinearLayout mLlStatisticsHead;
    private TextView mTvFinish, mTvFinishCn, mTvTask, mTvTaskCn;
    /**
     * Looked up in initView together with the four text views above.
     */
    private CircleProgress mCircleProgress;

    /**
     * 启动 Activity
     *
     * @param context 上下文
     */
    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, StatsCallActivity.class));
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
        // Runs after initView, which sets mUrl and mAdapter.
        initData();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.mine_stats_call));

        mLlStatisticsHead = findViewById(R.id.ll_statistics_head);
        mTvFinish = findViewById(R.id.tv_finish);
        mTvFinishCn = findViewById(R.id.tv_finish_cn);
        mTvTask = findViewById(R.id.tv_task);
        mTvTaskCn = findViewById(R.id.tv_task_cn);
        mCircleProgress = findViewById(R.id.circle_progress_bar);

        // Starts with no rows; onRefresh fills it.
        mAdapter = new StatsCallAdapter(null);

        // 支持上拉到底自动加载, 默认开启
        mIsLoadMore = false;
        // 是否响应列表项点击事件
        mItemClickable = false;

        // The URL that onRefresh requests.
        mUrl = Constants.MINE_STATISTICS;
    }

    /**
     * 接口回调：刷新
     */
    @Override
    public void onRefresh() {

        // OkGo first passes any cached copy to onCacheSuccess, then the network result to
        // onSuccess; refreshFinish runs in onFinish in both cases.
        OkGo.<CommonResponse<List<StatsCallModel>>>get(mUrl)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<StatsCallModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<StatsCallModel>>> response) {
                        super.onSuccess(response);

                        List<StatsCallModel> statsCallModelList = response.body().data;
                        // A null or empty result keeps the rows already shown, and no empty view
                        // is requested, unlike the staff list.
                        if (statsCallModelList != null && statsCallModelList.size() > 0) {
                            mAdapter.setNewData(statsCallModelList);
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<StatsCallModel>>> response) {
                        // Only the first cached copy is rendered through onSuccess; once the flag
                        // is set, later cached copies are skipped.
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
}
