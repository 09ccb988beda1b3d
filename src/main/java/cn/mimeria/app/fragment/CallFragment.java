/*
 * Shows a call-history list together with an on-screen dial pad that slides in and out. onRefresh
 * asks SipHelper which call type is in use. For SIM it fills the CallGroupAdapter from the local
 * Realm store; for VoIP it loads the paged Constants.SIP_GROUP endpoint, and only this case allows
 * loading more pages. Item taps, the dial pad's call key and the SMS menu entry all store the
 * target in number before handing off to callNumber or checkSmsPermission. showDial tracks the pad
 * and is flipped by list drags, long-presses and DialerEvent, while CallLogEvent triggers a
 * refresh.
 */
package cn.mimeria.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.MainActivity;
import cn.mimeria.app.R;
import cn.mimeria.app.activity.client.AddClientActivity;
import cn.mimeria.app.adapter.CallGroupAdapter;
import cn.mimeria.app.base.PermissionFragment;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.CallLogEvent;
import cn.mimeria.app.event.DialerEvent;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.helper.SipHelper;
import cn.mimeria.app.interfaces.ISipHelperCallback;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.ToastUtils;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own SwipeRefreshLayout listener and as the adapter's load-more listener, so a pull
 * enters onRefresh and reaching the list end enters onLoadMoreRequested.
 */
