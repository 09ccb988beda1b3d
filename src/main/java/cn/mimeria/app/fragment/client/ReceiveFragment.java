/*
 * Shows one client's FollowModel records from CLIENT_RECEIVE_LOGS in a pull-to-refresh list that
 * fetches further pages when the end is reached. newInstance saves the client id as an argument,
 * and initView locates the views and reads that id. initData creates the adapter, registers the
 * load-more and refresh listeners, and runs onRefresh once. A refresh replaces the rows and resets
 * currentPage. A load-more requests currentPage and appends the result, so currentPage is the
 * state the two requests share.
 */
package cn.mimeria.app.fragment.client;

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
import cn.mimeria.app.adapter.ClientFollowAdapter;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.FollowModel;
import cn.mimeria.app.utils.Constants;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.util.List;

public class ReceiveFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Starts empty. Its data is replaced by refresh and extended by load-more, which also drives
     * its end, complete and fail footer states.
     */
    private ClientFollowAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private final String TAG = ReceiveFragment.class.getSimpleName();
    /**
     * Page for the next load-more. The page-less refresh provides the first batch, so counting
     * starts at 2, resets to 2 after a non-empty refresh, and increases by one per non-empty
     * load-more.
     */
    private int currentPage = 2;
    /**
     * Taken from the arguments in initView and attached as client_id to both requests.
     */
    private int mClientId;

    /**
     * initView reads the id back under "client_id", so both places must use the same key.
     */
    public static ReceiveFragment newInstance(int clientId) {
        ReceiveFragment fragment = new ReceiveFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("client_id", clientId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        // Reading the id here ensures it is set before initData starts loading.
        mClientId = getArguments().getInt("client_id");

        return view;
    }

    @Override
    protected void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new ClientFollowAdapter(null);
        // Registers this fragment as the load-more callback on mRecyclerView, so reaching the end
        // calls onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);

        onRefresh();
    }

    @Override
    public void onRefresh() {
        OkGo.<CommonResponse<List<FollowModel>>>get(Constants.CLIENT_RECEIVE_LOGS)
                .params("client_id", mClientId)
                .execute(new JsonCallback<CommonResponse<List<FollowModel>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<FollowModel>>> response) {
                        super.onSuccess(response);
                        List<FollowModel> list = response.body().data;
                        if (list == null || list.size() <= 0) {
                            mAdapter.setNewData(null);
                            View view = inflater.inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
                            mAdapter.setEmptyView(view);
                        } else {
                            mAdapter.setNewData(list);
                            // Disables load-more if the first rows do not fill the list, so the
                            // footer is not triggered immediately.
                            mAdapter.disableLoadMoreIfNotFullPage();
                            currentPage = 2;
                        }
                    }

                    @Override
                    public void onFinish() {
                        mAdapter.removeAllFooterView();
                        setRefreshing(false);
                    }
                });

    }

    @Override
    public void onLoadMoreRequested() {
        OkGo.<CommonResponse<List<FollowModel>>>get(Constants.CLIENT_RECEIVE_LOGS)
                .params("client_id", mClientId)
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<FollowModel>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<FollowModel>>> response) {
                        List<FollowModel> datas = response.body().data;
                        if (datas == null || datas.size() <= 0) {
                            mAdapter.loadMoreEnd();
                        } else {
                            mAdapter.loadMoreComplete();
                            currentPage++;
                            mAdapter.addData(datas);
                        }
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<FollowModel>>> response) {
                        mAdapter.loadMoreFail();
                        showToast(response.getException().getMessage());
                    }
                });

    }

    /**
     * Posts the update to the layout's queue so that it is applied on the UI thread.
     */
    private void setRefreshing(final boolean refreshing) {
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Shows the text as a short Snackbar anchored to mRecyclerView.
     */
    public void showToast(String text) {
        Snackbar.make(mRecyclerView, text, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public String getTAG() {
        return TAG;
    }

}
