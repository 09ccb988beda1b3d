/*
 * Base list activity that wires a BaseQuickAdapter and RecyclerView to swipe-to-refresh and paged
 * load-more. Subclasses bind the views, call initView (which sets defaults they may then
 * override), assign mAdapter and then call initData, which attaches the listeners the flags allow
 * and starts the first refresh. Subclasses load data in onRefresh and the load-more callback and
 * report back through refreshFinish, loadMoreSuccess, loadMoreError or showEmpty, which keep
 * currentPage and the adapter's footer state in step.
 */
package cn.mimeria.app.base;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import cn.mimeria.app.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class RecyclerViewActivity extends PermissionActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    protected boolean mItemClickable;
    protected boolean mItemChildClickable;
    protected boolean mItemLongClickable;
    protected boolean mIsLoadMore;
    protected String mUrl;
    protected boolean isInitCache = false;
    /**
     * Starts at 2 because onRefresh loads the first page; each non-empty loadMoreSuccess raises it
     * by one, so after the first successful load-more it is 3.
     */
    protected int currentPage = 2;
    @BindView(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    protected RecyclerView mRecyclerView;

    protected BaseQuickAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets default flags after super.initView; a subclass that wants other behaviour changes them
     * after calling this and before initData.
     */
    @Override
    protected void initView() {
        super.initView();
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mIsLoadMore = true;
        mItemClickable = true;
        mItemLongClickable = false;
        mItemChildClickable = false;
    }

    /**
     * mAdapter must be assigned before this runs. Listeners are attached only for the flags that
     * are true, and the method ends by showing the spinner and calling onRefresh for the first
     * page.
     */
    protected void initData() {
        if (mItemClickable) {
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    itemClick(adapter, view, position);
                }
            });
        }
        if (mItemChildClickable) {
            mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    itemChildClick(adapter, view, position);
                }
            });
        }

        if (mItemLongClickable) {
            mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    itemLongClick(adapter, view, position);
                    // Returning true consumes the long press, so no normal item click follows it.
                    return true;
                }
            });
        }

        if (mIsLoadMore) {
            mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        }

        mRecyclerView.setAdapter(mAdapter);
        //setup refresh layout
        if (mRefreshLayout != null) {
            // mRefreshLayout is an optional binding and can be null when the layout has no swipe
            // view.
            mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
            mRefreshLayout.setOnRefreshListener(this);
        }
        setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onLoadMoreRequested() {
        // 默认没有更多数据，直接结束加载更多
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the end-of-list report until after the adapter's load-more
                // callback returns; null data makes loadMoreSuccess call loadMoreEnd.
                loadMoreSuccess(null);
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    protected void itemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    protected void itemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    protected void itemLongClick(BaseQuickAdapter adapter, View view, int position) {

    }

    protected void showEmpty(String msg) {
        mAdapter.setNewData(null);
        // Inflated with the list's parent only for layout params and not attached (false), because
        // the adapter adds it as its empty view.
        View view = getLayoutInflater().inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
        TextView textView = view.findViewById(R.id.tv_no_data);
        textView.setText(msg);
        mAdapter.setEmptyView(view);
    }

    /**
     * Clears footers added during loading and stops the spinner.
     */
    protected void refreshFinish() {
        mAdapter.removeAllFooterView();
        setRefreshing(false);
    }

    /**
     * Empty or null data marks the end of the list; non-empty data completes the load, advances
     * currentPage and appends the items.
     */
    protected void loadMoreSuccess(List data) {
        if (data != null && data.size() > 0) {
            mAdapter.loadMoreComplete();
            currentPage++;
            mAdapter.addData(data);
        } else {
            mAdapter.loadMoreEnd();
        }
    }

    protected void loadMoreError(String msg) {
        mAdapter.loadMoreFail();
        Snackbar.make(mRecyclerView, msg, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Posting to the layout's queue lets the change happen after pending layout work, which is
     * needed when it is called from initData before the view is laid out.
     */
    protected void setRefreshing(final boolean refreshing) {
        if (mRefreshLayout == null) return;
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }
}
