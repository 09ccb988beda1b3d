/*
 * Shows the user's notices in a pull-to-refresh list that loads further pages as it scrolls.
 * initData sets up the adapter and listeners, then calls onRefresh, which fetches the first page
 * (cache first, then network) and replaces the list. onLoadMoreRequested appends later pages,
 * using currentPage as the "p" parameter. Tapping an item marks it read locally and opens its URL
 * in WebActivity, while the action text asks the server to mark everything read and then flags
 * each loaded item. currentPage, isInitCache and the adapter's data are shared by these callbacks.
 */
package cn.mimeria.app.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.WebActivity;
import cn.mimeria.app.adapter.NoticeAdapter;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.NoticeModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.util.List;

public class NoticeActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private final String TAG = NoticeActivity.class.getSimpleName();

    private NoticeAdapter mNoticeAdapter;

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Set once the first cached response has been shown, so later cache hits in this activity are
     * ignored and only network results are rendered.
     */
    private boolean isInitCache = false;

    /**
     * Next page number for load more. It starts at 2 because a refresh fetches the first page
     * without a "p" parameter, and each non-empty refresh resets it to 2. Example: after a
     * refresh, load more sends p=2 and on success the counter becomes 3.
     */
    private int currentPage = 2;

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, NoticeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);

        // initData uses the views looked up in initView, so this order must hold.
        initView();

        initData();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.mine_notice));

        // Shows the base activity's action text, whose click lands in actionTextClick.
        mTvAction.setVisibility(View.VISIBLE);
        mRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    private void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts with no data; the first refresh fills the list.
        mNoticeAdapter = new NoticeAdapter(null);
        mNoticeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                NoticeModel noticeModel = (NoticeModel) adapter.getData().get(position);
                // Marks the notice read only in memory; the server is not told here. The payload
                // lets the adapter redraw just this row.
                noticeModel.setRead(1);
                mNoticeAdapter.notifyItemChanged(position, noticeModel);

                WebActivity.runActivity(NoticeActivity.this, getString(R.string.mine_notice), noticeModel.getUrl());
            }
        });
        // Binds load more to this RecyclerView, so reaching the end of the list calls
        // onLoadMoreRequested.
        mNoticeAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mRecyclerView.setAdapter(mNoticeAdapter);

        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);

        // Calling onRefresh directly does not start the swipe animation, so the spinner is turned
        // on by hand first.
        setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // With FIRST_CACHE_THEN_REQUEST, a cached copy may reach onCacheSuccess before the network
        // reply reaches onSuccess, so the list can be set twice.
        OkGo.<CommonResponse<List<NoticeModel>>>get(Constants.NOTICE_LIST)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<NoticeModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<NoticeModel>>> response) {
                        super.onSuccess(response);
                        List<NoticeModel> dataList = response.body().data;
                        // On a null or empty result the list is cleared and the no-data view is
                        // shown with blank text. currentPage is left unchanged in this branch.
                        if (dataList == null || dataList.size() <= 0) {
                            // 获取数据为空
                            mNoticeAdapter.setNewData(null);
                            View view = getLayoutInflater().inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
                            TextView tvNoData = view.findViewById(R.id.tv_no_data);
                            tvNoData.setText("");
                            mNoticeAdapter.setEmptyView(view);
                        } else {
                            mNoticeAdapter.setNewData(dataList);
                            // If the first page does not fill the screen, load more is switched
                            // off for it.
                            mNoticeAdapter.disableLoadMoreIfNotFullPage();
                            currentPage = 2;
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<NoticeModel>>> response) {
                        // 缓存一次有效
                        if (!isInitCache) {
                            onSuccess(response);
                            isInitCache = true;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after success or error alike, so the spinner always stops
                        // here.
                        mNoticeAdapter.removeAllFooterView();
                        setRefreshing(false);
                    }
                });
    }

    /**
     * BaseQuickAdapter.RequestLoadMoreListener
     */
    @Override
    public void onLoadMoreRequested() {
        // NO_CACHE means each extra page comes straight from the network.
        OkGo.<CommonResponse<List<NoticeModel>>>get(Constants.NOTICE_LIST)
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<NoticeModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<NoticeModel>>> response) {
                        List<NoticeModel> dataList = response.body().data;
                        if (dataList == null || dataList.size() <= 0) {
                            // An empty page is treated as the end, and loadMoreEnd stops further
                            // load-more calls.
                            mNoticeAdapter.loadMoreEnd();
                        } else {
                            mNoticeAdapter.loadMoreComplete();
                            // The counter only advances when data arrives, so a failed page is
                            // retried with the same number.
                            currentPage++;
                            mNoticeAdapter.addData(dataList);
                        }
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<NoticeModel>>> response) {
                        // loadMoreFail lets the user retry from the footer. The exception's
                        // message is shown in a Snackbar.
                        mNoticeAdapter.loadMoreFail();
                        showToast(response.getException().getMessage());
                    }
                });
    }


    /**
     * 显示提示
     *
     * @param msg 消息
     */
    public void showToast(String msg) {
        Snackbar.make(mRecyclerView, msg, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * 设置刷新显示
     *
     * @param refreshing boolean
     */
    public void setRefreshing(final boolean refreshing) {
        // Posting defers the change to the view's message queue, so it also works when called from
        // onCreate before layout.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    protected void actionTextClick() {
        OkGo.<CommonResponse<String>>get(Constants.NOTICE_SET_READ)
                .execute(new JsonCallback<CommonResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<String>> response) {
                        super.onSuccess(response);
                        ToastUtils.showShort(NoticeActivity.this, response.body().msg);

                        // Only items already loaded are updated locally. Pages fetched later carry
                        // whatever read state the server returns.
                        for (NoticeModel item : mNoticeAdapter.getData()) {
                            item.setRead(1);
                        }
                        mNoticeAdapter.notifyDataSetChanged();
                    }
                });
    }
}
