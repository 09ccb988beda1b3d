/*
 * Shows a paged, filterable, sortable list of client records (CallGroupItem) fetched from
 * Constants.CLIENT_LIST, with row actions for calling, adding an order, adding a log entry and
 * releasing a client. initData wires the adapter and popups, then runs the first refresh.
 * onRefresh replaces the list with the first page, and onLoadMoreRequested appends later pages
 * counted by currentPage. Both requests build their query through getFilterParams, so mSort and
 * mFilterPopup's selections decide what every fetch returns. Results from ClientActivity and
 * AddClientActivity come back to onActivityResult under request code 1 and are told apart by
 * result code.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.client.AddClientActivity;
import cn.mimeria.app.activity.client.ClientActivity;
import cn.mimeria.app.activity.order.AddOrderActivity;
import cn.mimeria.app.adapter.ClientAdapter;
import cn.mimeria.app.base.PermissionFragment;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.ActionCodeModel;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.ClientAddLogPopup;
import cn.mimeria.app.views.ClientFilterPopup;
import cn.mimeria.app.views.ClientSearchPopup;
import cn.mimeria.app.views.CustomTopListPopup;
import cn.mimeria.app.views.DialogCommon;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientFragment extends PermissionFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private ClientAdapter mCustomAdapter;
    /**
     * Page number the next load-more request sends as "p". It starts at 2 because onRefresh
     * fetches the first page without "p", and every non-empty refresh resets it to 2. Example:
     * after a refresh, load-more sends p=2, and on a non-empty reply currentPage becomes 3.
     */
    private int currentPage = 2;
    private ClientFilterPopup mFilterPopup;
    private CustomTopListPopup mSortPopup;
    /**
     * Value sent as "sort"; it is always one of the keys in showSortPopup. The default "status"
     * matches that popup's initially checked position 0.
     */
    private String mSort = "status";
    private TextView mTvFilter;
    private TextView mTvSort;
    private View mLine;
    private LinearLayout mLlFilterBar;
    private LinearLayout mLlAction;
    private TextView mTvTitle;
    /**
     * Permission flags loaded from Constants.ACTIONCODE. This stays null until
     * CheckClickPermission's reply arrives, and onClick treats null as no permission to add
     * clients.
     */
    private ActionCodeModel actionCodeModel;

    public static ClientFragment newInstance() {
        return new ClientFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_client, container, false);
        mLine = view.findViewById(R.id.view_line);
        mTvTitle = view.findViewById(R.id.tv_activity_title);
        // Falls back to the tab_client string when getTitle() is null or empty.
        mTvTitle.setText(TextUtils.isEmpty(getTitle()) ? getString(R.string.tab_client) : getTitle());
        mLlAction = view.findViewById(R.id.ll_action);
        mLlAction.setVisibility(View.VISIBLE);
        mLlAction.setOnClickListener(this);
        mLlFilterBar = view.findViewById(R.id.ll_filter_bar);
        mTvFilter = view.findViewById(R.id.tv_filter);
        mTvSort = view.findViewById(R.id.tv_sort);
        mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        view.findViewById(R.id.ll_search_key).setOnClickListener(this);
        view.findViewById(R.id.ll_filter).setOnClickListener(this);
        view.findViewById(R.id.ll_sort).setOnClickListener(this);
        return view;
    }

    @Override
    protected void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with no rows; data arrives through setNewData in onRefresh.
        mCustomAdapter = new ClientAdapter(null);
        mCustomAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.i(TAG, "onItemClick: " + position);
                List<Object> data = adapter.getData();
                Intent intent = new Intent(mContext, ClientActivity.class);
                // Sends the row and its position so ClientActivity can return them with result
                // code 100 or 300, letting onActivityResult update or remove the same row. The
                // cast requires row objects to be Serializable.
                intent.putExtra("custom", ((Serializable) (data.get(position))));
                intent.putExtra("position", position);
                startActivityForResult(intent, 1);
            }
        });
        mCustomAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<Object> data = adapter.getData();
                // Guards the cast and index below, so an empty list produces no action.
                if (data != null && data.size() > 0) {
                    CallGroupItem item = (CallGroupItem) data.get(position);
                    if (item != null) {
                        switch (view.getId()) {
                            case R.id.ll_call:
                                // Sets the inherited field number first, because callNumber takes
                                // no argument.
                                number = item.getNumber();
                                callNumber();
                                break;
                            case R.id.ll_order:
                                AddOrderActivity.runActivity(mContext, item);
                                break;
                            case R.id.ll_log:
                                new XPopup.Builder(mContext).autoOpenSoftInput(true).asCustom(new ClientAddLogPopup(mContext, item, new ClientAddLogPopup.CallBackNotifyChanged() {
                                    @Override
                                    public void notifyDataChanged(CallGroupItem item) {
                                        // Refreshes only this row and passes the updated item as
                                        // the change payload, so the rest of the list is not
                                        // rebound.
                                        mCustomAdapter.notifyItemChanged(position, item);
                                    }
                                })).show();
                                break;
                        }
                    }
                }
            }
        });
        mCustomAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The confirmation text uses the client's name and falls back to the phone number
                // when the name is null or empty.
                String name = mCustomAdapter.getData().get(position).getName();
                if (TextUtils.isEmpty(name)) {
                    name = mCustomAdapter.getData().get(position).getNumber();
                }
                // Copied into a local that is never reassigned so the anonymous listener below can
                // capture it; name itself is reassigned above.
                String customName = name;
                new DialogCommon(mContext, new DialogCommon.OnClickListener() {

                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        // The release request is sent only after the user confirms, using the
                        // position captured at the time of the long press.
                        recover(position);
                    }
                })
                        .setTitle("释放客户")
                        .setContent("您确认要释放 " + customName + " 吗？")
                        .setContentGravity(Gravity.CENTER_HORIZONTAL)
                        .show();
                // Returning true consumes the long press so it does not also fire the item click.
                return true;
            }
        });
        // When scrolling reaches the end, the adapter calls onLoadMoreRequested on this fragment.
        mCustomAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mRecyclerView.setAdapter(mCustomAdapter);

        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);

        // This must run before the first onRefresh so getFilterParams already sees the filter
        // popup, including any preset taken from the fragment arguments.
        initFilterPopup();
        setRefreshing(true);
        onRefresh();
        CheckClickPermission();
    }

    @Override
    public void onRefresh() {
        // Sends no "p" parameter, so the reply is the first page.
        OkGo.<CommonResponse<List<CallGroupItem>>>get(Constants.CLIENT_LIST)
                .params(getFilterParams())
                .execute(new JsonCallback<CommonResponse<List<CallGroupItem>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                        super.onSuccess(response);
                        List<CallGroupItem> data = response.body().data;
                        if (data != null && data.size() > 0) {
                            mCustomAdapter.setNewData(data);
                            // Turns load-more off when the first page does not fill the screen, so
                            // a short list never triggers a page-2 request.
                            mCustomAdapter.disableLoadMoreIfNotFullPage();
                            currentPage = 2;
                        } else {
                            // A null or empty reply clears the old rows and shows the no-data view
                            // instead of leaving stale data.
                            mCustomAdapter.setNewData(null);
                            showNoData();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after both success and error, so the spinner stops in
                        // every case.
                        mCustomAdapter.removeAllFooterView();
                        setRefreshing(false);
                    }
                });
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        OkGo.<CommonResponse<List<CallGroupItem>>>get(Constants.CLIENT_LIST)
                .params(getFilterParams())
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<CallGroupItem>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                        List<CallGroupItem> data = response.body().data;
                        if (data != null && data.size() > 0) {
                            mCustomAdapter.loadMoreComplete();
                            // currentPage advances only on a non-empty page, so an empty or failed
                            // request leaves the next page number unchanged.
                            currentPage++;
                            mCustomAdapter.addData(data);
                        } else {
                            // An empty page marks the end of the list, and the adapter stops
                            // requesting more.
                            mCustomAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<CallGroupItem>>> response) {
                        // Marks the load as failed so the adapter leaves the loading state, then
                        // shows the exception message in a Snackbar.
                        mCustomAdapter.loadMoreFail();
                        showToast(response.getException().getMessage());
                    }
                });
    }

    /**
     * Builds the query used by both list requests. "sort" is always present, while filter keys are
     * added only once mFilterPopup exists. Status and level are sent as JSON strings, follow as a
     * plain value, and the category map is merged in key by key.
     */
    private HttpParams getFilterParams() {
        HttpParams params = new HttpParams();
        params.put("sort", mSort);
        if (mFilterPopup != null) {
            params.put("status", GsonUtils.toJson(mFilterPopup.getSelectedStatus()));
            params.put("level", GsonUtils.toJson(mFilterPopup.getSelectedLevel()));
            params.put("follow", mFilterPopup.getSelectedFollow());
            Map<String, String> selectedCate = mFilterPopup.getSelectedCate();
            params.put(selectedCate);
        }
        return params;
    }

    /**
     * Releases the client at position through Constants.CLIENT_RECOVER. Response code 4001 leaves
     * the row in place, and any other code removes it. The server's msg is shown either way, and a
     * list that becomes empty shows the no-data view.
     */
    private void recover(int position) {
        CallGroupItem item = mCustomAdapter.getData().get(position);
        OkGo.<CommonResponse<Void>>get(Constants.CLIENT_RECOVER)
                .params("client_id", item.getId())
                .execute(new JsonCallback<CommonResponse<Void>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<Void>> response) {
                        super.onSuccess(response);
                        if (response.body().code != 4001) {
                            mCustomAdapter.remove(position);
                        }
                        ToastUtils.showShort(mContext, response.body().msg);
                        if (mCustomAdapter.getData().size() == 0) {
                            showNoData();
                        }
                    }
                });
    }

    @Override
    protected void onVisible() {
        // Each time the fragment becomes visible it reloads permissions and the first page, so
        // edits made in other screens appear.
        super.onVisible();
        CheckClickPermission();
        onRefresh();
    }

    /**
     * Only stores the reply in actionCodeModel, so an add click that comes before the reply is
     * treated as denied.
     */
    private void CheckClickPermission() {
        OkGo.<CommonResponse<ActionCodeModel>>get(Constants.ACTIONCODE)
                .execute(new JsonCallback<CommonResponse<ActionCodeModel>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<ActionCodeModel>> response) {
                        super.onSuccess(response);
                        actionCodeModel = response.body().data;

                    }
                });
    }

    private void initFilterPopup() {
        Map<String, String> map = new HashMap<>();
        // When arguments exist, the filter starts with "follow" set to the "unfollow" argument,
        // and the label turns orange to show that a filter is active.
        if (getArguments() != null) {
            map.put("follow", getArguments().getString("unfollow"));
            mTvFilter.setTextColor(getResources().getColor(R.color.colorOrange2));
        }
        mFilterPopup = (ClientFilterPopup) new XPopup.Builder(mContext)
                .atView(mLlFilterBar)
                .asCustom(new ClientFilterPopup(mContext)
                        .setSelected(map)
                        .setListener((popup, view) -> {
                            // Applying the filter recolours the label and reloads from the first
                            // page, which also resets currentPage.
                            updateFilterView();
                            setRefreshing(true);
                            onRefresh();
                        }));
    }

    private void updateFilterView() {
        if (mFilterPopup != null) {
            // Orange while any filter is active, gray otherwise.
            if (mFilterPopup.hasFilter()) {
                mTvFilter.setTextColor(getResources().getColor(R.color.colorOrange2));
            } else {
                mTvFilter.setTextColor(getResources().getColor(R.color.colorGray3));
            }
        }
    }

    private void showSortPopup() {
        // The popup is built once and reused, so its state carries over between openings.
        if (mSortPopup == null) {
            final String[] arrSort = StringUtils.getStringArray(R.array.arr_client_sort);
            // Indexes must line up with the entries of arr_client_sort. Example: picking position
            // 1 sends sort=followtime and shows the second label.
            final String[] arrSortEn = {"status", "followtime", "addtime", "receive_time"};
            mSortPopup = (CustomTopListPopup) new XPopup.Builder(mContext)
                    .atView(mLlFilterBar)
                    .asCustom(new CustomTopListPopup(mContext)
                            .setStringData(arrSort)
                            .setCheckedPosition(0)
                            .setOnSelectListener(new CustomTopListPopup.OnSelectListener() {
                                @Override
                                public void onSelect(int position, String text) {
                                    mSort = arrSortEn[position];
                                    mTvSort.setText(arrSort[position]);
                                    setRefreshing(true);
                                    // A new sort reloads the list from the first page.
                                    onRefresh();
                                }
                            }));
        }
        mSortPopup.show();
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    public void showToast(String message) {
        Snackbar.make(mRecyclerView, message, Snackbar.LENGTH_SHORT)
                .show();
    }

    @Override
    public boolean immersionBarEnabled() {
        return true;
    }

    private void setRefreshing(final boolean refreshing) {
        // Posted to the layout's queue so the change runs on the UI thread after pending layout
        // work, including when it is called from initData before the view is laid out.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_action:
                // Opening AddClientActivity requires loaded permissions whose client s_add equals
                // 1. A null model or any other value calls showNoPDialog instead.
                if (actionCodeModel != null && actionCodeModel.getClient().getS_add() == 1) {
                    startActivityForResult(new Intent(mContext, AddClientActivity.class), 1);
                } else {
                    showNoPDialog();
                }
                break;

            case R.id.ll_filter:
                // mFilterPopup is created in initData, so this click depends on initData having
                // run.
                mFilterPopup.show();
                break;
            case R.id.ll_search_key:
                // A new search popup is built on every click, anchored at mLine, with the keyboard
                // opened automatically.
                new XPopup.Builder(mContext)
                        .popupAnimation(PopupAnimation.TranslateAlphaFromTop)
                        .atView(mLine)
                        .autoOpenSoftInput(true)
                        .asCustom(new ClientSearchPopup(mContext))
                        .show();
                break;
            case R.id.ll_sort:
                showSortPopup();
                break;
            default:
                break;
        }
    }

    private void showNoData() {
        // Inflated with the RecyclerView's parent only to supply layout params, without attaching
        // it; the adapter displays it while its data is empty.
        View view = inflater.inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
        mCustomAdapter.setEmptyView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100: ClientActivity returns the edited client with its position, and only
        // that row is refreshed with the new object as payload.
        if (requestCode == 1 && resultCode == 100) {
            int position = data.getIntExtra("position", 0);
            CallGroupItem callGroupItem = (CallGroupItem) data.getSerializableExtra("custom");
            if (mCustomAdapter != null)
                mCustomAdapter.notifyItemChanged(position, callGroupItem);
        } else if (requestCode == 1 && resultCode == 200) {
            // 创建客户
            setRefreshing(true);
            // Result code 200: a client was created, so the whole list reloads from the first
            // page.
            onRefresh();
        } else if (requestCode == 1 && resultCode == 300) {
            // 回收移除
            int position = data.getIntExtra("position", 0);
            // Result code 300 removes the row at the returned position, which defaults to 0 when
            // the extra is absent.
            if (mCustomAdapter != null) {
                mCustomAdapter.remove(position);
                // Shows the no-data view once the last row is removed.
                if (mCustomAdapter.getData().size() == 0) {
                    showNoData();
                }
            }
        }
    }
}
