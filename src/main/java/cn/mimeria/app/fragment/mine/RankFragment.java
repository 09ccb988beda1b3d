/*
 * Shows a ranking list for one time value, with no paging, loaded when the fragment starts and
 * whenever the user pulls to refresh. The time value goes from newInstance through the arguments
 * bundle to initView. onRefresh appends it to the ranking address for a single GET, whose result
 * replaces the whole list or, when empty, brings up a no-data view.
 */
package cn.mimeria.app.fragment.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.RankAdapter;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.RankModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.LogFileUtils;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 我的 - 通话排行
 */

public class RankFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = RankFragment.class.getSimpleName();
    private int mUrlTime = 0;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private RankAdapter mRankAdapter;

    /**
     * The time is kept in the arguments bundle so initView can read it back after recreation; a
     * fragment made without this method has no arguments to read.
     */
    public static RankFragment newInstance(int time) {
        RankFragment sf = new RankFragment();
        Bundle args = new Bundle();
        args.putInt("time", time);
        sf.setArguments(args);
        return sf;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mUrlTime = getArguments().getInt("time");
        return view;
    }

    @Override
    protected void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //创建默认的线性LayoutManager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRankAdapter = new RankAdapter(null);
        //设置Adapter
        mRecyclerView.setAdapter(mRankAdapter);
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);
        // The spinner is started by hand because calling onRefresh directly does not show it,
        // unlike a pull gesture.
        setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        LogFileUtils.e("我的 " + "通话排行" + " 请求", "url = " + Constants.MINE_RANK + mUrlTime);
        // The time is appended to the address: time 1 requests MINE_RANK followed by "1".
        OkGo.<CommonResponse<List<RankModel> >> get(Constants.MINE_RANK + mUrlTime)
                .execute(new JsonCallback<CommonResponse<List<RankModel> >>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<RankModel> >> response) {
                        super.onSuccess(response);
                        LogFileUtils.e("我的 " + "通话排行" + " 返回", JSON.toJSONString(response.body().data));
                        List<RankModel> modelList = response.body().data;
                        // Each refresh replaces the whole list; null or empty data clears the old
                        // rows and shows the no-data view.
                        if (modelList != null && modelList.size() > 0) {
                            mRankAdapter.setNewData(modelList);
                        } else {
                            mRankAdapter.setNewData(null);
                            View commonNoDataEmptyView = inflater.inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
                            mRankAdapter.setEmptyView(commonNoDataEmptyView);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and failure, so the spinner stops however the
                        // request ends.
                        mRankAdapter.removeAllFooterView();
                        setRefreshing(false);
                    }
                });
    }

    private void setRefreshing(final boolean refreshing) {
        // Posted to the layout's queue so that a call made from initData takes effect once the
        // view is attached.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
