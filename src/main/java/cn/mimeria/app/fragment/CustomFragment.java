/*
 * Shows the server's paged customer list with pull-to-refresh, load-more, a filter popup, and add,
 * open and delete actions. onRefresh loads the first page without a page number and resets
 * mCurrentPage, while onLoadMoreRequested appends pages starting from mCurrentPage. Both build
 * their query from getFilterParams, so the filter popup's current state shapes every request.
 * mCustomCount holds the total reported by the server and is lowered by del. Child activities are
 * started with request code 1, and onActivityResult either redraws one row (result 100) or reloads
 * the list (result 200).
 */
package cn.mimeria.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.custom.AddCustomActivity;
import cn.mimeria.app.activity.custom.CustomActivity;
import cn.mimeria.app.adapter.CustomAdapter;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.DialogCommon;
import cn.mimeria.app.views.FilterPopWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.List;

public class CustomFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener,
        View.OnClickListener {

    private final String TAG    = "CustomFragment";
    /**
     * Total number of customers, read from the msg field of the refresh response; it is shown in
     * mTvCustomCount and lowered by one after each successful delete, but never below zero.
     */
    private       int                mCustomCount;
    private       SwipeRefreshLayout mRefreshLayout;
    private       TextView           mTvCustomCount;
    private       RecyclerView       mRecyclerView;
    private       CustomAdapter      mCustomAdapter;
    private       ImageView          mIvFilter;
    private       TextView           mTvFilter;
    private       RelativeLayout     mRlFilter;
    /**
     * Created on the first filter tap and then reused, so its selections survive between openings;
     * while it is null, no filter parameters are sent.
     */
    private       FilterPopWindow    mFilterPopWindow;
    /**
     * Next page number for load-more. It starts at 2 because onRefresh fetches the first page
     * without a p parameter, and it is reset to 2 after every non-empty refresh; e.g. after a
     * refresh and two successful load-mores it is 4.
     */
    private       int                mCurrentPage = 2;


    public static CustomFragment newInstance() {
        return new CustomFragment();
    }


    @Override
    public String getTAG() {
        return TAG;
    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View customView = inflater.inflate(R.layout.fragment_custom, container, false);

        mRlFilter       = customView.findViewById(R.id.rl_filter);
        mIvFilter       = customView.findViewById(R.id.iv_filter);
        mTvFilter       = customView.findViewById(R.id.tv_filter);
        mTvCustomCount  = customView.findViewById(R.id.tv_custom_count);
        mRefreshLayout  = customView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView   = customView.findViewById(R.id.recycler_view);

        // Both taps are routed by view id to onClick below.
        customView.findViewById(R.id.ll_custom_filter).setOnClickListener(this);
        customView.findViewById(R.id.fab_add_custom).setOnClickListener(this);

        return customView;
    }


    @Override
    protected void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // Starts with no data; onRefresh fills it when the first response arrives.
        mCustomAdapter = new CustomAdapter(null);

        mCustomAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {

                Log.i(TAG, "onItemClick: " + position);

                List<CallGroupItem> customs = adapter.getData();
                Intent intent = new Intent(mContext, CustomActivity.class);
                // The item and its position go to CustomActivity; when that activity finishes with
                // result 100 it returns them, so onActivityResult can redraw that single row.
                intent.putExtra("custom", (Serializable) customs.get(position));
                intent.putExtra("position", position);
                startActivityForResult(intent, 1);
            }
        });

        mCustomAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {

                String name = mCustomAdapter.getData().get(position).getName();

                // A customer without a name is shown by number in the confirmation text; e.g. an
                // empty name makes the dialog show getNumber() instead.
                final String customName = TextUtils.isEmpty(name) ? mCustomAdapter.getData().get(position).getNumber() : name;

                new DialogCommon(mContext, new DialogCommon.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        // Dismisses first and then asks the server to delete; the row is removed
                        // only when that request succeeds.
                        del(position);
                    }
                }).setTitle("删除客户").setContent("您确认要删除 " + customName + " 吗？").setContentGravity(Gravity.CENTER_HORIZONTAL).show();
                // Marks the long press as handled.
                return true;
            }
        });

        mCustomAdapter.setOnLoadMoreListener(this);
        mRecyclerView.setAdapter(mCustomAdapter);

        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);

        mRefreshLayout.setOnRefreshListener(this);

        /*自动刷新*/
        setRefreshing(true);
        // Shows the spinner and loads the first page as soon as the list is set up.
        onRefresh();
    }


    @Override
    public void onRefresh() {
        OkGo.<CommonResponse<List<CallGroupItem>>>get(Constants.HOST + "/api/callchat/getlist")
                .params(getFilterParams())
                .execute(new JsonCallback<CommonResponse<List<CallGroupItem>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                        super.onSuccess(response);

                        // The response's msg field carries the total customer count as a decimal
                        // string, which is parsed here and shown after the label.
                        mCustomCount = Integer.parseInt(response.body().msg);

                        mTvCustomCount.setText(getString(R.string.label_custom_count) + mCustomCount);

                        List<CallGroupItem> callGroups = response.body().data;

                        // A non-empty page replaces the list and rewinds paging to page 2; an
                        // empty or missing list clears the adapter and shows the no-data view.
                        if (callGroups != null && callGroups.size() > 0) {
                            mCustomAdapter.setNewData(callGroups);
                            mCurrentPage = 2;
                        } else {
                            mCustomAdapter.setNewData(null);
                            showNoData();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after both success and failure, so the spinner is stopped
                        // here in either case.
                        mCustomAdapter.removeAllFooterView();
                        setRefreshing(false);
                    }
                });
    }


    @Override
    public void onLoadMoreRequested() {
        // Requests the same filtered list with p set to mCurrentPage and bypasses the cache, so
        // each page comes from the server.
        OkGo.<CommonResponse<List<CallGroupItem>>>get(Constants.HOST + "/api/callchat/getlist")
                .params(getFilterParams())
                .params("p", mCurrentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<CallGroupItem>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {

                        List<CallGroupItem> callGroups = response.body().data;

                        // Only a non-empty page advances mCurrentPage; an empty page tells the
                        // adapter there is nothing more to load.
                        if (callGroups != null && callGroups.size() > 0) {
                            mCustomAdapter.loadMoreComplete();
                            mCurrentPage += 1;
                            mCustomAdapter.addData(callGroups);
                        } else {
                            mCustomAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<CallGroupItem>>> response) {
                        // Puts the load-more footer into its failed state and shows the exception
                        // message in a Snackbar.
                        mCustomAdapter.loadMoreFail();
                        showToast(response.getException().getMessage());
                    }
                });
    }


    /**
     * Builds the query shared by refresh and load-more. Before the filter popup exists it returns
     * empty parameters, giving an unfiltered list; after that it sends the selected statuses and
     * levels as JSON strings and the search text as it is.
     */
    private HttpParams getFilterParams() {

        HttpParams params = new HttpParams();

        if (mFilterPopWindow != null) {

            params.put("status", new Gson().toJson(mFilterPopWindow.getSelectedStatus()));

            params.put("level", new Gson().toJson(mFilterPopWindow.getSelectedLevel()));

            params.put("keywords", mFilterPopWindow.getSearchKey());

        }

        return params;
    }


    private void del(final int position) {
        // The server identifies the customer by mobile number, taken from the item at the
        // long-pressed position.
        String mobile = mCustomAdapter.getData().get(position).getNumber();
        OkGo.<CommonResponse<Void>>get(Constants.HOST + "/api/callchat/delinfo")
                .params("client_mobile", mobile)
                .execute(new JsonCallback<CommonResponse<Void>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<Void>> response) {
                        super.onSuccess(response);

                        // Local state changes only on success: the row is removed, the server's
                        // message is shown, and the count drops by one (e.g. 5 becomes 4), while a
                        // count of 0 stays 0.
                        mCustomAdapter.remove(position);
                        ToastUtils.showShort(mContext, response.body().msg);

                        if (mCustomCount > 0) {
                            mCustomCount--;
                            mTvCustomCount.setText(getString(R.string.label_custom_count) + mCustomCount);
                        }
                        // Deleting the last row shows the no-data view.
                        if (mCustomAdapter.getData().size() == 0) {
                            showNoData();
                        }
                    }
                });
    }


    private void initPopupWindow() {
        // Built once; its confirm callback closes the popup, updates the filter indicator and
        // reloads from the first page with the new filter.
        if (mFilterPopWindow == null) {
            mFilterPopWindow = new FilterPopWindow(mContext, new FilterPopWindow.OnClickListener() {
                @Override
                public void onClick(FilterPopWindow popupWindow) {
                    popupWindow.dismiss();
                    setFilterView();
                    setRefreshing(true);
                    onRefresh();
                }
            });
        }

        mFilterPopWindow.showAsDropDown(mRlFilter);
    }


    /**
     * Shows whether any filter is active: the highlighted icon with orange text if so, the plain
     * icon with gray text otherwise. It does nothing before the popup exists.
     */
    private void setFilterView() {
        if (mFilterPopWindow != null) {
            if (mFilterPopWindow.hasFilter()) {
                mIvFilter.setImageResource(R.mipmap.ico_filter_s);
                mTvFilter.setTextColor(getResources().getColor(R.color.colorOrange2));
            } else {
                mIvFilter.setImageResource(R.mipmap.ico_filter);
                mTvFilter.setTextColor(getResources().getColor(R.color.colorGray9));
            }
        }
    }


    /**
     * 显示Snackbar加载信息，短暂显示
     *
     * @param msg 加载信息
     */
    public void showToast(String msg) {
        Snackbar.make(mRecyclerView, msg, Snackbar.LENGTH_SHORT).show();
    }


    /**
     * Posts the change to the layout's message queue so it runs on the UI thread after pending
     * work; this lets initData start the spinner while the view is still being set up.
     */
    private void setRefreshing(final boolean refreshing) {
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    private void showNoData() {
        // Inflated against the list's parent to get its layout params but not attached, because
        // the adapter places the view itself.
        View noDataView = inflater.inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
        mCustomAdapter.setEmptyView(noDataView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_custom_filter:
                initPopupWindow();
                break;
            case R.id.fab_add_custom:
                Intent intent = new Intent(mContext, AddCustomActivity.class);
                // Uses request code 1, like the item click; a result of 200 from AddCustomActivity
                // reloads the list.
                startActivityForResult(intent, 1);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 100 returns an edited customer and its position (0 if missing), passed as a
        // payload to redraw that row; result 200 reloads the list from the first page.
        if (requestCode == 1 && resultCode == 100) {

            int position = data.getIntExtra("position", 0);
            CallGroupItem custom = (CallGroupItem) data.getSerializableExtra("custom");

            mCustomAdapter.notifyItemChanged(position, custom);

        } else if (requestCode == 1 && resultCode == 200) {
            setRefreshing(true);
            onRefresh();
        }
    }


}
