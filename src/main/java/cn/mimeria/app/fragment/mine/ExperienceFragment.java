/*
 * Shows a refreshable, paged list of articles of one type and opens the tapped article's URL in a
 * web screen. newInstance puts the type in the arguments, initView reads it back, and initData
 * sets up the list and starts the first load. onRefresh fetches the first page by GET and replaces
 * the list. onLoadMoreRequested is called by the adapter when the user scrolls to the end; it
 * posts the stored account fields and page number currentPage, then appends the result. A
 * successful refresh resets currentPage to 2, and each non-empty extra page moves it on by one.
 */
package cn.mimeria.app.fragment.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mimeria.app.R;
import cn.mimeria.app.WebActivity;
import cn.mimeria.app.adapter.ExperienceAdapter;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.ExperienceModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.LogFileUtils;
import cn.mimeria.app.utils.SPStaticUtils;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 我的 - 销售学院
 */

public class ExperienceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private final String TAG = "ExperienceFragment";
    // 请求链接类型
    private int mUrlType = 1;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private ExperienceAdapter mExperienceAdapter;

    /**
     * 当前页数
     */
    private int currentPage = 2;

    /**
     * The type travels in the arguments bundle, so initView can read it back after the system
     * recreates the fragment; a fragment made any other way has no arguments for initView to read.
     */
    public static ExperienceFragment newInstance(int type) {
        ExperienceFragment sf = new ExperienceFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        sf.setArguments(args);
        return sf;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        // Overwrites the default of 1; a bundle without a "type" key would give 0 here.
        mUrlType = getArguments().getInt("type");
        return view;
    }

    @Override
    protected void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //创建默认的线性LayoutManager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mExperienceAdapter = new ExperienceAdapter(null);
        mExperienceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<ExperienceModel> data = adapter.getData();
                // Opens the tapped row's URL under the college title; the row is looked up by its
                // position in the adapter's data list.
                WebActivity.runActivity(mContext, getString(R.string.mine_college), data.get(position).getUrl(), false);
            }
        });
        // Registering here lets the adapter itself call onLoadMoreRequested once the end of the
        // list scrolls into view.
        mExperienceAdapter.setOnLoadMoreListener(this, mRecyclerView);
        //设置Adapter
        mRecyclerView.setAdapter(mExperienceAdapter);
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);
        // The spinner is turned on by hand because calling onRefresh directly, unlike a pull
        // gesture, does not show it.
        setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        HttpParams params = new HttpParams();
        params.put("type", mUrlType);
        LogFileUtils.e("我的 " + "销售学院" + " 入参", "url:" + Constants.ARTICLE_INDEX + "入参：" + JSON.toJSONString(params));
        // The first page is requested with only the type and no page number, which is why the next
        // page to ask for is 2.
        OkGo.<CommonResponse<List<ExperienceModel>>>get(Constants.ARTICLE_INDEX)
                .params(params)
                .execute(new JsonCallback<CommonResponse<List<ExperienceModel>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<ExperienceModel>>> response) {
                        super.onSuccess(response);
                        LogFileUtils.e("我的 " + "销售学院" + " 返回", JSON.toJSONString(response.body()));
                        List<ExperienceModel> modelList = response.body().data;
                        // A null or empty list clears the old rows, shows the no-data view and
                        // leaves currentPage as it was.
                        if (modelList != null && modelList.size() > 0) {
                            mExperienceAdapter.setNewData(modelList);
                            // Turns load-more off when this page does not fill the screen, so the
                            // adapter does not ask for page 2 just because the list end is already
                            // visible.
                            mExperienceAdapter.disableLoadMoreIfNotFullPage();
                            // Resets paging after a fresh first page: for example, after pages 2
                            // and 3 were loaded currentPage is 4, and a refresh brings it back to
                            // 2.
                            currentPage = 2;
                        } else {
                            mExperienceAdapter.setNewData(null);
                            View commonNoDataEmptyView = inflater.inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
                            mExperienceAdapter.setEmptyView(commonNoDataEmptyView);
                        }
                    }

                    @Override
                    public void onFinish() {
                        mExperienceAdapter.removeAllFooterView();
                        setRefreshing(false);
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<ExperienceModel>>> response) {
                        super.onError(response);
                        // Only logs the failure; the list keeps what it showed before.
                        LogFileUtils.e("我的 " + "销售学院" + " 出错", JSON.toJSONString(response.getException().toString()));
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        HttpParams params = new HttpParams();
        params.put("company_id", SPStaticUtils.getString("company_id", ""));
        params.put("mobile", SPStaticUtils.getString("mobile", ""));
        params.put("type", mUrlType);
        // p is the page being asked for, which is 2 right after a refresh.
        params.put("p", currentPage);
        LogFileUtils.e("我的 " + "销售学院" + " 入参 加载更多", "url:" + Constants.ARTICLE_INDEX + mUrlType + "入参：" + JSON.toJSONString(params));
        // 密码在写日志之后再加入，避免写进日志；放在请求体里，不进地址
        params.put("pwd", SPStaticUtils.getString("pwd", ""));
        OkGo.<CommonResponse<List<ExperienceModel>>>post(Constants.ARTICLE_INDEX)
                .params(params)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<ExperienceModel>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<ExperienceModel>>> response) {
                        LogFileUtils.e("我的 " + "销售学院" + " 返回", JSON.toJSONString(response.body()));
                        List<ExperienceModel> modelList = response.body().data;
                        if (modelList != null && modelList.size() > 0) {
                            // Marks this load as done so the adapter can ask again, and advances
                            // the page only when rows came back: p=2 returning rows makes the next
                            // request p=3.
                            mExperienceAdapter.loadMoreComplete();
                            currentPage++;
                            mExperienceAdapter.addData(modelList);
                        } else {
                            // An empty page is taken as the end of the list; currentPage is not
                            // advanced.
                            mExperienceAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<ExperienceModel>>> response) {
                        // currentPage was not advanced, so a retry after loadMoreFail asks for the
                        // same page; the error message is shown to the user.
                        mExperienceAdapter.loadMoreFail();
                        showToast(response.getException().getMessage());
                        LogFileUtils.e("我的 " + "销售学院" + " 出错", JSON.toJSONString(response.getException().toString()));
                    }
                });
    }

    private void setRefreshing(final boolean refreshing) {
        // The change is posted to the layout's queue instead of being applied at once, so a call
        // made from initData takes effect once the view is attached.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    public void showToast(String content) {
        // Despite its name, this shows a short Snackbar anchored to the list, not a Toast.
        Snackbar.make(mRecyclerView, content, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
