/*
 * Lists the user's private resources from /api/source/my, with pull-to-refresh for the first page
 * and paged load-more after that. Tapping a row registers a shared phone-state listener, stores
 * the contact number for the base class's call-permission flow, and marks the row with call status
 * 2. A long press on a row with status 2 opens a menu. Its entries retry the call (status 1), copy
 * the number and call openWxApp, send an SMS, hide the row (display 1), or open the customer
 * editor. onStart acts on flags other screens leave in Public_parameters, using the row positions
 * they give, and onDestroy stops listening to call state.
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
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.custom.EditCustomActivity;
import cn.mimeria.app.adapter.PrivateResAdapter;
import cn.mimeria.app.base.PermissionActivity;
import cn.mimeria.app.callback.DialogCallback;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.ResourceModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.receiver.ListenToPhoneState;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.utils.PopupWindowUtils;
import cn.mimeria.app.utils.Public_parameters;
import cn.mimeria.app.utils.SPUtils;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.CustomPopWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.List;

/**
 * 我的私有资源
 */
public class PrivateResActivity extends PermissionActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private final String TAG = "PrivateResActivity";
    SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private PrivateResAdapter mPrivateResAdapter;
    /**
     * Next page to request in load-more; the first page comes from onRefresh without a p
     * parameter, so paging starts at 2. Example: after a refresh, load-more asks for p=2, and on a
     * non-empty page the value becomes 3.
     */
    private int currentPage = 2;
    private TelephonyManager tm;
    private CustomPopWindow mCustomPopWindow;
    private ListenToPhoneState listenToPhoneState;
    /**
     * Assigned only when a row is tapped; onStart indexes into it with positions taken from
     * Public_parameters.
     */
    private List<ResourceModel> data;

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, PrivateResActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        listenToPhoneState = new ListenToPhoneState();
        // Stored in Public_parameters so other code can reach this same listener instance.
        Public_parameters.listenToPhoneState = listenToPhoneState;
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.mine_private));

        mRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPrivateResAdapter = new PrivateResAdapter(null);

        mPrivateResAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's full current list, including pages added by load-more, is given to
                // the listener along with the adapter so it can update rows.
                data = adapter.getData();
                listenToPhoneState.setContext(PrivateResActivity.this, data, mPrivateResAdapter);
                // Registration happens on each tap rather than once in onCreate; onStart and
                // onDestroy remove it with LISTEN_NONE.
                tm.listen(listenToPhoneState, PhoneStateListener.LISTEN_CALL_STATE);//注册通话状态监听
                ResourceModel item = data.get(position);
                // number is consumed by the inherited checkCallPermission, so it must be set
                // before that call.
                number = item.getContact_mobile();
                checkCallPermission();
                // The row is marked 2 right away, before any call-state change arrives; status 2
                // is what enables the long-press menu.
                item.setCall_status(2);
                mPrivateResAdapter.notifyItemChanged(position, item);
            }
        });

        mPrivateResAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                final ResourceModel item = (ResourceModel) adapter.getData().get(position);
                int callStatus = item.getCall_status();
                // Rows with any other status show no menu, yet the method still returns true, so
                // the long press is consumed either way.
                if (callStatus == 2) {
                    View popView = LayoutInflater.from(PrivateResActivity.this).inflate(R.layout.pop_menu_private_res, null);
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCustomPopWindow != null) {
                                mCustomPopWindow.dissmiss();
                            }
                            // The final position and item captured at long-press time are used, so
                            // a list change in between could make the position stale.
                            switch (view.getId()) {
                                case R.id.tv_retry_call:
                                    setCallStatus(position, item);
                                    break;
                                case R.id.tv_open_wx:
                                    FuncHelper.copyToClipboard(PrivateResActivity.this, item.getContact_mobile());
                                    FuncHelper.openWxApp(PrivateResActivity.this);
                                    break;
                                case R.id.tv_send_sms:
                                    number = item.getContact_mobile();
                                    checkSmsPermission();
                                    break;
                                case R.id.tv_set_null:
                                    setDisplay(position, item, 1);
                                    break;
                                case R.id.tv_set_custom:
                                    setCustom(position, item);
                                    break;
                            }
                        }
                    };
                    popView.findViewById(R.id.tv_retry_call).setOnClickListener(onClickListener);
                    popView.findViewById(R.id.tv_set_null).setOnClickListener(onClickListener);
                    popView.findViewById(R.id.tv_set_custom).setOnClickListener(onClickListener);
                    popView.findViewById(R.id.tv_open_wx).setOnClickListener(onClickListener);

                    TextView tvSendSms = popView.findViewById(R.id.tv_send_sms);
                    String open_sms = SPUtils.get(PrivateResActivity.this, "open_sms", "0");
                    // SMS appears only when the number has exactly 11 characters and the
                    // "open_sms" preference is "1"; an unset preference defaults to "0", which
                    // hides it.
                    if (!TextUtils.isEmpty(item.getContact_mobile()) && item.getContact_mobile().length() == 11 && "1".equals(open_sms)) {
                        tvSendSms.setVisibility(View.VISIBLE);
                        tvSendSms.setOnClickListener(onClickListener);
                    } else {
                        tvSendSms.setVisibility(View.GONE);
                    }

                    // 获取最佳位置
                    int[] pos = PopupWindowUtils.calculatePopWindowPos(view, popView);
                    // pos holds the x and y offsets from calculatePopWindowPos, applied relative
                    // to the top-start corner when showing against the pressed row.
                    mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(PrivateResActivity.this)
                            .setView(popView)
                            .create()
                            .showAtLocation(view, Gravity.TOP | Gravity.START, pos[0], pos[1]);
                }
                return true;
            }
        });

        mPrivateResAdapter.setOnLoadMoreListener(this);

        mRecyclerView.setAdapter(mPrivateResAdapter);

        //刷新的圆圈颜色
        mRefreshLayout.setColorSchemeColors(
                Color.RED,
                Color.BLUE,
                Color.GREEN
        );
        mRefreshLayout.setOnRefreshListener(this);
        // The spinner is shown by hand because calling onRefresh directly does not trigger the
        // layout's own indicator.
        setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // No page parameter and the default cache mode, unlike load-more.
        GetRequest<CommonResponse<List<ResourceModel>>> getRequest = OkGo.<CommonResponse<List<ResourceModel>>>get(Constants.HOST + "/api/source/my");
        getRequest.execute(new JsonCallback<CommonResponse<List<ResourceModel>>>(PrivateResActivity.this) {
            @Override
            public void onSuccess(Response<CommonResponse<List<ResourceModel>>> response) {
                super.onSuccess(response);
                List<ResourceModel> list = response.body().data;
                if (list != null && list.size() > 0) {
                    // The title is the base string plus the server's msg text in parentheses.
                    setTitle(getString(R.string.mine_private) + "(" + response.body().msg + ")");
                    mPrivateResAdapter.setNewData(list);
                    // Paging restarts, so the next load-more asks for page 2 again.
                    currentPage = 2;
                } else {
                    // A null or empty list clears the adapter and shows the empty view.
                    mPrivateResAdapter.setNewData(null);
                    showNoData();
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the spinner always stops.
                mPrivateResAdapter.removeAllFooterView();
                setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        GetRequest<CommonResponse<List<ResourceModel>>> getRequest = OkGo.<CommonResponse<List<ResourceModel>>>get(Constants.HOST + "/api/source/my")
                .params("p", currentPage);
        // NO_CACHE makes every page a fresh network request.
        getRequest.cacheMode(CacheMode.NO_CACHE);
        getRequest.execute(new JsonCallback<CommonResponse<List<ResourceModel>>>(PrivateResActivity.this) {

            @Override
            public void onSuccess(Response<CommonResponse<List<ResourceModel>>> response) {
                List<ResourceModel> list = response.body().data;
                if (list != null && list.size() > 0) {
                    // Completion is signalled before the new rows are added; an empty page instead
                    // calls loadMoreEnd and leaves currentPage unchanged.
                    mPrivateResAdapter.loadMoreComplete();
                    currentPage++;
                    mPrivateResAdapter.addData(list);
                    // Here the listener gets only the newly loaded page, whereas a row tap passes
                    // the adapter's full list.
                    listenToPhoneState.setContext(PrivateResActivity.this, list, mPrivateResAdapter);
                } else {
                    mPrivateResAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onError(Response<CommonResponse<List<ResourceModel>>> response) {
                // Marks the load-more as failed and shows the exception message in a Snackbar.
                mPrivateResAdapter.loadMoreFail();
                showToast(response.getException().getMessage());
            }
        });
    }

    private void setCallStatus(final int position, final ResourceModel item) {
        // Sends status 1 for this source; the row changes only after the server replies with
        // success.
        GetRequest<CommonResponse<String>> getRequest = OkGo.<CommonResponse<String>>get(Constants.CLUE_CALL_STATUS)
                .params("source_id", item.getSource_id())
                .params("status", 1);
        getRequest.execute(new JsonCallback<CommonResponse<String>>(PrivateResActivity.this) {
            @Override
            public void onSuccess(Response<CommonResponse<String>> response) {
                super.onSuccess(response);
                // Status 1 takes the row out of the long-press menu, which requires status 2.
                item.setCall_status(1);
                mPrivateResAdapter.notifyItemChanged(position, item);
            }
        });
    }

    /**
     * The only caller passes display 1 from the menu entry.
     */
    private void setDisplay(final int position, final ResourceModel item, int flag) {
        GetRequest<CommonResponse<String>> getRequest = OkGo.<CommonResponse<String>>get(Constants.CLUE_DISPLAY)
                .params("source_id", item.getSource_id())
                .params("display", flag);
        getRequest.execute(new JsonCallback<CommonResponse<String>>(PrivateResActivity.this) {
            @Override
            public void onSuccess(Response<CommonResponse<String>> response) {
                super.onSuccess(response);
                ToastUtils.showShort(PrivateResActivity.this, response.body().msg);
                // Removes by the position captured at long-press time; when the last row goes, the
                // empty view replaces the list.
                mPrivateResAdapter.remove(position);
                if (mPrivateResAdapter.getData().size() == 0) {
                    showNoData();
                }
            }
        });
    }

    /**
     * Looks up the customer by the row's mobile number, and the callback's onSuccess starts
     * EditCustomActivity with the custom and position extras.
     */
    private void setCustom(final int position, final ResourceModel item) {
        GetRequest<CommonResponse<CallGroupItem>> getRequest = OkGo.<CommonResponse<CallGroupItem>>get(Constants.HOST + "/api/callchat/getinfo")
                .params("client_mobile", item.getContact_mobile());
        getRequest.execute(new DialogCallback<CommonResponse<CallGroupItem>>(PrivateResActivity.this) {
            @Override
            public void onSuccess(Response<CommonResponse<CallGroupItem>> response) {
                super.onSuccess(response);
                CallGroupItem custom = response.body().data;
                // Blank name and company from the server are filled from the resource row, but
                // only when the row has a value.
                if (TextUtils.isEmpty(custom.getName()) && !TextUtils.isEmpty(item.getContact_name())) {
                    custom.setName(item.getContact_name());
                }
                if (TextUtils.isEmpty(custom.getCompany()) && !TextUtils.isEmpty(item.getContact_company())) {
                    custom.setCompany(item.getContact_company());
                }
                Intent intent = new Intent(PrivateResActivity.this, EditCustomActivity.class);
                intent.putExtra("custom", custom);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    private void showNoData() {
        // Inflated against the RecyclerView's parent for layout params without attaching it; the
        // adapter owns it as its empty view.
        View no_data = getLayoutInflater().inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
        ((TextView) no_data.findViewById(R.id.tv_no_data)).setText(getString(R.string.empty_private));
        mPrivateResAdapter.setEmptyView(no_data);
    }

    public void showToast(String message) {
        Snackbar.make(mRecyclerView, message, Snackbar.LENGTH_SHORT).show();
    }

    public void setRefreshing(final boolean refreshing) {
        // Posting defers the change to the layout's message queue, so the call from initData works
        // before the first layout pass.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each flag is reset to 0 after handling so it acts once; stopAutoCall is not reset here,
        // so it unregisters the listener on every start while it stays 1.
        if (Public_parameters.redialLater == 1) {
            setCallStatus(Public_parameters.redialLaterPosition, data.get(Public_parameters.redialLaterPosition));
            Public_parameters.redialLater = 0;
        }
        if (Public_parameters.markCustomer == 1) {
            setCustom(Public_parameters.calledPosition, data.get(Public_parameters.calledPosition));
            Public_parameters.markCustomer = 0;
        }
        if (Public_parameters.stopAutoCall == 1) {
            tm.listen(listenToPhoneState, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener added on row taps before the activity is torn down.
        tm.listen(listenToPhoneState, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }
}
