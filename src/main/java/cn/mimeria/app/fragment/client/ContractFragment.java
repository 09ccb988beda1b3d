/*
 * Lists a client's contracts from the server in a RecyclerView with pull-to-refresh and paged
 * loading, and opens ShowContractActivity for a tapped contract. onRefresh fetches the first page
 * and resets the page counter. onLoadMoreRequested fetches the counter's page, appends it and
 * advances the counter on each non-empty result. The client id comes from the arguments set by
 * newInstance.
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
import cn.mimeria.app.activity.contract.ShowContractActivity;
import cn.mimeria.app.adapter.ClientContractAdapter;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.ContractModel;
import cn.mimeria.app.utils.Constants;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.util.List;

public class ContractFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Read from the arguments, and 0 if the key was never set.
     */
    private int mClientId;
    private ClientContractAdapter mAdapter;
    private final String TAG = ContractFragment.class.getSimpleName();
    /**
     * Next page for load-more. The refresh loads page 1, so this starts at 2 and is reset to 2 by
     * each successful non-empty refresh.
     */
    private int currentPage = 2;

    public static ContractFragment newInstance(int client_id) {
        ContractFragment fragment = new ContractFragment();
        Bundle args = new Bundle();
        args.putInt("client_id", client_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        mRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = root.findViewById(R.id.recycler_view);

        Bundle arguments = getArguments();
        mClientId = arguments.getInt("client_id");
        return root;
    }

    @Override
    protected void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // 初始化适配器
        mAdapter = new ClientContractAdapter(null);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's data, which holds the refreshed items
                // followed by any appended pages.
                List<ContractModel> list = adapter.getData();
                ContractModel model = list.get(position);

                ShowContractActivity.runActivity(mContext, model);
            }
        });
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);

        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);

        // The first load reuses the pull-to-refresh path.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        OkGo.<CommonResponse<List<ContractModel>>>get(Constants.CONTRACT_LIST)
                .params("client_id", mClientId)
                .execute(new JsonCallback<CommonResponse<List<ContractModel>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<ContractModel>>> response) {
                        super.onSuccess(response);

                        List<ContractModel> list = response.body().data;
                        // An empty or missing list clears the adapter and shows a no-data view,
                        // inflated against the RecyclerView's parent.
                        if (list != null && list.size() > 0) {
                            mAdapter.setNewData(list);
                            // Stops load-more from firing when the first page does not fill the
                            // screen.
                            mAdapter.disableLoadMoreIfNotFullPage();
                            currentPage = 2;
                        } else {
                            mAdapter.setNewData(null);

                            View emptyView = inflater.inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
                            mAdapter.setEmptyView(emptyView);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success and error alike, clearing the footer and stopping the
                        // spinner.
                        mAdapter.removeAllFooterView();
                        setRefreshing(false);
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        OkGo.<CommonResponse<List<ContractModel>>>get(Constants.CONTRACT_LIST)
                .params("client_id", mClientId)
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<ContractModel>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<ContractModel>>> response) {
                        List<ContractModel> list = response.body().data;
                        // A non-empty page is appended and moves currentPage on, e.g. from 2 to 3.
                        // An empty or missing page marks the end of the list.
                        if (list != null && list.size() > 0) {
                            mAdapter.loadMoreComplete();
                            currentPage++;

                            mAdapter.addData(list);
                        } else {
                            mAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<ContractModel>>> response) {
                        // Puts the adapter's load-more into its failed state and shows the
                        // exception message in a Snackbar.
                        mAdapter.loadMoreFail();
                        showToast(response.getException().getMessage());
                    }
                });
    }

    private void setRefreshing(final boolean refreshing) {
        // Posted so the change runs on the UI thread after pending layout work, whether it is
        // called from initData or from a network callback.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    public void showToast(String text) {
        Snackbar.make(mRecyclerView, text, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
