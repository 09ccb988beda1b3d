/*
 * Shows the user's own clues in a pull-to-refresh, paged RecyclerView, filtered by four codes
 * chosen from popups and sent by getFilterParams with every list request. onRefresh loads the
 * first page (cached copy first, then the network) and resets currentPage to 2, while
 * onLoadMoreRequested appends later pages and advances that counter. Row buttons dial a number,
 * mark or hide a clue, or open client creation; flags fetched from the action-code endpoint on
 * each onVisible decide whether adding clues or clients is allowed. EventBus events drive the
 * auto-call flow, call-status updates and list reloads, so the fragment registers in initView and
 * unregisters in onDestroy.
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
import cn.mimeria.app.activity.clue.AddClueActivity;
import cn.mimeria.app.activity.clue.AutoCallActivity;
import cn.mimeria.app.activity.clue.ImportClueActivity;
import cn.mimeria.app.activity.mine.RechargeActivity;
import cn.mimeria.app.adapter.ClueAdapter;
import cn.mimeria.app.base.PermissionFragment;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.AutoCallListEvent;
import cn.mimeria.app.event.CallEndedEvent;
import cn.mimeria.app.event.CallStatusEvent;
import cn.mimeria.app.event.RefreshListEvent;
import cn.mimeria.app.helper.ErrCodeException;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.ActionCodeModel;
import cn.mimeria.app.models.AutoCallModel;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.ClueModel;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.LogFileUtils;
import cn.mimeria.app.utils.PickerImageLoader;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.AddCluePopup;
import cn.mimeria.app.views.CustomTopListPopup;
import cn.mimeria.app.views.DialogCommon;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own swipe-refresh, load-more and click listener; the action bar, filter cells and
 * the empty-guide button all reach onClick through the debounced listener.
 */
