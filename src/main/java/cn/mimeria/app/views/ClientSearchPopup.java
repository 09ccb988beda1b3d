/*
 * Shows a drop-down client search. Every edit of the keyword box calls onRefresh, which requests
 * the client list for that keyword and replaces the adapter data, while reaching the list end
 * calls onLoadMoreRequested for the following pages. currentPage and mKeywords are shared by both
 * requests, so a refresh resets paging and paging uses the latest keyword. Tapping a result
 * dismisses the popup and opens ClientActivity with the chosen item. Back key presses are tracked
 * as a down/up pair and dismiss the popup only when the popup settings allow it.
 */
package cn.mimeria.app.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.client.ClientActivity;
import cn.mimeria.app.adapter.ClientSearchAdapter;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.impl.PartShadowPopupView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.List;

public class ClientSearchPopup extends PartShadowPopupView implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private TextView mTvTitle;
    private ClearEditText mClearEditText;
    private String mKeywords;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    protected BaseQuickAdapter mAdapter;
    /**
     * Next page number for load-more. The refresh request sends no page, so paging starts at 2 and
     * is reset to 2 after each non-empty refresh.
     */
    protected int currentPage = 2;
    protected String mUrl;
    private Context context;

    public ClientSearchPopup(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText(StringUtils.getString(R.string.title_search_client));
        mClearEditText = findViewById(R.id.edit_keywords);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke sends a request, and stale answers are filtered in onRefresh
                // rather than here.
                mKeywords = s.toString();
                onRefresh();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mUrl = Constants.CLIENT_LIST;
        mRecyclerView = findViewById(R.id.recyclerView);
        mRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts empty, and data arrives only through onRefresh and onLoadMoreRequested.
        mAdapter = new ClientSearchAdapter(null);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List datas = adapter.getData();
                Intent intent = new Intent(context, ClientActivity.class);
                // The tapped item is passed as a Serializable extra under "custom", and the
                // activity starts only after the dismiss animation ends.
                intent.putExtra("custom", (Serializable) datas.get(position));
                dismissWith(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                });
            }
        });
        // Load-more is bound to the RecyclerView so the adapter calls onLoadMoreRequested when the
        // list end is reached.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);
    }


    @Override
    public void onRefresh() {
        // Captures the keyword at request time so the response can be compared with the current
        // one. Typing "ab" fires requests for "a" and "ab", and if the "a" answer arrives last it
        // no longer matches and is dropped.
        final String keywords = mKeywords;
        OkGo.<CommonResponse<List<CallGroupItem>>>get(mUrl)
                .params("keywords", mKeywords)
                .execute(new JsonCallback<CommonResponse<List<CallGroupItem>>>(context) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                        super.onSuccess(response);
                        if (!StringUtils.equals(keywords, mKeywords)) return; // 已有更新的关键词，丢弃旧的结果
                        List<CallGroupItem> datas = response.body().data;
                        if (datas != null && datas.size() > 0) {
                            mAdapter.setNewData(datas);
                            // Turns off load-more when the first page does not fill the list, so
                            // no page-2 request follows a short result.
                            mAdapter.disableLoadMoreIfNotFullPage();
                            currentPage = 2;
                        } else {
                            // No results clears the list and shows the no-data layout with an
                            // empty prompt.
                            mAdapter.setNewData(null);
                            View emptyView = LayoutInflater.from(context).inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
                            final TextView tvPrompt = emptyView.findViewById(R.id.tv_no_data);
                            tvPrompt.setText("");
                            mAdapter.setEmptyView(emptyView);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // onFinish also runs for dropped stale responses and for failures, so the
                        // spinner stops whatever the outcome.
                        mAdapter.removeAllFooterView();
                        setRefreshing(false);
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        // Sends the latest keyword with page p and bypasses the cache. Unlike refresh, it has no
        // stale-keyword check.
        OkGo.<CommonResponse<List<CallGroupItem>>>get(mUrl)
                .params("keywords", mKeywords)
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<CallGroupItem>>>(context) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                        List<CallGroupItem> datas = response.body().data;
                        if (datas != null && datas.size() > 0) {
                            mAdapter.loadMoreComplete();
                            // The page counter advances only on a non-empty page, so a failed
                            // request retries the same page.
                            currentPage += 1;
                            mAdapter.addData(datas);
                        } else {
                            // An empty page marks the end and stops further load-more calls.
                            mAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<CallGroupItem>>> response) {
                        mAdapter.loadMoreFail();
                        Snackbar.make(mRecyclerView, response.getException().getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                });
    }

    protected void setRefreshing(final boolean refreshing) {
        // Posting defers the change to the view's message queue, so it runs on the UI thread after
        // pending work.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.activity_select_client;
    }


    /**
     * The down press starts tracking. A tracked, uncanceled up press calls dismissOrHideSoftInput
     * when isDismissOnBackPressed is set and no xPopupCallback consumes the press through
     * onBackPressed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Without a dispatcher state the press cannot be tracked, so default handling applies.
            if (getKeyDispatcherState() == null) {
                return super.dispatchKeyEvent(event);
            }

            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null) {
                    state.startTracking(event, this);
                }
                // Returning true consumes the down press even when tracking could not start.
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null && state.isTracking(event) && !event.isCanceled()) {
                    if (popupInfo.isDismissOnBackPressed) {
                        if (popupInfo.xPopupCallback != null) {
                            if (!popupInfo.xPopupCallback.onBackPressed()) {
                                state.reset();
                                dismissOrHideSoftInput();
                            }
                        } else {
                            state.reset();
                            dismissOrHideSoftInput();
                        }
                    }
                    // A tracked up press is consumed even when dismissal is disabled.
                    return true;
                }
            }

            return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
