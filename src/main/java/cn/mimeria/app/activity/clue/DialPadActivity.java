/*
 * A dial pad screen: a keypad builds a number in a text row above a list of call groups, and the
 * keypad can collapse into a small bar. Key presses append to or trim the shown number; the call
 * key, or a tap on a list row, copies a number into the inherited `number` field and calls the
 * inherited callNumber, and afterCall then clears the display. onRefresh asks SipHelper which mode
 * applies and fills the list either from the SIP_GROUP server endpoint, which pages, or from the
 * local Realm store, which loads everything at once. `canLoadMore` records that choice for
 * onLoadMoreRequested. EventBus events can toggle the keypad or force a reload.
 */
package cn.mimeria.app.activity.clue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.MainActivity;
import cn.mimeria.app.R;
import cn.mimeria.app.activity.client.AddClientActivity;
import cn.mimeria.app.adapter.CallGroupAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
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

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DialPadActivity extends RecyclerViewActivity {
    private final String TAG = getClass().getSimpleName();

    /**
     * Each animation is shared by both panels: whichever panel is being hidden plays
     * mAnimationExit and whichever is being shown plays mAnimationEnter.
     */
    private Animation mAnimationExit;
    private Animation mAnimationEnter;
    private LinearLayout mLlDialerMin;
    private LinearLayout mLlDialer;
    private LinearLayout mLlNumber;
    private TextView mTvPhoneNum;

    private View.OnClickListener myOnClickListener;
    private View.OnLongClickListener myOnLongClickListener;

    /**
     * Y coordinate where the current touch on the list began; mCurPosY holds the latest Y seen
     * while it moves.
     */
    private float mPosY;
    private float mCurPosY;
    /**
     * True while the full keypad is open; it starts true and only showDialer and closeDialer
     * change it, so the swipe, long-press and event handlers can tell which panel is visible.
     */
    private boolean showDial = true;

    /**
     * Set by the onRefresh callbacks: true in VoIP mode, where the server returns pages, and false
     * in SIM mode, where the Realm query returns every row at once.
     */
    private boolean canLoadMore = false;

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, DialPadActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialpad);

        // Registered here and unregistered in onDestroy, so the two @Subscribe handlers receive
        // events for the whole life of the screen.
        registerEventBus();

        initView();

        initData();
    }

    @Override
    public void initView() {
        super.initView();

        mLlDialer = findViewById(R.id.ll_dialer);
        mLlNumber = findViewById(R.id.ll_number);
        mTvPhoneNum = findViewById(R.id.tv_number);

        mLlDialerMin = findViewById(R.id.ll_dialer_min);

        mAnimationExit = AnimationUtils.loadAnimation(this, R.anim.anim_dialog_exit);
        mAnimationEnter = AnimationUtils.loadAnimation(this, R.anim.anim_dialog_enter);

        initClickListener();
        // Collapses the keypad when the user drags the list vertically. For example, a touch going
        // down at y=300 and up at y=340 gives a distance of 40, which is over 25, so the keypad
        // closes. The listener returns false, so the RecyclerView still gets the event and scrolls
        // or clicks normally.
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
                        if (showDial && Math.abs(mCurPosY - mPosY) > 25) {
                            closeDialer();
                        }
                        break;
                }
                return false;
            }
        });

        // The adapter starts with no data; onRefresh fills it through setNewData.
        mAdapter = new CallGroupAdapter(null);

        mIsLoadMore = true;
        mItemClickable = true;
        mItemLongClickable = true;
        mItemChildClickable = true;
    }

    /**
     * A single click listener serves every key and switches on the view id. Only the delete key
     * and the pound key also get the long-press listener.
     */
    private void initClickListener() {
        myOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_num_0:
                        addNumber("0");
                        break;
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
                        // callNumber reads the shared `number` field, so it must be set from the
                        // display first. Pressing call with an empty display does nothing.
                        number = mTvPhoneNum.getText().toString();
                        if (!TextUtils.isEmpty(number)) {
                            callNumber();
                        }
                        break;
                    case R.id.ll_float:
                        finish();
                        break;
                    case R.id.ll_client:
                        // Moves MainActivity's pager to page 1, then finishes the activities above
                        // MainActivity without finishing MainActivity itself, so the user lands on
                        // that page.
                        MainActivity.instance.setViewPager(1);
                        ActivityUtils.finishToActivity(MainActivity.class, false);
                        break;
                    case R.id.ll_dialer_min:
                        showDialer();
                        break;
                }
            }
        };

        myOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on delete clears the whole number and hides the number row, unlike
                // a short press, which removes one character.
                if (v.getId() == R.id.ll_del) {
                    String number = mTvPhoneNum.getText().toString();
                    if (!TextUtils.isEmpty(number) && number.length() > 0) {
                        mTvPhoneNum.setText("");
                        mLlNumber.setVisibility(View.GONE);
                    }
                } else if (v.getId() == R.id.ll_pound_sign) {
                    // A long press on pound pastes from the clipboard. The text must consist only
                    // of digits, whitespace and hyphens: "138 0013-8000" is accepted as it is,
                    // while "+86 138" is rejected because '+' is not in the class. Accepted text
                    // replaces the current number instead of being appended to it.
                    String phone = FuncHelper.pasteFromClipboard(DialPadActivity.this);
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showShort(DialPadActivity.this, "粘贴板上没有复制的电话号码");
                    } else {
                        Pattern pattern = Pattern.compile("[0-9\\s-]*");
                        Matcher matcher = pattern.matcher(phone);
                        if (matcher.matches()) {
                            mLlNumber.setVisibility(View.VISIBLE);
                            mTvPhoneNum.setText(phone);
                        } else {
                            ToastUtils.showShort(DialPadActivity.this, "粘贴内容只能为数字");
                        }
                    }
                }
                return true;
            }
        };

        findViewById(R.id.ll_float).setOnClickListener(myOnClickListener);

        findViewById(R.id.ll_num_1).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_num_2).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_num_3).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_num_4).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_num_5).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_num_6).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_num_7).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_num_8).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_num_9).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_num_0).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_asterisk).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_pound_sign).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_client).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_call).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_del).setOnClickListener(myOnClickListener);

        mLlDialerMin.setOnClickListener(myOnClickListener);

        findViewById(R.id.ll_pound_sign).setOnLongClickListener(myOnLongClickListener);
        findViewById(R.id.ll_del).setOnLongClickListener(myOnLongClickListener);
    }

    /**
     * Shows the number row when the first character is typed, then appends the character to the
     * displayed text.
     */
    private void addNumber(String number) {
        if (mLlNumber.getVisibility() == View.GONE) {
            mLlNumber.setVisibility(View.VISIBLE);
        }
        mTvPhoneNum.setText(mTvPhoneNum.getText().toString() + number);
    }

    /**
     * Removes the last character. Once the text becomes empty, the row is hidden again, so an
     * empty number is never left on screen.
     */
    private void delNumber() {
        String number = mTvPhoneNum.getText().toString();
        if (!TextUtils.isEmpty(number) && number.length() > 0) {
            number = number.substring(0, number.length() - 1);
            mTvPhoneNum.setText(number);
            if (TextUtils.isEmpty(number)) {
                mLlNumber.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plays the enter animation on the full keypad and the exit animation on the minimized bar.
     * Visibility changes straight away, while the animations run on top of it.
     */
    public void showDialer() {
        mLlDialer.startAnimation(mAnimationEnter);
        mLlDialer.setVisibility(View.VISIBLE);
        mLlDialerMin.startAnimation(mAnimationExit);
        mLlDialerMin.setVisibility(View.GONE);
        showDial = true;
    }

    /**
     * The mirror of showDialer: the keypad slides out and the minimized bar appears, and clicking
     * that bar calls showDialer.
     */
    public void closeDialer() {
        mLlDialer.startAnimation(mAnimationExit);
        mLlDialer.setVisibility(View.GONE);
        mLlDialerMin.startAnimation(mAnimationEnter);
        mLlDialerMin.setVisibility(View.VISIBLE);
        showDial = false;
    }

    /**
     * Called after a call is placed: clears any shown number, and when callType is 2 it also
     * closes the screen.
     */
    @Override
    protected void afterCall() {
        if (!TextUtils.isEmpty(mTvPhoneNum.getText().toString())) {
            mTvPhoneNum.setText("");
            mLlNumber.setVisibility(View.GONE);
        }

        if (callType == 2) {
            finish();
        }
    }

    /**
     * A tap on a row dials that row's number directly, without putting it into the keypad display.
     */
    @Override
    protected void itemClick(BaseQuickAdapter adapter, View view, int position) {
        CallGroupItem item = (CallGroupItem) adapter.getData().get(position);
        number = item.getNumber();
        callNumber();
    }

    /**
     * Opens the client editor with the tapped item and its position, using request code 1.
     * onActivityResult expects the same two extras back, along with result code 200.
     */
    @Override
    protected void itemChildClick(BaseQuickAdapter adapter, View view, int position) {
        List<CallGroupItem> list = adapter.getData();
        Intent intent = new Intent(this, AddClientActivity.class);
        intent.putExtra("custom", (Serializable) list.get(position));
        intent.putExtra("position", position);
        startActivityForResult(intent, 1);
    }

    /**
     * A long press collapses the keypad and shows a popup menu attached to the row. The menu uses
     * every entry of arr_popup_call only when the "open_sms" preference is "1" and the number
     * passes the simple mobile check. Otherwise the last entry is dropped: with three entries,
     * copyOfRange(0, 2) keeps the first two, so pos 2 can't be selected.
     */
    @Override
    protected void itemLongClick(BaseQuickAdapter adapter, View view, int position) {
        if (showDial) {
            closeDialer();
        }

        final CallGroupItem item = (CallGroupItem) adapter.getData().get(position);
        String[] arrPhone;
        String openSms = SPStaticUtils.getString("open_sms", "0");
        String[] arrPhoneAll = getResources().getStringArray(R.array.arr_popup_call);
        if (StringUtils.equals(openSms, "1") && RegexUtils.isMobileSimple(item.getNumber())) {
            arrPhone = arrPhoneAll;
        } else {
            arrPhone = Arrays.copyOfRange(arrPhoneAll, 0, arrPhoneAll.length - 1);
        }
        //不弹出底部对话框，条目变色
        view.setBackgroundColor(ColorUtils.getColor(R.color.colorGrayC));
        ((CallGroupAdapter) adapter).getMapBuilder().get(position).hasShadowBg(false)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss() {
                        view.setBackgroundColor(Color.WHITE);
                    }
                }).atView(view)
                .asAttachList(arrPhone, null, new OnSelectListener() {
                    @Override
                    public void onSelect(int pos, String text) {
                        // Pos 0 copies the number. Pos 1 copies it and then calls
                        // FuncHelper.openWxApp. Pos 2 stores it in `number` and goes through the
                        // inherited checkSmsPermission.
                        if (pos == 0) {
                            FuncHelper.copyToClipboard(DialPadActivity.this, item.getNumber());
                        } else if (pos == 1) {
                            FuncHelper.copyToClipboard(DialPadActivity.this, item.getNumber());
                            FuncHelper.openWxApp(DialPadActivity.this);
                        } else if (pos == 2) {
                            number = item.getNumber();
                            checkSmsPermission();
                        }
                    }
                }).show();
    }

    /**
     * The list source depends on the call type reported by SipHelper. canLoadMore is assigned
     * right after the matching load starts, and onFinish stops the refresh spinner in both modes.
     */
    @Override
    public void onRefresh() {
        SipHelper.getCallType(this, new ISipHelperCallback() {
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
                setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // In server mode this fetches page currentPage and passes the result to the inherited
        // loadMoreSuccess or loadMoreError. In SIM mode there are no further pages, so loadMoreEnd
        // is posted to the main looper and runs after the adapter's load-more callback has
        // returned, not inside it.
        if (canLoadMore) {
            OkGo
                    .<CommonResponse<List<CallGroupItem>>>get(Constants.SIP_GROUP)
                    .params("p", currentPage)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new JsonCallback<CommonResponse<List<CallGroupItem>>>(DialPadActivity.this) {
                        @Override
                        public void onSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                            List<CallGroupItem> list = response.body().data;
                            loadMoreSuccess(list);
                        }

                        @Override
                        public void onError(Response<CommonResponse<List<CallGroupItem>>> response) {
                            loadMoreError(response.getException().getMessage());
                        }
                    });
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadMoreEnd();
                }
            });
        }
    }

    /**
     * Reads every CallGroupItem from the default Realm, newest date first. copyFromRealm turns the
     * results into detached objects, so the adapter can still use them after realm.close() at the
     * end of this method. An empty result shows the empty view.
     */
    private void getSimList() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<CallGroupItem> results = realm.where(CallGroupItem.class).findAll().sort("date", Sort.DESCENDING);
        if (results.isLoaded() && mAdapter != null) {
            mAdapter.removeAllFooterView();
            setRefreshing(false);
            List<CallGroupItem> list = realm.copyFromRealm(results);
            if (list != null && list.size() > 0) {
                mAdapter.setNewData(list);
                mAdapter.disableLoadMoreIfNotFullPage();
            } else {
                showEmpty("");
            }
        }
        realm.close();
    }

    /**
     * FIRST_CACHE_THEN_REQUEST can deliver two results: a cached one through onCacheSuccess, which
     * simply reuses onSuccess, and then the network one, which replaces it through setNewData. The
     * request sends no "p" parameter, and its result is treated as the first page, so currentPage
     * becomes 2 and the next load-more asks for p=2.
     */
    private void getSipList() {
        OkGo
                .<CommonResponse<List<CallGroupItem>>>get(Constants.SIP_GROUP)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<CallGroupItem>>>(DialPadActivity.this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                        super.onSuccess(response);
                        List<CallGroupItem> list = response.body().data;
                        if (ObjectUtils.isNotEmpty(list)) {
                            mAdapter.setNewData(list);
                            mAdapter.disableLoadMoreIfNotFullPage();
                            currentPage = 2;
                        } else {
                            showEmpty("");
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        refreshFinish();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles results from the editor opened in itemChildClick, and only when it returns
        // code 200.
        if (requestCode == 1 && resultCode == 200) {
            int position = data.getIntExtra("position", 0);
            CallGroupItem item = (CallGroupItem) data.getSerializableExtra("custom");
            if (mAdapter != null && ObjectUtils.isNotEmpty(mAdapter.getData())) {
                CallGroupItem customItem = (CallGroupItem) mAdapter.getData().get(position);
                // The name is copied only if the row at that position still has the same number.
                // If the list was reloaded while the editor was open, a different item may now sit
                // at that position and is left alone.
                if (StringUtils.equals(item.getNumber(), customItem.getNumber())) {
                    customItem.setName(item.getName());
                    // Passing the item as the payload gives a partial rebind of that single row
                    // instead of a full refresh.
                    mAdapter.notifyItemChanged(position, customItem);
                }
            }
        }
    }

    /**
     * POSTING mode runs this on whichever thread posted the DialerEvent. It flips the keypad
     * between open and minimized.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void toggleDialer(DialerEvent event) {
        if (showDial) {
            closeDialer();
        } else {
            showDialer();
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void refreshCallList(CallLogEvent event) {
        Log.i(TAG, event.toString());

        // Only events of type 1 reload the list. The spinner is turned on first because onRefresh
        // can be triggered here without a user pull.
        if (mAdapter != null && event.getType() == 1) {
            setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Unregisters from EventBus, matching the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }
}
