/*
 * Shows a paged, filterable list of businesses from the server and lets the user import them in
 * batches. Three bottom-sheet pickers set the district, trade and order filter strings. Each
 * selection restyles its header label through updateFilter and calls onRefresh, which reloads the
 * first page. onLoadMoreRequested appends later pages, counted by currentPage, using the same
 * filters. The floating button sends the next batch of up to 300 listed entries, starting at
 * fromIndex, to the save endpoint and marks rows the reply reports as imported; a successful
 * refresh resets fromIndex to 0, so importing restarts from the top.
 */
package cn.mimeria.app.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.BusinessAdapter;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.DialogCallback;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.BusinessModel;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.StatusModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.DialogCommon;

import com.allen.library.SuperTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.smarttop.addr.bean.DataBean;
import com.smarttop.addr.bean.ItemBean;
import com.smarttop.addr.interfaces.OnAddressSelectedListener;
import com.smarttop.addr.interfaces.OnDialogCloseListener;
import com.smarttop.addr.widget.BottomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * BusinessActivity 企业列表
 *
 * @Package cn.mimeria.app.activity.mine
 */

public class BusinessActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    /**
     * Tag passed to Log in onRefresh and onLoadMoreRequested.
     */
    private final String TAG = "BusinessActivity";

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private SuperTextView mTvArea;
    private SuperTextView mTvTrade;
    private SuperTextView mTvOrder;
    private BusinessAdapter mBusinessAdapter;

    /**
     * Set once the first cached response has been shown; after that, cached responses from later
     * refreshes are ignored and only network results change the list.
     */
    private boolean isInitCache = false;
    /**
     * Next page number for load-more requests. It starts at 2 because onRefresh fetches the first
     * page without a page parameter, and every non-empty refresh sets it back to 2.
     */
    private int currentPage = 2;
    /**
     * Adapter index where the next import batch starts; importBiz advances it and each successful
     * refresh resets it to 0.
     */
    private int fromIndex = 0;


    /**
     * Starts this screen from any Context with no extras.
     */
    public static void runActivity(Context context) {
        Intent intent = new Intent(context, BusinessActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        initView();
        // initData uses the views that initView looks up, so initView must run first.
        initData();
    }


    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.mine_company));
        mTvArea = findViewById(R.id.tv_filter_area);
        mTvTrade = findViewById(R.id.tv_filter_trade);
        mTvOrder = findViewById(R.id.tv_filter_order);
        mRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mTvArea.setOnClickListener(this);
        mTvTrade.setOnClickListener(this);
        mTvOrder.setOnClickListener(this);
        findViewById(R.id.fab).setOnClickListener(this);
    }


    private void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data; onRefresh fills it from onResume.
        mBusinessAdapter = new BusinessAdapter(null, null);
        mBusinessAdapter.setOnLoadMoreListener(this);
        mRecyclerView.setAdapter(mBusinessAdapter);

        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on first creation, so returning from another screen
        // reloads the list with the current filters and shows the spinner meanwhile.
        setRefreshing(true);
        this.onRefresh();
    }


    @Override
    public void onRefresh() {
        Log.i(TAG, "onRefresh");
        // Requests the first page with the three filter strings; a filter never picked is still
        // null. FIRST_CACHE_THEN_REQUEST delivers a cached copy through onCacheSuccess first, then
        // the network result through onSuccess.
        OkGo.<CommonResponse<List<BusinessModel>>>get(Constants.HOST + "/api/business/getlist/")
                .params("district", mAreaId)
                .params("trade", mTradeId)
                .params("order", mOrderId)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<BusinessModel>>>(this) {


                    @Override
                    public void onSuccess(Response<CommonResponse<List<BusinessModel>>> response) {
                        super.onSuccess(response);
                        // A new first page replaces the list, so import positions start over.
                        fromIndex = 0;
                        List<BusinessModel> data = response.body().data;
                        if (null != data && data.size() > 0) {
                            mBusinessAdapter.setNewData(data);
                            currentPage = 2;
                        } else {
                            // No results: clear the list and use the no-data layout as the empty
                            // view.
                            mBusinessAdapter.setNewData(null);
                            View view = getLayoutInflater().inflate(R.layout.include_no_data,
                                    (ViewGroup) mRecyclerView.getParent(), false);
                            mBusinessAdapter.setEmptyView(view);
                        }

                    }


                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<BusinessModel>>> response) {
                        // Only the first cache hit in this activity's lifetime is shown, so the
                        // list fills quickly on opening; the network reply that follows still
                        // overwrites it.
                        if (!isInitCache) {
                            onSuccess(response);
                            isInitCache = true;
                        }
                    }


                    @Override
                    public void onFinish() {
                        // onFinish runs after success or error, so the spinner is cleared either
                        // way.
                        mBusinessAdapter.removeAllFooterView();
                        setRefreshing(false);
                    }
                });
    }


    @Override
    public void onLoadMoreRequested() {
        Log.i(TAG, "onLoadMoreRequested");
        // Same filters as onRefresh plus the page number p; NO_CACHE so appended pages always come
        // from the network.
        OkGo.<CommonResponse<List<BusinessModel>>>get(Constants.HOST + "/api/business/getlist/")
                .params("district", mAreaId)
                .params("trade", mTradeId)
                .params("order", mOrderId)
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<BusinessModel>>>(this) {


                    @Override
                    public void onSuccess(Response<CommonResponse<List<BusinessModel>>> response) {

                        List<BusinessModel> data = response.body().data;

                        // A non-empty page ends the loading footer, moves currentPage on by one
                        // and appends; an empty page calls loadMoreEnd so the adapter stops asking
                        // for more.
                        if (null != data && data.size() > 0) {
                            mBusinessAdapter.loadMoreComplete();
                            currentPage++;
                            mBusinessAdapter.addData(data);
                        } else {
                            mBusinessAdapter.loadMoreEnd();
                        }
                    }


                    @Override
                    public void onError(Response<CommonResponse<List<BusinessModel>>> response) {
                        // currentPage is not advanced here, so the next load-more request asks for
                        // the same page again.
                        mBusinessAdapter.loadMoreFail();
                        showToast(response.getException().getMessage());
                    }
                });
    }


    @Override
    public void onClick(View view) {
        // Routes clicks on the three filter headers and the floating button; other ids are
        // ignored.
        switch (view.getId()) {
            case R.id.tv_filter_area:
                showAreaDialog();
                break;
            case R.id.tv_filter_trade:
                showTradeDialog();
                break;
            case R.id.tv_filter_order:
                showOrderDialog();
                break;
            case R.id.fab:
                importBiz();
                break;
        }
    }


    /**
     * 导入企业
     */
    private void importBiz() {

        if (null != mBusinessAdapter) {

            List<BusinessModel> list = mBusinessAdapter.getData();
            // The batch covers [fromIndex, toIndex) with at most 300 entries. For example, 650
            // rows give batches 0–300, 300–600 and 600–650; a fourth press finds fromIndex equal
            // to the size and shows the no-data toast.
            if (fromIndex < list.size()) {
                final List<String> ids = new ArrayList<>();
                int toIndex;
                if ((fromIndex + 300) > list.size()) {
                    toIndex = list.size();
                } else {
                    toIndex = fromIndex + 300;
                }
                for (int i = fromIndex; i < toIndex; i++) {
                    // Each entry is "index-id", pairing the row's list position with its business
                    // id; for example, the sixth row with id 1234 becomes "5-1234".
                    ids.add(i + "-" + list.get(i).getId());
                }

                // Copied into a final local so the callback can use it after the loop.
                final int finalToIndex = toIndex;
                OkGo.<CommonResponse<List<StatusModel>>>post(Constants.HOST + "/api/business/save_business/")
                        .params("ids", new Gson().toJson(ids))
                        .execute(new DialogCallback<CommonResponse<List<StatusModel>>>(this) {


                            @Override
                            public void onSuccess(Response<CommonResponse<List<StatusModel>>> response) {
                                super.onSuccess(response);
                                // For codes -4 and -5 the server message is shown and fromIndex
                                // stays put, so the next press sends the same batch again.
                                if (response.body().code == -4) {
                                    showImportDialog("导入失败", response.body().msg);
                                } else if (response.body().code == -5) {
                                    showImportDialog("导入受限", response.body().msg);
                                } else {
                                    // Any other code counts as accepted and moves the start of the
                                    // next batch past this one.
                                    fromIndex = finalToIndex;
                                    List<StatusModel> models = response.body().data;
                                    for (StatusModel model : models) {
                                        if (model.getStatus() == 1) {//导入成功
                                            // Each status id is used directly as a position in the
                                            // adapter's data, matching the index prefix sent
                                            // above. Status 1 marks that row as assigned and
                                            // redraws it with the business as the change payload.
                                            BusinessModel business = mBusinessAdapter.getData().get(model.getId());
                                            business.setIs_assign(1);
                                            mBusinessAdapter.getData().set(model.getId(), business);
                                            mBusinessAdapter.notifyItemChanged(model.getId(), business);
                                        }
                                    }
                                    showImportDialog("导入成功", response.body().msg);
                                }
                            }


                            @Override
                            public void onError(Response<CommonResponse<List<StatusModel>>> response) {
                                // A request error also advances fromIndex, so the next press moves
                                // on to the following batch.
                                fromIndex = finalToIndex;
                                showImportDialog("导入失败", response.getException().getMessage());
                            }
                        });
            } else {
                ToastUtils.showShort(this, "暂无可导入的企业数据");
            }

        }
    }


    /**
     * Shows an import result with the given title and message; the listener passed here only
     * dismisses the dialog.
     */
    private void showImportDialog(String title, String content) {
        DialogCommon dialog = new DialogCommon(this, new DialogCommon.OnClickListener() {


            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.setTitle(title)
                .setContent(content)
                .setContentGravity(Gravity.CENTER_HORIZONTAL)
                .setPositiveButton("确定")
                .setNegativeButton("关闭")
                .show();
    }


    /**
     * Created on first use and then reused, so the picker keeps its last selection between
     * openings.
     */
    private BottomDialog mDialogArea;

    /**
     * District filter sent as "district", in the form "province.city.county" with 0 for missing
     * levels; for example, a province with id 11 and nothing deeper gives "11.0.0".
     */
    private String mAreaId;
    private String mAreaCn;

    private void showAreaDialog() {

        if (null != mDialogArea) {
            mDialogArea.show();
        } else {
            mDialogArea = new BottomDialog(this, 1);
            mDialogArea.setTitle("所在地区");
            mDialogArea.setOnAddressSelectedListener(new OnAddressSelectedListener() {


                @Override
                public void onAddressSelected(ItemBean province, ItemBean city, ItemBean county, ItemBean street) {
                    // The label falls back to the placeholder when the province id is 0. Otherwise
                    // it shows the deepest level with a non-zero id; for example, a chosen
                    // province and city with county id 0 shows the city name.
                    mAreaCn = "所在地区";
                    if (province.i != 0) {
                        if (null == city || city.i == 0) {
                            mAreaCn = province.n;
                        } else if (null == county || county.i == 0) {
                            mAreaCn = city.n;
                        } else {
                            mAreaCn = county.n;
                        }
                    }
                    mAreaId = (null == province ? "0" : province.i)
                            + "."
                            + (null == city ? "0" : city.i)
                            + "."
                            + (null == county ? "0" : county.i);
                    // The label must be set before updateFilter, which compares it with the
                    // placeholder text to pick the colour and arrow.
                    mTvArea.setCenterString(mAreaCn);
                    updateFilter();
                    closeDialog(mDialogArea);
                    // Reloads page one with the new filter; onRefresh also resets currentPage and
                    // fromIndex on success.
                    onRefresh();
                }
            });
            mDialogArea.setDialogDismissListener(new OnDialogCloseListener() {
                @Override
                public void dialogClose() {
                    // Closing the sheet by other means also goes through closeDialog.
                    closeDialog(mDialogArea);
                }
            });
            mDialogArea.setTextSize(14);
            mDialogArea.setIndicatorBackgroundColor(R.color.colorGreen);
            mDialogArea.setTextSelectedColor(android.R.color.black);
            mDialogArea.setTextUnSelectedColor(R.color.colorGreen);
            mDialogArea.show();
        }
    }


    private BottomDialog mDialogTrade;

    /**
     * Trade filter sent as "trade", in the form "level1.level2" with 0 for a missing level.
     */
    private String mTradeId;
    private String mTradeCn;

    private void showTradeDialog() {

        if (null != mDialogTrade) {
            mDialogTrade.show();
        } else {
            mDialogTrade = new BottomDialog(this, 2);
            mDialogTrade.setTitle("所属行业");
            mDialogTrade.setOnAddressSelectedListener(new OnAddressSelectedListener() {


                @Override
                public void onAddressSelected(ItemBean province, ItemBean city, ItemBean county, ItemBean street) {
                    mTradeCn = "所属行业";
                    // Shows the second-level name when one with a non-zero id was chosen,
                    // otherwise the first-level name, or the placeholder when the first-level id
                    // is 0.
                    if (province.i != 0) {
                        if (null != city && city.i != 0) {
                            mTradeCn = city.n;
                        } else {
                            mTradeCn = province.n;
                        }
                    }
                    mTradeId = (null == province ? "0" : province.i)
                            + "."
                            + (null == city ? "0" : city.i);
                    mTvTrade.setCenterString(mTradeCn);
                    updateFilter();
                    closeDialog(mDialogTrade);
                    onRefresh();
                }
            });
            mDialogTrade.setDialogDismissListener(new OnDialogCloseListener() {
                @Override
                public void dialogClose() {
                    closeDialog(mDialogTrade);
                }
            });
            mDialogTrade.setTextSize(14);
            mDialogTrade.setIndicatorBackgroundColor(R.color.colorGreen);
            mDialogTrade.setTextSelectedColor(android.R.color.black);
            mDialogTrade.setTextUnSelectedColor(R.color.colorGreen);
            mDialogTrade.show();
        }
    }


    private BottomDialog mDialogOrder;

    /**
     * Sort filter sent as "order": "1" or "2" from the two local options, or "0" when no item is
     * given.
     */
    private String mOrderId;
    private String mOrderCn;

    private void showOrderDialog() {

        if (null != mDialogOrder) {
            mDialogOrder.show();
        } else {
            // The sort options are built locally as a single level, unlike the area and trade
            // pickers, which are created from a mode number.
            List<ItemBean> order_list = new ArrayList<>();
            order_list.add(new ItemBean(1, "注册时间倒序", 0));
            order_list.add(new ItemBean(2, "注册时间正序", 0));
            DataBean order = new DataBean();
            order.setLevel1(order_list);

            mDialogOrder = new BottomDialog(this, order);
            mDialogOrder.setTitle("排序方式");
            mDialogOrder.setOnAddressSelectedListener(new OnAddressSelectedListener() {


                @Override
                public void onAddressSelected(ItemBean province, ItemBean city, ItemBean county, ItemBean street) {
                    mOrderCn = "排序方式";
                    if (province.i != 0) {
                        mOrderCn = province.n;
                    }
                    // Only the first level is used; the city, county and street arguments are
                    // ignored.
                    mOrderId = null == province ? "0" : String.valueOf(province.i);
                    mTvOrder.setCenterString(mOrderCn);
                    updateFilter();
                    closeDialog(mDialogOrder);
                    onRefresh();
                }
            });
            mDialogOrder.setDialogDismissListener(new OnDialogCloseListener() {
                @Override
                public void dialogClose() {
                    closeDialog(mDialogOrder);
                }
            });
            mDialogOrder.setTextSize(14);
            mDialogOrder.setIndicatorBackgroundColor(R.color.colorGreen);
            mDialogOrder.setTextSelectedColor(android.R.color.black);
            mDialogOrder.setTextUnSelectedColor(R.color.colorGreen);
            mDialogOrder.show();
        }
    }


    /**
     * Each header shows grey text with the plain arrow while its text equals its placeholder, and
     * orange text with the other arrow once a value has been chosen. All three are restyled on
     * every call, whichever filter changed.
     */
    private void updateFilter() {
        if ("所在地区".equals(mTvArea.getCenterString())) {
            mTvArea.setCenterTextColor(getResources().getColor(R.color.colorGray9));
            mTvArea.setCenterTvDrawableRight(getResources().getDrawable(R.mipmap.ico_arrow_down));
        } else {
            mTvArea.setCenterTextColor(getResources().getColor(R.color.colorOrange2));
            mTvArea.setCenterTvDrawableRight(getResources().getDrawable(R.mipmap.ico_arrow_down_s));
        }

        if ("所属行业".equals(mTvTrade.getCenterString())) {
            mTvTrade.setCenterTextColor(getResources().getColor(R.color.colorGray9));
            mTvTrade.setCenterTvDrawableRight(getResources().getDrawable(R.mipmap.ico_arrow_down));
        } else {
            mTvTrade.setCenterTextColor(getResources().getColor(R.color.colorOrange2));
            mTvTrade.setCenterTvDrawableRight(getResources().getDrawable(R.mipmap.ico_arrow_down_s));
        }

        if ("排序方式".equals(mTvOrder.getCenterString())) {
            mTvOrder.setCenterTextColor(getResources().getColor(R.color.colorGray9));
            mTvOrder.setCenterTvDrawableRight(getResources().getDrawable(R.mipmap.ico_arrow_down));
        } else {
            mTvOrder.setCenterTextColor(getResources().getColor(R.color.colorOrange2));
            mTvOrder.setCenterTvDrawableRight(getResources().getDrawable(R.mipmap.ico_arrow_down_s));
        }
    }


    /**
     * Dismisses the given picker; a null dialog is skipped.
     */
    private void closeDialog(BottomDialog bottomDialog) {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }


    /**
     * Snackbar anchored to the list; used to report load-more errors.
     */
    public void showToast(String text) {
        Snackbar.make(mRecyclerView, text, Snackbar.LENGTH_SHORT).show();
    }


    /**
     * 设置下拉刷新
     */
    public void setRefreshing(final boolean refreshing) {

        // Posting runs the change from the layout's message queue, so onResume can request the
        // spinner before the layout has been drawn.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }
}
