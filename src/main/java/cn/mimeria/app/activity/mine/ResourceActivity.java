/*
 * Shows a paged list of resource entries from the server, filtered by area, trade and sort order
 * picked in bottom dialogs, and sends the loaded entries for import in batches. onResume and every
 * filter choice call onRefresh, which loads the first page and resets currentPage and fromIndex.
 * onLoadMoreRequested then appends page currentPage. Both requests read the same three filter ids,
 * so a new filter only takes effect on the next request. Each tap on the floating button calls
 * importBiz, which posts up to 300 entries starting at fromIndex and marks the entries the server
 * reports as assigned.
 */
package cn.mimeria.app.activity.mine;

import android.app.Dialog;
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
import cn.mimeria.app.adapter.ResourceAdapter;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.DialogCallback;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.ResourceModel;
import cn.mimeria.app.models.StatusModel;
import cn.mimeria.app.utils.Constants;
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

public class ResourceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private final String TAG = ResourceActivity.class.getSimpleName();

    private SuperTextView mTvArea;
    private SuperTextView mTvTrade;
    private SuperTextView mTvOrder;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    private ResourceAdapter mResourceAdapter;
    private BottomDialog mDialogArea, mDialogTrade, mDialogOrder;

    /**
     * Set once the first cached response has been shown. After that, cache hits are ignored, so
     * only network results replace the list for the rest of this activity's life.
     */
    private boolean isInitCache = false;
    /**
     * Reset to 2 only when a refresh returns a non-empty list, and raised only when a load-more
     * returns data. A failed or empty page is therefore asked for again with the same number.
     */
    private int currentPage = 2;    //加载更多 从第二页开始

    /**
     * Position in the adapter data where the next import batch starts. It goes back to 0 on each
     * successful refresh, because the list it points into has been replaced.
     */
    private int fromIndex = 0;      //批量导入开始下标
    /**
     * The Cn fields hold the labels shown on the filter views. The Id fields are sent as query
     * parameters and stay null until the user picks something in the matching dialog.
     */
    private String mAreaCn, mAreaId;
    private String mTradeCn, mTradeId;
    private String mOrderCn, mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.mine_resource));

        mTvArea = findViewById(R.id.tv_filter_area);
        mTvTrade = findViewById(R.id.tv_filter_trade);
        mTvOrder = findViewById(R.id.tv_filter_order);
        mRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recyclerview);

        mTvArea.setOnClickListener(this);
        mTvTrade.setOnClickListener(this);
        mTvOrder.setOnClickListener(this);
        findViewById(R.id.fab).setOnClickListener(this);
    }

    /**
     * The adapter starts with no data. Binding the load-more listener to the RecyclerView makes
     * onLoadMoreRequested fire when scrolling reaches the end of the list.
     */
    private void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mResourceAdapter = new ResourceAdapter(null);
        mResourceAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mRecyclerView.setAdapter(mResourceAdapter);

        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the spinner, then reloads the list with the current filters every time the screen
        // comes back to the foreground.
        setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // FIRST_CACHE_THEN_REQUEST can give a cached copy through onCacheSuccess and then the
        // network result through onSuccess. No page parameter is sent here.
        OkGo.<CommonResponse<List<ResourceModel>>>get(Constants.RESOURCE_LIST)
                .params("district", mAreaId)
                .params("trade", mTradeId)
                .params("order", mOrderId)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<ResourceModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<ResourceModel>>> response) {
                        super.onSuccess(response);
                        fromIndex = 0;
                        List<ResourceModel> list = response.body().data;
                        if (list != null && list.size() > 0) {
                            mResourceAdapter.setNewData(list);
                            // Turns load-more off when the first page does not fill the screen, so
                            // it is not triggered by a list that is too short to scroll.
                            mResourceAdapter.disableLoadMoreIfNotFullPage();
                            currentPage = 2;
                        } else {
                            // A null or empty result clears the list and shows the no-data layout.
                            // The layout is inflated against the RecyclerView's parent for its
                            // layout params but is not attached to it.
                            mResourceAdapter.setNewData(null);
                            View emptyView = getLayoutInflater().inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
                            mResourceAdapter.setEmptyView(emptyView);
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<ResourceModel>>> response) {
                        // The cached response goes through the same onSuccess path only the first
                        // time. Later refreshes let the network response alone update the list.
                        if (!isInitCache) {
                            onSuccess(response);
                            isInitCache = true;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs whether the request succeeded or failed, so the refresh spinner is
                        // always hidden.
                        mResourceAdapter.removeAllFooterView();
                        setRefreshing(false);
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        // Uses the same filters plus the page number. NO_CACHE makes every page come from the
        // network. For example, after a refresh currentPage is 2, so the first load-more asks for
        // p=2 and, if that page has data, the next one asks for p=3.
        OkGo.<CommonResponse<List<ResourceModel>>>get(Constants.RESOURCE_LIST)
                .params("district", mAreaId)
                .params("trade", mTradeId)
                .params("order", mOrderId)
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<ResourceModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<ResourceModel>>> response) {
                        List<ResourceModel> list = response.body().data;
                        if (list != null && list.size() > 0) {
                            mResourceAdapter.loadMoreComplete();
                            currentPage++;
                            mResourceAdapter.addData(list);
                        } else {
                            // An empty page puts the adapter in its end state. currentPage is left
                            // as it is.
                            mResourceAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<ResourceModel>>> response) {
                        // Marks the load as failed so the adapter can retry the same page, and
                        // shows the error text in a Snackbar.
                        mResourceAdapter.loadMoreFail();
                        showToast(response.getException().getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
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
            default:
                break;
        }
    }

    /**
     * Sends the next batch of at most 300 loaded entries. For example, with 750 entries loaded,
     * taps send indexes 0–299, 300–599 and 600–749. A fourth tap finds fromIndex 750 >= size and
     * only shows a toast.
     */
    private void importBiz() {
        if (mResourceAdapter != null) {
            final List<ResourceModel> list = mResourceAdapter.getData();
            if (fromIndex >= list.size()) {
                ToastUtils.showShort(this, "暂无可导入的企业数据");
            } else {
                final List<String> importList = new ArrayList<>();
                final int toIndex = fromIndex + 300 > list.size() ? list.size() : fromIndex + 300;
                for (int i = fromIndex; i < toIndex; i++) {
                    // Each item is sent as "position-id", and the whole list goes to the server as
                    // one JSON array string in the "ids" parameter.
                    importList.add(i + "-" + list.get(i).getId());
                }
                OkGo.<CommonResponse<List<StatusModel>>>post(Constants.RESOURCE_SAVE)
                        .params("ids", new Gson().toJson(importList))
                        .execute(new DialogCallback<CommonResponse<List<StatusModel>>>(this) {
                            @Override
                            public void onSuccess(Response<CommonResponse<List<StatusModel>>> response) {
                                super.onSuccess(response);
                                // Codes -4 and -5 show a dialog with the server message and leave
                                // fromIndex unchanged, so the next tap sends the same batch again.
                                if (response.body().code == -4) {
                                    showImportDialog("导入失败", response.body().msg);
                                } else if (response.body().code == -5) {
                                    showImportDialog("导入受限", response.body().msg);
                                } else {
                                    // Any other code moves the batch start forward before the
                                    // statuses are applied.
                                    fromIndex = toIndex;
                                    for (StatusModel statusModel : response.body().data) {
                                        if (statusModel.getStatus() == 1) {
                                            // The id returned in each status is used as a position
                                            // in the adapter data, not as an entry id. The entry
                                            // at that position is marked assigned and its row is
                                            // redrawn.
                                            ResourceModel resourceModel = mResourceAdapter.getData().get(statusModel.getId());
                                            resourceModel.setIs_assign(1);
                                            mResourceAdapter.getData().set(statusModel.getId(), resourceModel);
                                            mResourceAdapter.notifyItemChanged(statusModel.getId(), resourceModel);
                                        }
                                    }
                                    showImportDialog("导入成功", response.body().msg);
                                }
                            }

                            @Override
                            public void onError(Response<CommonResponse<List<StatusModel>>> response) {
                                // A network error also moves fromIndex forward, so the next tap
                                // sends the following batch rather than this one.
                                fromIndex = toIndex;
                                showImportDialog("导入失败", response.getException().getMessage());
                            }
                        });
            }
        }
    }

    /**
     * The listener only dismisses the dialog. The dialog starts no other action.
     */
    private void showImportDialog(String title, String content) {
        new DialogCommon(this, new DialogCommon.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        }).setTitle(title)
                .setContent(content)
                .setContentGravity(Gravity.CENTER_HORIZONTAL)
                .setPositiveButton("确定")
                .setNegativeButton("关闭")
                .show();
    }

    /**
     * 选择地区对话框
     */
    private void showAreaDialog() {
        // Each dialog is built once and then reused, so later opens show the choice made earlier.
        if (mDialogArea != null) {
            mDialogArea.show();
            return;
        }

        mDialogArea = new BottomDialog(this, 1);
        mDialogArea.setTitle("所在地区");
        mDialogArea.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(ItemBean province, ItemBean city, ItemBean county, ItemBean street) {
                mAreaCn = "所在地区";
                // The label is the name of the deepest level chosen with a non-zero id. If the
                // province id is 0, the placeholder label stays.
                if (province.i != 0) {
                    if (city == null || city.i == 0) {
                        mAreaCn = province.n;
                    } else if (county == null || county.i == 0) {
                        mAreaCn = city.n;
                    } else {
                        mAreaCn = county.n;
                    }
                }
                // Builds "province.city.county" from the chosen ids, using "0" for a missing
                // level. For example, a province with i 11 and no city gives "11.0.0".
                mAreaId = (province == null ? "0" : province.i) + "." + (city == null ? "0" : city.i) + "." + (county == null ? "0" : county.i);
                mTvArea.setCenterString(mAreaCn);
                // Must run after setCenterString, because updateFilter reads the label just set to
                // pick the text color.
                updateFilter();
                closeDialog(mDialogArea);
                // Reloads the list from the first page with the new area filter.
                onRefresh();
            }
        });

        // Closing the dialog without a choice also dismisses it, and the filters stay as they
        // were.
        mDialogArea.setDialogDismissListener(new OnDialogCloseListener() {
            @Override
            public void dialogClose() {
                closeDialog(mDialogArea);
            }
        });
        mDialogArea.setTextSize(14);
        mDialogArea.setIndicatorBackgroundColor(R.color.colorGreen);
        mDialogArea.setTextSelectedColor(android.R.color.black);
        mDialogArea.setTextUnSelectedColor(R.color.colorGreen);
        mDialogArea.show();
    }

    /**
     * 选择行业对话框
     */
    private void showTradeDialog() {
        if (mDialogTrade != null) {
            mDialogTrade.show();
            return;
        }

        mDialogTrade = new BottomDialog(this, 2);
        mDialogTrade.setTitle("所属行业");
        mDialogTrade.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(ItemBean province, ItemBean city, ItemBean county, ItemBean street) {
                mTradeCn = "所属行业";
                // Shows the city name when a city with a non-zero id is chosen, otherwise the
                // province name. The id has the form "province.city".
                if (province.i != 0) {
                    if (city != null && city.i != 0) {
                        mTradeCn = city.n;
                    } else {
                        mTradeCn = province.n;
                    }
                }
                mTradeId = (province == null ? "0" : province.i) + "." + (city == null ? "0" : city.i);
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

    /**
     * 选择排序对话框
     */
    private void showOrderDialog() {
        if (mDialogOrder != null) {
            mDialogOrder.show();
            return;
        }

        // Two fixed sort options with ids 1 and 2, handed to the dialog as a single level of data.
        List<ItemBean> list = new ArrayList<>();
        list.add(new ItemBean(1, "注册时间倒序", 0));
        list.add(new ItemBean(2, "注册时间正序", 0));

        DataBean dataBean = new DataBean();
        dataBean.setLevel1(list);

        mDialogOrder = new BottomDialog(this, dataBean);
        mDialogOrder.setTitle("排序方式");
        mDialogOrder.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(ItemBean province, ItemBean city, ItemBean county, ItemBean street) {
                mOrderCn = "排序方式";
                if (province.i != 0) {
                    mOrderCn = province.n;
                }
                // The sort id sent to the server is the chosen item's id as text.
                mOrderId = (province == null ? "0" : province.i) + "";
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

    /**
     * 更新筛选器标题颜色
     */
    private void updateFilter() {
        // Each filter label is gray while it still shows its placeholder text and orange once a
        // real choice is shown. So picking an item with id 0 turns the label back to gray.
        if ("所在地区".equals(mTvArea.getCenterString())) {
            mTvArea.setCenterTextColor(getResources().getColor(R.color.colorGray9));
        } else {
            mTvArea.setCenterTextColor(getResources().getColor(R.color.colorOrange2));
        }
        if ("所属行业".equals(mTvTrade.getCenterString())) {
            mTvTrade.setCenterTextColor(getResources().getColor(R.color.colorGray9));
        } else {
            mTvTrade.setCenterTextColor(getResources().getColor(R.color.colorOrange2));
        }
        if ("排序方式".equals(mTvOrder.getCenterString())) {
            mTvOrder.setCenterTextColor(getResources().getColor(R.color.colorGray9));
        } else {
            mTvOrder.setCenterTextColor(getResources().getColor(R.color.colorOrange2));
        }
    }

    /**
     * 关闭对话框
     */
    private void closeDialog(BottomDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Shows the text as a short Snackbar attached to the list, not as a toast.
     */
    public void showToast(String text) {
        Snackbar.make(mRecyclerView, text, Snackbar.LENGTH_SHORT).show();
    }

    public void setRefreshing(final boolean refreshing) {
        // Posting the change to the layout's queue lets this be called from onResume and from
        // network callbacks, and the spinner state is applied on the UI thread.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }
}
