/*
 * Lists a client's call records in a RecyclerView with pull-to-refresh and paged loading. Each
 * refresh first asks SipHelper which calling mode is active. In VoIP mode the records come from
 * the server page by page; in SIM mode every stored record for the client's number is read from
 * the local Realm database at once. canLoadMore remembers the mode, so load-more requests fetch
 * further server pages only in VoIP mode. The fragment registers on the default EventBus when its
 * view is built, unregisters in onDestroy, and refreshes when a CallLogEvent of type 1 arrives.
 */
package cn.mimeria.app.fragment.client;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.ClientCallLogAdapter;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.CallLogEvent;
import cn.mimeria.app.helper.SipHelper;
import cn.mimeria.app.interfaces.ISipHelperCallback;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CallLogItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.Log;

import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallLogFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Passed as a Serializable argument. Its id keys the server queries and its number the local
     * query.
     */
    private CallGroupItem mClient;
    private ClientCallLogAdapter mCallLogAdapter;
    private final String TAG = CallLogFragment.class.getSimpleName();
    /**
     * Next server page to fetch. The refresh loads page 1, so this starts at 2, is reset to 2 by
     * each VoIP refresh and rises by one after each non-empty page.
     */
    private int currentPage = 2;
    /**
     * True only while the last refresh took the VoIP path, and false until the first mode check
     * answers.
     */
    private boolean canLoadMore = false;

    public static CallLogFragment newInstance(CallGroupItem client) {
        CallLogFragment fragment = new CallLogFragment();
        Bundle args = new Bundle();
        args.putSerializable("client", client);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        mRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = root.findViewById(R.id.recycler_view);

        Bundle arguments = getArguments();
        mClient = (CallGroupItem) arguments.getSerializable("client");

        // This registration pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    protected void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // 初始化适配器
        mCallLogAdapter = new ClientCallLogAdapter(null);
        // Binding the listener to the RecyclerView lets the adapter call onLoadMoreRequested when
        // the list is scrolled to its end.
        mCallLogAdapter.setOnLoadMoreListener(this, mRecyclerView);

        mRecyclerView.setAdapter(mCallLogAdapter);

        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);

        // The first load takes the same path as a pull, so it also checks the call mode.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The mode callbacks choose the data source, and onFinish stops the spinner whichever
        // branch ran.
        SipHelper.getCallType(mContext, new ISipHelperCallback() {
            @Override
            public void isVoip() {
                canLoadMore = true;
                getSipList();
            }

            @Override
            public void isSim() {
                canLoadMore = false;
                getSimList();
            }

            @Override
            public void onFinish() {
                setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // SIM mode has nothing more to page, because getSimList already loaded every matching
        // record.
        if (canLoadMore) {
            OkGo.<CommonResponse<List<CallLogItem>>>get(Constants.SIP_RECORD)
                    .params("client_id", mClient.getId())
                    .params("p", currentPage)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new JsonCallback<CommonResponse<List<CallLogItem>>>(mContext) {
                        @Override
                        public void onSuccess(Response<CommonResponse<List<CallLogItem>>> response) {
                            List<CallLogItem> list = response.body().data;
                            // A non-empty page is appended and advances currentPage, e.g. from 2
                            // to 3. An empty or missing page marks the list as finished in the
                            // adapter.
                            if (list != null && list.size() > 0) {
                                mCallLogAdapter.loadMoreComplete();
                                currentPage++;
                                mCallLogAdapter.addData(list);
                            } else {
                                mCallLogAdapter.loadMoreEnd();
                            }
                        }

                        @Override
                        public void onError(Response<CommonResponse<List<CallLogItem>>> response) {
                            // Puts the adapter's load-more into its failed state and shows the
                            // exception message in a Snackbar.
                            mCallLogAdapter.loadMoreFail();
                            showToast(response.getException().getMessage());
                        }
                    });
        } else {
            // The end of load-more is posted rather than set directly, so it runs after the
            // adapter's current callback has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mCallLogAdapter.loadMoreEnd();
                }
            });
        }
    }

    private void getSimList() {
        // This Realm instance is closed at the end of the method, which is why the results are
        // copied out before use.
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<CallLogItem> query = realm.where(CallLogItem.class);
        // Matches on the client's phone number, newest first by id.
        final RealmResults<CallLogItem> results = query.equalTo("number", mClient.getNumber()).findAll().sort("id", Sort.DESCENDING);

        // If the results are not loaded, the list is left as it was and the spinner is left to the
        // onFinish callback.
        if (results.isLoaded()) {
            mCallLogAdapter.removeAllFooterView();

            setRefreshing(false);
            // 获取需要查询的列表
            List<CallLogItem> callLogBeans = realm.copyFromRealm(results); // 复制一份数据
            // An empty result clears the list and shows the no-data layout, inflated against the
            // RecyclerView's parent.
            if (callLogBeans != null && callLogBeans.size() > 0) {
                mCallLogAdapter.setNewData(callLogBeans);
            } else {
                mCallLogAdapter.setNewData(null);
                View emptyView = inflater.inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);

                mCallLogAdapter.setEmptyView(emptyView);
            }
        }

        // Closing invalidates managed objects, so only the copies may reach the adapter.
        realm.close();
    }

    private void getSipList() {
        // Sends no page parameter, so this fetches the first page.
        OkGo.<CommonResponse<List<CallLogItem>>>get(Constants.SIP_RECORD)
                .params("client_id", mClient.getId())
                .execute(new JsonCallback<CommonResponse<List<CallLogItem>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<CallLogItem>>> response) {
                        super.onSuccess(response);

                        List<CallLogItem> list = response.body().data;
                        if (ObjectUtils.isNotEmpty(list)) {
                            mCallLogAdapter.setNewData(list);
                            // Turns off load-more when the first page does not fill the screen, so
                            // a short list does not ask for page 2.
                            mCallLogAdapter.disableLoadMoreIfNotFullPage();
                            // Resets paging so the next load-more asks for page 2.
                            currentPage = 2;
                        } else {
                            mCallLogAdapter.setNewData(null);

                            View emptyView = inflater.inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
                            mCallLogAdapter.setEmptyView(emptyView);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success and failure alike, so the footer is cleared and the
                        // spinner stopped whatever the outcome.
                        mCallLogAdapter.removeAllFooterView();
                        setRefreshing(false);
                    }
                });
    }

    private void setRefreshing(final boolean refreshing) {
        // Posted to the UI thread, so it can be called from network or EventBus callbacks.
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

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void refreshCallList(CallLogEvent event) {
        Log.i(TAG, event.toString());
        if (mCallLogAdapter != null && event.getType() == 1) {
            setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onDestroy() {
        // Unregistering here lets the bus drop its reference to this fragment.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