public class CallFragment extends PermissionFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Built from the runtime class, so a subclass reports its own simple name here and through
     * getTAG.
     */
    protected final String TAG = getClass().getSimpleName();
    private View contentView;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private BaseQuickAdapter mCallGroupAdapter;
    /**
     * Next page number to ask the server for. It starts at 2 because the refresh request fetches
     * the first page without a "p" parameter, and getSipList resets it to 2 after each non-empty
     * refresh.
     */
    private int currentPage = 2;
    /**
     * Set by onRefresh: true once the call type is VoIP, false for SIM, where the whole Realm list
     * is already shown. Only onLoadMoreRequested reads it.
     */
    private boolean canLoadMore = false;
    //包含拨打的对话框控件
    private LinearLayout mLlDialer, mLlNumber;
    private TextView mTvPhoneNum, mTvTitle;
    private Animation mAnimationEnter, mAnimationExit;
    private View.OnClickListener myOnClickListener;
    private View.OnLongClickListener myOnLongClickListener;
    /**
     * Finger y at ACTION_DOWN and its latest y; the list's touch listener compares them on
     * ACTION_UP to detect a drag.
     */
    private float mPosY, mCurPosY;
    /**
     * Starts true, and only showDialer and closeDialer change it. The toggle, scroll and
     * long-press checks read this flag rather than the view's visibility.
     */
    private boolean showDial = true;

    public static CallFragment newInstance() {
        return new CallFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_call, container, false);
        mTvTitle = contentView.findViewById(R.id.tv_title);
        // Uses getTitle() when it is non-empty, otherwise the call tab's string resource.
        mTvTitle.setText(TextUtils.isEmpty(getTitle()) ? getString(R.string.tab_call) : getTitle());
        mRefreshLayout = contentView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = contentView.findViewById(R.id.recycler_view);
        // Must run after contentView is inflated, since it looks up the dial pad views inside it.
        initDialer();
        // Paired with unregister in onDestroy. The subscriber methods below touch views that only
        // exist once this method has run.
        EventBus.getDefault().register(this);
        return contentView;
    }

    @Override
    protected void initData() {
        // When the pad was closed, it is reopened with its enter animation so the list starts with
        // the pad visible.
        if (!showDial) {
            showDialer();
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Watches raw touches on the list to close the pad when the user drags. Returning false
        // leaves scrolling and item clicks to the RecyclerView itself.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosY = mCurPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Travel is in pixels. Down at y=100 and up at y=140 gives 40, which
                        // closes the pad, while a tap that drifts 10 px does not.
                        if (showDial && Math.abs(mCurPosY - mPosY) > 25) {
                            closeDialer();
                        }
                        break;
                }
                return false;
            }
        });
        // Starts with no data; the onRefresh call at the end of this method fills it.
        mCallGroupAdapter = new CallGroupAdapter(null);
        mCallGroupAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<CallGroupItem> data = adapter.getData();
                CallGroupItem customer = data.get(position);
                // callNumber reads number, so the row's number is stored first.
                number = customer.getNumber();
                callNumber();
            }
        });
        mCallGroupAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (showDial) {
                    closeDialer();
                }
                final CallGroupItem item = (CallGroupItem) adapter.getData().get(position);
                // Reads the "open_sms" preference with a default of "0", so SMS stays off unless
                // the stored value is exactly "1".
                String open_sms = SPStaticUtils.getString("open_sms", "0");
                String[] list = getResources().getStringArray(R.array.arr_popup_call);
                String[] itemList;
                // The last entry of R.array.arr_popup_call is kept only when SMS is on and the
                // number passes RegexUtils.isMobileSimple. onSelect below treats index 2 as that
                // entry.
                if (StringUtils.equals(open_sms, "1") && RegexUtils.isMobileSimple(item.getNumber())) {
                    //开启短信且号码合法才展示短信发送的popMenu
                    itemList = Arrays.copyOfRange(list, 0, list.length);
                } else {
                    itemList = Arrays.copyOfRange(list, 0, list.length - 1);
                }
                //popMenu 按下背景色
                view.setBackgroundColor(ColorUtils.getColor(R.color.colorGrayC));
                // Reuses the XPopup.Builder that CallGroupAdapter keeps for this position rather
                // than building a new one.
                XPopup.Builder popMenuBuilder = ((CallGroupAdapter) adapter).getMapBuilder().get(position);
                // The dismiss callback restores white, undoing the gray background set when the
                // menu opened.
                popMenuBuilder.hasShadowBg(false).setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss() {
                        //popMenu 消失 背景色
                        view.setBackgroundColor(Color.WHITE);
                    }
                }).atView(view).asAttachList(itemList, null, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        // This position is the index within itemList and shadows the row position.
                        // 0 copies the number, 1 copies it and calls FuncHelper.openWxApp, and 2
                        // stores it and goes through checkSmsPermission.
                        if (position == 0) {
                            FuncHelper.copyToClipboard(mContext, item.getNumber());
                        } else if (position == 1) {
                            FuncHelper.copyToClipboard(mContext, item.getNumber());
                            FuncHelper.openWxApp(mContext);
                        } else if (position == 2) {
                            number = item.getNumber();
                            checkSmsPermission();
                        }
                    }
                }).show();
                return true;
            }
        });
        mCallGroupAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<CallGroupItem> data = adapter.getData();
                CallGroupItem callGroupItem = data.get(position);
                // Opens AddClientActivity with the row and its index under request code 1.
                // onActivityResult uses the returned index and number to update the same row.
                Intent intent = new Intent(mContext, AddClientActivity.class);
                intent.putExtra("custom", (Serializable) callGroupItem);
                intent.putExtra("position", position);
                startActivityForResult(intent, 1);
            }
        });
        // Ties load-more to this RecyclerView, so scrolling to the end calls onLoadMoreRequested.
        mCallGroupAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mRecyclerView.setAdapter(mCallGroupAdapter);
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);
        // setOnRefreshListener only fires on a user pull, so the first load shows the spinner and
        // calls onRefresh directly.
        setRefreshing(true);
        this.onRefresh();
    }

    public void showDialer() {
        // The enter animation starts before the pad becomes visible, and showDial is updated last.
        mLlDialer.startAnimation(mAnimationEnter);
        mLlDialer.setVisibility(View.VISIBLE);
        showDial = true;
    }

    public void closeDialer() {
        // Mirrors showDialer: it runs the exit animation, hides the pad and clears showDial.
        mLlDialer.startAnimation(mAnimationExit);
        mLlDialer.setVisibility(View.GONE);
        showDial = false;
    }

    @Override
    public void onRefresh() {
        // SipHelper picks which callback runs. Both this onFinish and the one in getSipList hide
        // the spinner, so whichever comes last leaves it off.
        SipHelper.getCallType(mContext, new ISipHelperCallback() {
            @Override
            public void isVoip() {
                getSipList();
                canLoadMore = true;
            }

            @Override
            public void isSim() {
                getSimList();
                canLoadMore = false;
            }

            @Override
            public void onFinish() {
                //取消RefreshView
                setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        if (canLoadMore) {
            // Asks for currentPage with NO_CACHE, so later pages always come from the network,
            // unlike the cached first page.
            GetRequest<CommonResponse<List<CallGroupItem>>> request = OkGo.<CommonResponse<List<CallGroupItem>>>get(Constants.SIP_GROUP)
                    .params("p", currentPage)
                    .cacheMode(CacheMode.NO_CACHE);
            request.execute(new JsonCallback<CommonResponse<List<CallGroupItem>>>(mContext) {
                @Override
                public void onSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                    List<CallGroupItem> data = response.body().data;
                    // A non-empty page advances paging. After a refresh, the request asks for p=2
                    // and a successful answer moves currentPage to 3. A null or empty page calls
                    // loadMoreEnd, which stops further requests.
                    if (data != null && data.size() > 0) {
                        // 加载成功，分页数据加1
                        mCallGroupAdapter.loadMoreComplete();
                        currentPage++;
                        mCallGroupAdapter.addData(data);
                    } else {
                        // 完成并隐藏上拉
                        mCallGroupAdapter.loadMoreEnd();
                    }
                }

                @Override
                public void onError(Response<CommonResponse<List<CallGroupItem>>> response) {
                    // 隐藏上拉进度条
                    mCallGroupAdapter.loadMoreFail();
                    showToast(response.getException().getMessage());
                }
            });
        } else {
            // On the SIM list, loadMoreEnd is posted through a Handler on the current thread's
            // looper. It therefore runs after this callback returns, not inside the adapter's own
            // load-more dispatch.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // 完成并隐藏上拉
                    mCallGroupAdapter.loadMoreEnd();
                }
            });
        }
    }

    //获取SIM卡通话记录
    private void getSimList() {
        // Opens the default Realm here; the close at the end of the method releases it.
        Realm realm = Realm.getDefaultInstance();
        // Every stored call record, newest first by "date". findAll is a synchronous query, so the
        // isLoaded check passes right away.
        RealmResults<CallGroupItem> result = realm.where(CallGroupItem.class)
                .findAll()
                .sort("date", Sort.DESCENDING);
        if (result.isLoaded()) {
            if (mCallGroupAdapter != null) {
                //移除footerView
                mCallGroupAdapter.removeAllFooterView();
                //取消RefreshView
                setRefreshing(false);
                // copyFromRealm returns detached objects, so the adapter's data stays usable after
                // realm.close() below.
                List<CallGroupItem> datas = realm.copyFromRealm(result);
                if (datas != null && datas.size() > 0) {
                    mCallGroupAdapter.setNewData(datas);
                    mCallGroupAdapter.disableLoadMoreIfNotFullPage();
                } else {
                    // With no records, the list is cleared and an empty view is inflated against
                    // the RecyclerView's parent.
                    mCallGroupAdapter.setNewData(null);
                    View noData = inflater.inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
                    mCallGroupAdapter.setEmptyView(noData);
                }
            }
        }
        realm.close();
    }

    //获取VOIP通话记录
    private void getSipList() {
        GetRequest<CommonResponse<List<CallGroupItem>>> request = OkGo.<CommonResponse<List<CallGroupItem>>>get(Constants.SIP_GROUP)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new JsonCallback<CommonResponse<List<CallGroupItem>>>(mContext) {
            @Override
            public void onSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                super.onSuccess(response);
                List<CallGroupItem> datas = response.body().data;
                if (ObjectUtils.isNotEmpty(datas)) {
                    mCallGroupAdapter.setNewData(datas);
                    mCallGroupAdapter.disableLoadMoreIfNotFullPage();
                    // A fresh first page means the next load-more must ask for page 2 again.
                    currentPage = 2;
                } else {
                    mCallGroupAdapter.setNewData(null);
                    View noData = inflater.inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
                    mCallGroupAdapter.setEmptyView(noData);
                }
            }

            @Override
            public void onCacheSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                // The cached result takes the same path as a network one, so the later network
                // result replaces it via setNewData.
                onSuccess(response);
            }

            @Override
            public void onFinish() {
                //移除footerView
                mCallGroupAdapter.removeAllFooterView();
                //取消RefreshView
                setRefreshing(false);
            }
        });
    }

    //手动设置刷新
    private void setRefreshing(final boolean refreshing) {
        // Posting defers the change to the layout's message queue. This lets callers such as
        // initData use it before the view is laid out.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    public void showToast(String msg) {
        // The Snackbar is anchored on the list, so it needs mRecyclerView to be attached.
        Snackbar.make(mRecyclerView, msg, Snackbar.LENGTH_SHORT).show();
    }

    private void initDialer() {
        mLlDialer = contentView.findViewById(R.id.ll_dialer);
        mLlNumber = contentView.findViewById(R.id.ll_number);
        mTvPhoneNum = contentView.findViewById(R.id.tv_number);
        mAnimationExit = AnimationUtils.loadAnimation(mContext, R.anim.anim_dialog_exit);
        mAnimationEnter = AnimationUtils.loadAnimation(mContext, R.anim.anim_dialog_enter);
        initClickListener();
    }

    private void initClickListener() {
        // One listener dispatches by view id. Digit, "*" and "#" keys append, the delete key
        // removes the last character, the call key dials the shown text, and the client key
        // switches MainActivity to page 1.
        myOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.ll_num_1:
                        addNumber("1");
                        break;
                    case R.id.ll_num_2:
                        addNumber("2");
                        break;
                    case R.id.ll_num_3:
                        addNumber("3");
                        break;
                    case R.id.ll_num_4:
                        addNumber("4");
                        break;
                    case R.id.ll_num_5:
                        addNumber("5");
                        break;
                    case R.id.ll_num_6:
                        addNumber("6");
                        break;
                    case R.id.ll_num_7:
                        addNumber("7");
                        break;
                    case R.id.ll_num_8:
                        addNumber("8");
                        break;
                    case R.id.ll_num_9:
                        addNumber("9");
                        break;
                    case R.id.ll_num_0:
                        addNumber("0");
                        break;
                    case R.id.ll_asterisk:
                        addNumber("*");
                        break;
                    case R.id.ll_pound_sign:
                        addNumber("#");
                        break;
                    case R.id.ll_del:
                        delNumber();
                        break;
                    case R.id.ll_call:
                        // Dials whatever the number field shows; nothing happens when it is empty.
                        number = mTvPhoneNum.getText().toString();
                        if (!TextUtils.isEmpty(number)) {
                            callNumber();
                        }
                        break;
                    case R.id.ll_client:
                        ((MainActivity) getActivity()).setViewPager(1);
                        break;
                }
            }
        };
        // Long-pressing delete clears the whole number. Long-pressing "#" or the number text
        // pastes from the clipboard.
        myOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getId() == R.id.ll_del) {
                    String numStr = mTvPhoneNum.getText().toString();
                    if (!TextUtils.isEmpty(numStr) && numStr.length() > 0) {
                        mTvPhoneNum.setText("");
                        mLlNumber.setVisibility(View.VISIBLE);
                    }
                } else if (v.getId() == R.id.ll_pound_sign || v.getId() == R.id.tv_number) {
                    String pasteStr = FuncHelper.pasteFromClipboard(mContext);
                    if (TextUtils.isEmpty(pasteStr)) {
                        ToastUtils.showShort(mContext, "粘贴板上没有复制的电话号码");
                    } else {
                        // The whole clipboard text must be digits, whitespace or hyphens. "12-34
                        // 56" is accepted and kept as is, "+12" is rejected, and the pasted text
                        // replaces the current number instead of being appended.
                        Pattern pattern = Pattern.compile("[0-9\\s-]*");
                        Matcher matcher = pattern.matcher(pasteStr);
                        if (matcher.matches()) {
                            mLlNumber.setVisibility(View.VISIBLE);
                            mTvPhoneNum.setText(pasteStr);
                        } else {
                            ToastUtils.showShort(mContext, "粘贴内容只能为数字");
                        }
                    }
                }
                // Consuming the long press keeps the short click from also firing, so a paste via
                // "#" does not add a "#".
                return true;
            }
        };
        contentView.findViewById(R.id.ll_num_1).setOnClickListener(myOnClickListener);
        contentView.findViewById(R.id.ll_num_2).setOnClickListener(myOnClickListener);
        contentView.findViewById(R.id.ll_num_3).setOnClickListener(myOnClickListener);
        contentView.findViewById(R.id.ll_num_4).setOnClickListener(myOnClickListener);
        contentView.findViewById(R.id.ll_num_5).setOnClickListener(myOnClickListener);
        contentView.findViewById(R.id.ll_num_6).setOnClickListener(myOnClickListener);
        contentView.findViewById(R.id.ll_num_7).setOnClickListener(myOnClickListener);
        contentView.findViewById(R.id.ll_num_8).setOnClickListener(myOnClickListener);
        contentView.findViewById(R.id.ll_num_9).setOnClickListener(myOnClickListener);
        contentView.findViewById(R.id.ll_num_0).setOnClickListener(myOnClickListener);
        contentView.findViewById(R.id.ll_asterisk).setOnClickListener(myOnClickListener); //*
        contentView.findViewById(R.id.ll_pound_sign).setOnClickListener(myOnClickListener); //#
        contentView.findViewById(R.id.ll_client).setOnClickListener(myOnClickListener); //客户
        contentView.findViewById(R.id.ll_call).setOnClickListener(myOnClickListener); //拨打
        contentView.findViewById(R.id.ll_del).setOnClickListener(myOnClickListener); //删除
        contentView.findViewById(R.id.ll_pound_sign).setOnLongClickListener(myOnLongClickListener); //粘贴
        contentView.findViewById(R.id.ll_del).setOnLongClickListener(myOnLongClickListener); //清空
        mTvPhoneNum.setOnLongClickListener(myOnLongClickListener); //粘贴
    }

    private void addNumber(String num) {
        // Shows the number row if it is hidden, then appends. For example, "13" plus "8" gives
        // "138".
        if (mLlNumber.getVisibility() == View.GONE) {
            mLlNumber.setVisibility(View.VISIBLE);
        }
        mTvPhoneNum.setText(mTvPhoneNum.getText().toString() + num);
    }

    private void delNumber() {
        String numStr = mTvPhoneNum.getText().toString();
        // Drops only the last character, so "138" becomes "13"; an empty field is left alone.
        if (!TextUtils.isEmpty(numStr) && numStr.length() > 0) {
            String afterNumStr = numStr.substring(0, numStr.length() - 1);
            mTvPhoneNum.setText(afterNumStr);
            if (TextUtils.isEmpty(afterNumStr)) {
                mLlNumber.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void afterCall() {
        // After a call, the entered number is cleared, but only when something was typed.
        if (!TextUtils.isEmpty(mTvPhoneNum.getText().toString())) {
            mTvPhoneNum.setText("");
            mLlNumber.setVisibility(View.GONE);
            mLlNumber.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 200 from the request-1 launch in onItemChildClick updates the
        // list.
        if (requestCode == 1 && resultCode == 200) {
            // Falls back to row 0 when the extra is missing; the number check below guards that
            // case.
            int position = data.getIntExtra("position", 0);
            CallGroupItem customItem = (CallGroupItem) data.getSerializableExtra("custom");
            if (mCallGroupAdapter != null && ObjectUtils.isNotEmpty(mCallGroupAdapter.getData())) {
                CallGroupItem calllog = (CallGroupItem) mCallGroupAdapter.getItem(position);
                // Comparing numbers keeps the name from landing on a different row if the list
                // changed while the editor was open.
                if (calllog != null && StringUtils.equals(customItem.getNumber(), calllog.getNumber())) {
                    calllog.setName(customItem.getName());
                    // Passes the item as the payload, so only that row rebinds.
                    mCallGroupAdapter.notifyItemChanged(position, calllog);
                }
            }
        }
    }

    /**
     * POSTING runs the handler on the poster's thread. Since it animates views, DialerEvent has to
     * be posted from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void toggleDialer(DialerEvent event) {
        if (showDial) {
            closeDialer();
        } else {
            showDialer();
        }
    }

    //收到通话记录事件时刷新Call列表
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void refreshCallList(CallLogEvent event) {
        Log.i(TAG, event.toString());
        // Only type 1 events refresh, and only once initData has created the adapter.
        if (mCallGroupAdapter != null && event.getType() == 1) {
            setRefreshing(true);
            this.onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery so the handlers no longer touch views after the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public boolean immersionBarEnabled() {
        return true;
    }
}