public class ClueFragment extends PermissionFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    /**
     * Built from the runtime class's simple name; returned by getTAG and used as the log tag.
     */
    private final String TAG = getClass().getSimpleName();

    private TextView mTvTitle;
    private RecyclerView mRecyclerView;
    private LinearLayout mLlFilterBar;
    private LinearLayout mLlAction;
    private TextView mTvGettime;
    private TextView mTvCallStatus;
    private TextView mTvClueFrom;
    private TextView mTvClueType;
    private ClueAdapter mClueAdapter;

    /**
     * Selected filter codes, sent as request parameters. Each popup's first row maps to 0 here (or
     * -1 for call status), and onRefresh treats that combination as "no filter" when an empty
     * result comes back.
     */
    private int mGettime;
    /**
     * Starts at -1 rather than 0 because -1 is the code of the call-status popup's first row, so
     * the default lines up with that row.
     */
    private int mCallStatus = -1;
    private int mClueFrom;
    private int mClueType;

    /**
     * Created lazily on first tap and then reused, so the checked position given at creation is
     * only the initial selection.
     */
    private CustomTopListPopup mGettimePopup;
    private CustomTopListPopup mCallStatusPopup;
    private CustomTopListPopup mClueFromPopup;
    private CustomTopListPopup mClueTypePopup;

    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Snapshot of the adapter's data, taken on each row-button click; afterCall, startAutoCall and
     * updateCallStatus index into it, so it stays null until a row button has been tapped.
     */
    private List<ClueModel> mListClue;
    private int mClickPosition;
    /**
     * Options for the mark popup, loaded in initView; markClue drops the last one when SMS cannot
     * be used.
     */
    private String[] mArrMark;
    private ImagePicker mImagePicker;
    /**
     * Row whose call was started from its call button; afterCall marks that row and startAutoCall
     * builds its list from it onward.
     */
    private int mStartPosition;
    /**
     * Ensures a chain of call-ended events opens the auto-call screen only once; reset to false
     * each time a row's call button is tapped.
     */
    private boolean mStartAutoCall;
    /**
     * Permission flags from the action-code endpoint; while still null, every gated action shows
     * the no-permission dialog instead.
     */
    private ActionCodeModel actionCodeModel;
    /**
     * Fetches the action-code flags and stores them in actionCodeModel; only a successful response
     * replaces the stored value. Called from onVisible, so the flags are reloaded each time the
     * fragment is shown.
     */
    private void CheckClickPermission() {
        OkGo.<CommonResponse<ActionCodeModel>>get(Constants.ACTIONCODE)
                .execute(new JsonCallback<CommonResponse<ActionCodeModel>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<CommonResponse<ActionCodeModel>> response) {
                        super.onSuccess(response);
                        actionCodeModel = response.body().data;
                    }
                });
    }
    public static ClueFragment newInstance() {
        return new ClueFragment();
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clue, container, false);
        mTvTitle = view.findViewById(R.id.tv_title);
        // Falls back to the clue tab's string resource when no title was supplied.
        mTvTitle.setText(TextUtils.isEmpty(getTitle()) ? getString(R.string.tab_clue) : getTitle());
        mLlAction = view.findViewById(R.id.ll_action);

        mLlAction.setVisibility(View.VISIBLE);
        // Tapping the action bar goes through onClick, which opens the add-clue options only when
        // the s_add flag is 1.
        mLlAction.setOnClickListener(this);

        mLlFilterBar = view.findViewById(R.id.ll_filter_bar);
        mTvGettime = view.findViewById(R.id.tv_gettime);
        mTvCallStatus = view.findViewById(R.id.tv_call_status);
        mTvClueFrom = view.findViewById(R.id.tv_clue_from);
        mTvClueType = view.findViewById(R.id.tv_clue_type);
        // Each entry is one mark option; markClue maps rows 0, 1 and 2 to status, hide and SMS
        // actions.
        mArrMark = getResources().getStringArray(R.array.arr_popup_private);
        mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);

        // The four filter cells share an 800 ms debounce, so rapid repeat taps open a popup only
        // once.
        applyDebouncingClickListener(view.findViewById(R.id.ll_filter_gettime),
                view.findViewById(R.id.ll_filter_call),
                view.findViewById(R.id.ll_filter_from),
                view.findViewById(R.id.ll_filter_type));

        // Paired with the unregister in onDestroy; the subscriber methods below only receive
        // events while registered.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    protected void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts with no data; the first onRefresh fills it.
        mClueAdapter = new ClueAdapter(null);
        mClueAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Re-read on every click so later call handling sees the current list, including
                // appended pages.
                mListClue = adapter.getData();
                // Ignores positions that no longer exist after the list has shrunk.
                if (mListClue == null || position >= mListClue.size()) return;
                ClueModel clue = mListClue.get(position);
                if (clue == null) return;
                if (view.getId() == R.id.iv_call) {
                    // Records the row and number (number is held by the base class) and clears the
                    // auto-call flag, so a later call-ended event can start auto-calling from this
                    // row.
                    mStartPosition = position;
                    mStartAutoCall = false;
                    number = clue.getContact_mobile();
                    callNumber();
                } else if (view.getId() == R.id.stv_mark_clue) {
                    markClue(adapter, view, position);
                } else if (view.getId() == R.id.stv_add_client) {
                    // Adding a client requires s_add_client == 1; flags that have not arrived yet
                    // also lead to the no-permission dialog.
                    if (actionCodeModel !=null&& (actionCodeModel.getSource().getS_add_client()==1)) {
                        addClient(clue);
                    }else {
                        showNoPDialog();
                    }

                } else if (view.getId() == R.id.stv_add_wechat) {
                    // Copies the mobile number to the clipboard before opening WeChat, so it is
                    // ready to paste there.
                    FuncHelper.copyToClipboard(mContext, clue.getContact_mobile());
                    FuncHelper.openWxApp(mContext);
                }
            }
        });
        mClueAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mRecyclerView.setAdapter(mClueAdapter);
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);
        // Shows the spinner and loads the first page as soon as the list is wired up.
        setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        LogFileUtils.e("线索  入参","url:" + Constants.CLUE_MINE);
        // FIRST_CACHE_THEN_REQUEST together with onCacheSuccess forwarding to onSuccess means the
        // list can be set twice: once from the cached body, then again from the network body.
        OkGo.<CommonResponse<List<ClueModel>>>get(Constants.CLUE_MINE)
                .params(getFilterParams())
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<ClueModel>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<ClueModel>>> response) {
                        super.onSuccess(response);
                        // Responses with code 4001 leave the list exactly as it was; only other
                        // codes update it.
                        if(response.body().code!=4001) {
                            List<ClueModel> body = response.body().data;
                            if (body != null && body.size() > 0) {
                                LogFileUtils.e("线索  返回", JSON.toJSONString(body));
                                mLlFilterBar.setVisibility(View.VISIBLE);
                                // setNewData discards any appended pages; load-more is turned off
                                // when the first page does not fill the screen, and currentPage is
                                // reset so the next load-more asks for page 2.
                                mClueAdapter.setNewData(body);
                                mClueAdapter.disableLoadMoreIfNotFullPage();
                                currentPage = 2;
                            } else {
                                // An empty result with every filter at its first-row code shows
                                // the add-clue guide and hides the filter bar; with any filter
                                // set, the list is cleared and the no-data view is shown instead.
                                if (mGettime == 0 && mCallStatus == -1 && mClueFrom == 0 && mClueType == 0) {
                                    mLlFilterBar.setVisibility(View.GONE);
                                    showGuide();
                                } else {
                                    mClueAdapter.setNewData(null);
                                    showNoData();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<ClueModel>>> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        // Runs whatever the outcome, so the spinner always stops and footers are
                        // cleared.
                        mClueAdapter.removeAllFooterView();
                        setRefreshing(false);
                    }
                });
    }

    /**
     * Next page number to request. The first page is fetched without p, so this starts at 2: after
     * a refresh it is 2, a non-empty load-more asks for p=2 and moves it to 3.
     */
    private int currentPage = 2;

    @Override
    public void onLoadMoreRequested() {
        // Sends the same filter parameters as onRefresh plus the page number, skipping the cache
        // so every page comes from the network.
        OkGo.<CommonResponse<List<ClueModel>>>get(Constants.CLUE_MINE)
                .params(getFilterParams())
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<ClueModel>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<ClueModel>>> response) {
                        List<ClueModel> body = response.body().data;
                        if (body != null && body.size() > 0) {
                            // A non-empty page ends the loading state, advances the counter and
                            // appends rows; an empty page calls loadMoreEnd, which stops further
                            // load-more requests.
                            mClueAdapter.loadMoreComplete();
                            currentPage++;
                            mClueAdapter.addData(body);
                        } else {
                            mClueAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<ClueModel>>> response) {
                        // Shows the adapter's retry state and the exception message in a Snackbar.
                        mClueAdapter.loadMoreFail();
                        Snackbar.make(mRecyclerView, response.getException().getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Both refresh and load-more use this one builder, so every page is filtered the same way as
     * the first.
     */
    private HttpParams getFilterParams() {
        HttpParams params = new HttpParams();
        params.put("date_range", mGettime);
        params.put("call_status", mCallStatus);
        params.put("clue_from", mClueFrom);
        params.put("clue_priority", mClueType);
        return params;
    }

    /**
     * Called by the base class after a call; marks the row at mStartPosition with status 2, using
     * the list captured when the call button was tapped.
     */
    @Override
    protected void afterCall() {
        ClueModel clueModel = mListClue.get(mStartPosition);
        setCallStatus(mStartPosition, clueModel, 2);
    }

    /**
     * Clears the rows and shows the guide layout; its add button goes through the debounced
     * onClick, the same path as the action bar.
     */
    private void showGuide() {
        mClueAdapter.setNewData(null);
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.include_empty_clue, (ViewGroup) mRecyclerView.getParent(), false);
        applyDebouncingClickListener(emptyView.findViewById(R.id.btn_add_clue));
        mClueAdapter.setEmptyView(emptyView);
    }

    /**
     * The adapter item is read again by position, and the popup is anchored to the tapped view.
     */
    protected void markClue(BaseQuickAdapter adapter, View view, final int position) {
        final ClueModel clue = (ClueModel) adapter.getData().get(position);
        String openSms = SPStaticUtils.getString("open_sms", "0");
        String[] copy = mArrMark;
        // 未开启短信或不是手机号时，去掉最后一个选项
        if (!StringUtils.equals(openSms, "1") || !RegexUtils.isMobileSimple(clue.getContact_mobile())) {
            copy = Arrays.copyOfRange(mArrMark, 0, mArrMark.length - 1);
        }
        new XPopup.Builder(mContext)
                .hasShadowBg(false)
                .atView(view)
                .asAttachList(copy, null, new OnSelectListener() {
                    @Override
                    public void onSelect(int i, String s) {
                        // Row 0 sets call status 1, row 1 sends display 1 (which removes the clue
                        // from the list), and row 2 stores the number and goes through the base
                        // class's SMS permission check.
                        if (i == 0) {
                            setCallStatus(position, clue, 1);
                        } else if (i == 1) {
                            setDisplay(position, clue, 1);
                        } else if (i == 2) {
                            number = clue.getContact_mobile();
                            checkSmsPermission();
                        }
                    }
                }).show();

    }

    /**
     * Popup row i maps to arrGettimeCode[i]; the current code is looked up to pre-check its row.
     * Choosing row 2, for example, sets mGettime to -1 and shows that row's text, while row 0
     * restores the default label; both then refresh.
     */
    private void showGettimePopup() {
        final String[] arrGettime = StringUtils.getStringArray(R.array.arr_clue_gettime);
        final int[] arrGettimeCode = {0,1,-1,-2,3,7};
        int position = ArrayUtils.indexOf(arrGettimeCode, mGettime);
        if (mGettimePopup == null) {
            mGettimePopup = showFilterPopup(arrGettime, position, new CustomTopListPopup.OnSelectListener() {
                @Override
                public void onSelect(int i, String s) {
                    mGettime = arrGettimeCode[i];
                    mTvGettime.setText(i == 0 ? getString(R.string.filter_clue_gettime) : arrGettime[i]);
                    setRefreshing(true);
                    onRefresh();
                }
            });
        }
        mGettimePopup.show();
    }

    /**
     * Same mapping as the date filter; the default -1 is found at index 0, so the first row starts
     * out checked.
     */
    private void showCallStatusPopup() {
        final String[] arrCallStatus = StringUtils.getStringArray(R.array.arr_call_status);
        final int[] arrCallStatusCode = {-1,2,0,3,4,1};
        int position = ArrayUtils.indexOf(arrCallStatusCode, mCallStatus);
        if (mCallStatusPopup == null) {
            mCallStatusPopup = showFilterPopup(arrCallStatus, position, new CustomTopListPopup.OnSelectListener() {
                @Override
                public void onSelect(int i, String s) {
                    mCallStatus = arrCallStatusCode[i];
                    mTvCallStatus.setText(i == 0 ? getString(R.string.filter_clue_call) : arrCallStatus[i]);
                    setRefreshing(true);
                    onRefresh();
                }
            });
        }
        mCallStatusPopup.show();
    }

    /**
     * Codes match row indices here, so row i selects code i; row 0 restores the default label.
     */
    private void showClueFromPopup() {
        final String[] arrClueFrom = StringUtils.getStringArray(R.array.arr_clue_from);
        final int[] arrClueFromCode = {0, 1, 2, 3};
        int position = ArrayUtils.indexOf(arrClueFromCode, mClueFrom);
        if (mClueFromPopup == null) {
            mClueFromPopup = showFilterPopup(arrClueFrom, position, new CustomTopListPopup.OnSelectListener() {
                @Override
                public void onSelect(int i, String s) {
                    mClueFrom = arrClueFromCode[i];
                    mTvClueFrom.setText(i == 0 ? getString(R.string.filter_clue_from) : arrClueFrom[i]);
                    setRefreshing(true);
                    onRefresh();
                }
            });
        }
        mClueFromPopup.show();
    }

    /**
     * Row i selects priority code i, sent as clue_priority; row 0 restores the default label and
     * the list reloads.
     */
    private void showClueTypePopup() {
        final String[] arrClueType = StringUtils.getStringArray(R.array.arr_clue_priority);
        final int[] arrClueTypeCode = {0, 1, 2};
        int position = ArrayUtils.indexOf(arrClueTypeCode, mClueType);
        if (mClueTypePopup == null) {
            mClueTypePopup = showFilterPopup(arrClueType, position, new CustomTopListPopup.OnSelectListener() {
                @Override
                public void onSelect(int i, String s) {
                    mClueType = arrClueTypeCode[i];
                    mTvClueType.setText(i == 0 ? getString(R.string.filter_clue_type) : arrClueType[i]);
                    setRefreshing(true);
                    onRefresh();
                }
            });
        }
        mClueTypePopup.show();
    }

    /**
     * Builds, but does not show, a list popup anchored to the filter bar; the cast returns the
     * same custom popup that was passed in.
     */
    private CustomTopListPopup showFilterPopup(String[] data, int position, CustomTopListPopup.OnSelectListener listener) {
        return (CustomTopListPopup) new XPopup.Builder(mContext)
                .atView(mLlFilterBar)
                .asCustom(new CustomTopListPopup(mContext)
                        .setStringData(data)
                        .setCheckedPosition(position)
                        .setOnSelectListener(listener));
    }

    /**
     * Sends the new status for the clue's source_id; only on success are the model and its row
     * updated, with the clue passed as the change payload.
     */
    private void setCallStatus(final int position, final ClueModel clue, final int status) {
        OkGo.<CommonResponse<String>>get(Constants.CLUE_CALL_STATUS)
                .params("source_id", clue.getSource_id())
                .params("status", status)
                .execute(new JsonCallback<CommonResponse<String>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<String>> response) {
                        super.onSuccess(response);
                        clue.setCall_status(status);
                        mClueAdapter.notifyItemChanged(position,clue);
                    }
                });
    }

    /**
     * On success it shows the server's message and looks the clue up again with indexOf, so a clue
     * that is no longer in the list removes nothing; an emptied list switches to the no-data view.
     */
    private void setDisplay(final int position, final ClueModel clue, final int display) {
        OkGo.<CommonResponse<String>>get(Constants.CLUE_DISPLAY)
                .params("source_id", clue.getSource_id())
                .params("display", display)
                .execute(new JsonCallback<CommonResponse<String>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<String>> response) {
                        super.onSuccess(response);
                        ToastUtils.showShort(mContext, response.body().msg);
                        int index = mClueAdapter.getData().indexOf(clue);
                        if (index >= 0) mClueAdapter.remove(index);
                        if (mClueAdapter.getData().size() == 0) {
                            mClueAdapter.setNewData(null);
                            showNoData();
                        }
                    }
                });
    }

    /**
     * Copies the clue's number, name and company into a CallGroupItem, passed as the "custom"
     * extra to the add-client screen.
     */
    private void addClient(ClueModel clueModel) {
        CallGroupItem content = new CallGroupItem();
        content.setNumber(clueModel.getContact_mobile());
        content.setName(clueModel.getContact_name());
        content.setCompany(clueModel.getContact_company());
        Intent intent = new Intent(mContext, AddClientActivity.class);
        intent.putExtra("custom", content);
        startActivity(intent);
    }

    /**
     * Choice 1 opens manual entry; any other choice checks the OCR account first and opens the
     * image picker only if that check succeeds.
     */
    private void addClue() {
        XPopup.Builder builder = new XPopup.Builder(mContext);
        AddCluePopup popup = new AddCluePopup(mContext).setOnSelectListener(new AddCluePopup.OnSelectListener() {
            @Override
            public void onSelect(int i) {
                if (i == 1) {
                    ActivityUtils.startActivity(AddClueActivity.class);
                } else {
                    checkOcrAccount();
                }
            }
        });
        builder.asCustom(popup).show();
    }

    /**
     * Uses the inflater kept by the base class, parenting against the RecyclerView's parent so the
     * layout params resolve.
     */
    private void showNoData() {
        View emptyView = inflater.inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
        mClueAdapter.setEmptyView(emptyView);
    }

    /**
     * Uses this fragment as the listener, so every debounced view ends up in onClick.
     */
    public void applyDebouncingClickListener(View... views) {
        ClickUtils.applyGlobalDebouncing(views, 800L, this);
    }

    @Override
    public boolean immersionBarEnabled() {
        return true;
    }

    /**
     * Posts the change to the layout's message queue instead of applying it directly, so it runs
     * after the current work on that thread.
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
     * On success the image picker opens. On error, FuncHelper.handleExceptions gets the first
     * chance; if it does not handle the error and it is an ErrCodeException, a dialog shows the
     * server's message and leads to the recharge screen. Other errors show nothing more.
     */
    private void checkOcrAccount() {
        OkGo.<CommonResponse<String>>get(Constants.OCR_CHECK)
                .execute(new JsonCallback<CommonResponse<String>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<String>> response) {
                        super.onSuccess(response);
                        initImagePicker();
                    }

                    @Override
                    public void onError(Response<CommonResponse<String>> response) {
                        Throwable e = response.getException();
                        boolean isHandle = FuncHelper.handleExceptions(mContext, e, true);
                        if (!isHandle) {
                            if (e instanceof ErrCodeException) {
                                new DialogCommon(mContext, new DialogCommon.OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                        RechargeActivity.run(mContext);
                                    }
                                }).setTitle("图片识别").setPositiveButton("去充值").setContent(((ErrCodeException) e).getResponse().msg).setContentGravity(Gravity.CENTER_HORIZONTAL).show();
                            }
                        }
                    }
                });
    }

    /**
     * Configures the shared ImagePicker instance for a single uncropped image with a camera
     * option; request code 100 is the one onActivityResult checks.
     */
    private void initImagePicker() {
        mImagePicker = ImagePicker.getInstance();
        mImagePicker.setImageLoader(new PickerImageLoader());
        mImagePicker.setShowCamera(true);
        mImagePicker.setCrop(false);
        mImagePicker.setMultiMode(false);

        startActivityForResult(new Intent(mContext, ImageGridActivity.class), 100);
    }

    /**
     * Runs on the posting thread with priority 1, ahead of default-priority subscribers; waits 500
     * ms before starting auto-call, and an interrupt skips the start.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void receiveCallEnded(CallEndedEvent event) {
        Log.i(TAG, "priority = 1");
        try {
            Thread.sleep(500);
            startAutoCall();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps each clue from mStartPosition to the end together with its index, so with 10 rows and
     * a start at 3 the list holds rows 3 to 9. The list is posted as a sticky event so
     * AutoCallActivity can still read it after it starts.
     */
    private void startAutoCall() {
        if (!mStartAutoCall) {
            mStartAutoCall = true;
            List<AutoCallModel> autoCallList = new ArrayList<>();
            for (int i = mStartPosition; i < mListClue.size(); i++) {
                autoCallList.add(new AutoCallModel(mListClue.get(i), i, 0));
            }
            EventBus.getDefault().postSticky(new AutoCallListEvent(autoCallList));
            ActivityUtils.startActivity(new Intent(mContext, AutoCallActivity.class));
        }
    }

    /**
     * The event's position indexes into mListClue; that row is marked with status 2 on the server
     * and in the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallStatus(CallStatusEvent event) {
        int position = event.getPosition();
        ClueModel clue = mListClue.get(position);
        setCallStatus(position, clue, 2);
    }

    /**
     * 通知刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshList(RefreshListEvent event) {
        // Only data equal to "clue" reloads this list, and the reload runs without turning on the
        // spinner.
        String data = event.getData();
        if ("clue".equals(data)) {
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The guide button and the action bar share this path; adding needs s_add == 1, and
            // the break inside the if skips the no-permission dialog.
            case R.id.btn_add_clue:
            case R.id.ll_action:
                if (actionCodeModel !=null&& (actionCodeModel.getSource().getS_add()==1)) {
                    addClue();
                    break;
                }
                showNoPDialog();
                break;

            case R.id.ll_filter_gettime:
                showGettimePopup();
                break;
            case R.id.ll_filter_call:
                showCallStatusPopup();
                break;
            case R.id.ll_filter_from:
                showClueFromPopup();
                break;
            case R.id.ll_filter_type:
                showClueTypePopup();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == 100) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            ImageItem imageInfo = images.get(0);
            ImportClueActivity.runActivity(mContext, imageInfo.path);
        }
    }

    /**
     * Unregisters from EventBus, undoing the registration made in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the list each time the fragment becomes visible.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        //每次打开刷新
        onRefresh();
        // The permission flags are fetched again on every show, so the gated actions use the
        // latest flags.
        CheckClickPermission();
    }
}
