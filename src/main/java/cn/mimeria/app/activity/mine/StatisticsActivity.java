/*
 * Shows the statistics screen by fetching a list of StatisticsModel entries from
 * Constants.MINE_STATISTICS. The first entry fills the header figures and the circular progress,
 * and the whole list goes to StatisticsAdapter. onCreate must call initView before initData,
 * because initData uses the views that initView looks up. initData then wires the RecyclerView and
 * the pull-to-refresh listener and starts the first load. Each later pull calls onRefresh again,
 * and every request ends by hiding the spinner through setRefreshing.
 */
package cn.mimeria.app.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.StatisticsAdapter;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.StatisticsModel;
import cn.mimeria.app.utils.Constants;

import com.littlejie.circleprogress.CircleProgress;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * @FileName StatisticsActivity.java
 * @desc 统计
 **/
public class StatisticsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = "StatisticsActivity";

    private LinearLayout    mLlStatisticsHead;
    private TextView        mTvFinish;
    private TextView        mTvFinishCn;
    private TextView        mTvTask;
    private TextView        mTvTaskCn;
    private CircleProgress  mCircleProgress;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView    mRecyclerView;
    private StatisticsAdapter mStatisticsAdapter;

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, StatisticsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        // initView has to run first, since every view field stays null until it is found here.
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        this.setTitle(getString(R.string.mine_statistics));

        mLlStatisticsHead = findViewById(R.id.ll_statistics_head);
        mTvFinish       = findViewById(R.id.tv_finish);
        mTvFinishCn     = findViewById(R.id.tv_finish_cn);
        mTvTask         = findViewById(R.id.tv_task);
        mTvTaskCn       = findViewById(R.id.tv_task_cn);
        mCircleProgress = findViewById(R.id.circle_progress_bar);
        mRefreshLayout  = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView   = findViewById(R.id.recycler_view);
    }

    private void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no items, and the list stays empty until a successful response
        // reaches setNewData.
        mStatisticsAdapter = new StatisticsAdapter(null);
        mRecyclerView.setAdapter(mStatisticsAdapter);

        // 加载菊花
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);
        // Showing the spinner in code does not fire the refresh listener, so onRefresh is called
        // directly to start the first load.
        setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Each call sends a new GET, and the response body's data field holds the list that drives
        // the header and the rows.
        OkGo.<CommonResponse<List<StatisticsModel>>>get(Constants.MINE_STATISTICS)
                .execute(new JsonCallback<CommonResponse<List<StatisticsModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<StatisticsModel>>> response) {
                        super.onSuccess(response);
                        List<StatisticsModel> dataList= response.body().data;
                        // A null or empty list changes nothing, so the header and rows from the
                        // previous load stay on screen.
                        if(dataList != null && dataList.size() > 0){
                            StatisticsModel item = dataList.get(0);
                            // Only the first entry feeds the header; an empty task value hides the
                            // whole header block, but that entry still appears as a row below.
                            if(TextUtils.isEmpty(item.getTask())){
                                mLlStatisticsHead.setVisibility(View.GONE);
                            }else{
                                mLlStatisticsHead.setVisibility(View.VISIBLE);
                                mTvFinish.setText(item.getFinish());
                                mTvFinishCn.setText(item.getTask_cn());
                                mTvTask.setText(item.getTask());
                                mTvTaskCn.setText(item.getTask_cn());
                                mCircleProgress.setValue(item.getPercent());
                            }
                            // The full list, first entry included, replaces the adapter's data.
                            mStatisticsAdapter.setNewData(dataList);
                        }
                    }

                    @Override
                    public void onFinish() {
                        mStatisticsAdapter.removeAllFooterView();
                        setRefreshing(false);

                    }
                });
    }

    /**
     * Posting to the layout queues the change on the view's message queue, which lets initData
     * call this before the layout has been laid out.
     */
    public void setRefreshing(final boolean refreshing) {
        mRefreshLayout.post(new Runnable(){
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }
}
