/*
 * Shows one client's detail screen: a header with company or name, masked phone, location, creator
 * line and star level, a five-step status bar, and six tabbed fragments with a bottom add button.
 * The client arrives as the Serializable "custom" extra together with a "position" index, and
 * every result sent back carries that same position. An ownership check compares the stored
 * staff_id with the client's staff id and gates the call and more menu, the bottom button and
 * status changes. Status changes, follow-up logs and edits set a changed flag, and the back press
 * then returns result 100 with the updated client, while releasing the client returns result 300.
 */
package cn.mimeria.app.activity.client;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.contract.AddContractActivity;
import cn.mimeria.app.activity.order.AddOrderActivity;
import cn.mimeria.app.activity.payback.AddPaybackActivity;
import cn.mimeria.app.activity.remind.AddRemindActivity;
import cn.mimeria.app.adapter.ViewPagerAdapter;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.base.PermissionActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.fragment.client.CallLogFragment;
import cn.mimeria.app.fragment.client.ContractFragment;
import cn.mimeria.app.fragment.client.FollowFragment;
import cn.mimeria.app.fragment.client.OrderFragment;
import cn.mimeria.app.fragment.client.PaybackFragment;
import cn.mimeria.app.fragment.client.ReceiveFragment;
import cn.mimeria.app.helper.SipHelper;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.ClientAddLogPopup;
import cn.mimeria.app.views.CustomAttachPopup;
import cn.mimeria.app.views.DialogCommon;

import com.allen.library.SuperButton;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.util.XPopupUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class ClientActivity extends PermissionActivity implements View.OnClickListener {

    private final String TAG = ClientActivity.class.getSimpleName();
    /**
     * The client being shown; it is replaced after an edit or a follow-up log, so every method
     * reads this field fresh rather than keeping its own copy.
     */
    private CallGroupItem mClient;
    /**
     * List index passed in by the caller; nothing here uses it except to echo it back in each
     * result intent.
     */
    private int mPosition;
    private TextView mTvCompany, mTvAddTime;
    private LinearLayout mLlCall, mLlMore;

    private LinearLayout mLlViewPager;
    private SlidingTabLayout mTabLayout;
    private SuperButton mBtnBottom;
    private ViewPager mViewPager;
    /**
     * Ordered by tab index: the list index equals the tab position that updateBottomBtn and
     * clickBottomBtn test against.
     */
    private List<BaseFragment> fragments;
    /**
     * Current tab, kept in step by both the tab strip and the pager listeners: 0 follow, 1 call
     * log, 2 receive, 3 order, 4 contract, 5 payback.
     */
    private int mTabPos = 0;

    private TextView mTvMobile;
    private ImageView mIvLevel;

    /**
     * Buttons 1 to 4 stand for statuses 1 to 4, and button 5 stands for status 99; the ImageViews
     * are the matching markers.
     */
    private SuperButton mBtnStatus1, mBtnStatus2, mBtnStatus3, mBtnStatus4, mBtnStatus5;
    private ImageView mIvStatus1, mIvStatus2, mIvStatus3, mIvStatus4, mIvStatus5;

    /**
     * Set by any successful change and never cleared; onBackPressed uses it to decide whether to
     * return result 100.
     */
    private boolean mIsUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        // The extras must be read before initView, because initHeaderAction and initBottomAction
        // call checkStaffId, which reads mClient.
        mClient = (CallGroupItem) getIntent().getSerializableExtra("custom");
        mPosition = getIntent().getIntExtra("position", 0);
        initView();
        initData();
        initViewPager();
    }

    @Override
    protected void initView() {
        super.initView();
        mTvCompany = findViewById(R.id.tv_company);
        mTvMobile = findViewById(R.id.tv_mobile);
        mTvAddTime = findViewById(R.id.tv_addtime);
        mIvLevel = findViewById(R.id.iv_level);
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager);

        initHeaderAction();
        initStatusClickListener();
        initBottomAction();

        findViewById(R.id.btn_left).setOnClickListener(this);
    }

    /**
     * Header拨打电话事件
     */
    private void initHeaderAction() {
        mLlCall = findViewById(R.id.ll_call);
        mLlMore = findViewById(R.id.ll_more);
        // For clients owned by another staff member, the call and more entries are removed from
        // the layout rather than just disabled.
        if (checkStaffId()) {
            mLlCall.setOnClickListener(this);
            mLlMore.setOnClickListener(this);
        } else {
            mLlCall.setVisibility(View.GONE);
            mLlMore.setVisibility(View.GONE);
        }
    }

    /**
     * 客户状态点击事件
     */
    private void initStatusClickListener() {
        mBtnStatus1 = findViewById(R.id.btn_status1);
        mBtnStatus2 = findViewById(R.id.btn_status2);
        mBtnStatus3 = findViewById(R.id.btn_status3);
        mBtnStatus4 = findViewById(R.id.btn_status4);
        mBtnStatus5 = findViewById(R.id.btn_status5);

        mIvStatus1 = findViewById(R.id.iv_status1);
        mIvStatus2 = findViewById(R.id.iv_status2);
        mIvStatus3 = findViewById(R.id.iv_status3);
        mIvStatus4 = findViewById(R.id.iv_status4);
        mIvStatus5 = findViewById(R.id.iv_status5);

        mBtnStatus1.setOnClickListener(this);
        mBtnStatus2.setOnClickListener(this);
        mBtnStatus3.setOnClickListener(this);
        mBtnStatus4.setOnClickListener(this);
        mBtnStatus5.setOnClickListener(this);
    }

    /**
     * 底部按钮点击事件，用于添加记录等
     */
    private void initBottomAction() {
        mBtnBottom = findViewById(R.id.btn_bottom);
        mLlViewPager = findViewById(R.id.ll_view_pager);
        // For non-owners the bottom button is hidden and the pager's bottom padding is cleared so
        // the list fills that space; updateBottomBtn returns early for them, so the button never
        // reappears.
        if (checkStaffId()) {
            mBtnBottom.setOnClickListener(this);
        } else {
            mBtnBottom.setVisibility(View.GONE);
            mLlViewPager.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 检查是否是当前员工的客户
     */
    private boolean checkStaffId() {
        // Reads the stored staff_id string from preferences and parses it on every call, so a
        // change to the stored id is seen the next time any gated action runs.
        return Integer.parseInt(SPStaticUtils.getString("staff_id")) == this.mClient.getStaff_id();
    }

    /**
     * 设置用户数据，如手机号码，姓名，归属地等等
     */
    protected void initData() {
        // Copies the phone into the inherited number field, which is also used for the masked
        // display below.
        number = mClient.getNumber();
        // Picks one of three layouts. With a company, the title is the company and the subtitle
        // shows name, masked phone and location. With only a name, the title is the name. With
        // neither, the title is the masked phone and the subtitle is the location or a fixed
        // unknown-location text.
        if (!TextUtils.isEmpty(mClient.getCompany())) {
            mTvCompany.setText(mClient.getCompany());
            mTvMobile.setText(mClient.getName() + " " + SipHelper.encryptMobile(number, 2) + " " + mClient.getGeocodedLocation());
        } else if (!TextUtils.isEmpty(mClient.getName())) {
            mTvCompany.setText(mClient.getName());
            mTvMobile.setText(SipHelper.encryptMobile(number, 2) + " " + mClient.getGeocodedLocation());
        } else {
            mTvCompany.setText(SipHelper.encryptMobile(number, 2));
            mTvMobile.setText(TextUtils.isEmpty(mClient.getGeocodedLocation()) ? "归属地未知" : mClient.getGeocodedLocation());
        }
        // addtime is in seconds, so it is multiplied by the long literal 1000L to get
        // milliseconds; the long type keeps a ten-digit second count from overflowing int.
        mTvAddTime.setText(mClient.getCreator() + " 创建于 " + DateUtils.timestampToString(mClient.getAddtime() * 1000L, DateUtils.YYYY_MM_DD));

        updateStatusView(mClient.getStatus());

        // Levels 1 to 3 choose a star icon, for example level 2 gives ico_star2; 0, negative or
        // larger values hide the icon.
        int level = mClient.getLevel();
        if (level < 1 || level > 3) {
            mIvLevel.setVisibility(View.GONE);
        } else {
            int pic = R.mipmap.ico_star1;
            if (level == 2) {
                pic = R.mipmap.ico_star2;
            } else if (level == 3) {
                pic = R.mipmap.ico_star3;
            }
            mIvLevel.setVisibility(View.VISIBLE);
            mIvLevel.setImageResource(pic);
        }

    }

    /**
     * 渲染客户状态
     *
     * @param status 客户状态
     */
    private void updateStatusView(int status) {
        // Maps status values to button indexes: 1 to 4 become 0 to 3 and 99 becomes 4. Any other
        // value returns without touching the buttons, so they keep their current look.
        if (status > 0 && status <= 4) {
            setSelectedStatus(status - 1);
        } else if (status == 99) {
            setSelectedStatus(4);
        }
    }

    /**
     * 选择客户状态
     *
     * @param position 选中的位置
     */
    private void setSelectedStatus(int position) {
        SuperButton[] buttons = {mBtnStatus1, mBtnStatus2, mBtnStatus3, mBtnStatus4, mBtnStatus5};
        ImageView[] views = {mIvStatus1, mIvStatus2, mIvStatus3, mIvStatus4, mIvStatus5};

        // Resets all five buttons first, so moving to a lower status clears the highlight left by
        // a higher one.
        for (int j = 0; j < buttons.length; j++) {
            buttons[j].setShapeSolidColor(ColorUtils.getColor(R.color.bg_client_status_normal)).setUseShape();
            buttons[j].setTextColor(ColorUtils.getColor(R.color.client_status_0));
            views[j].setVisibility(View.GONE);
        }

        // Statuses 1 to 4 fill the bar cumulatively; for example, status 3 gives index 2, and
        // buttons 0, 1 and 2 are highlighted with their markers shown. Index 4 is exclusive: only
        // the last button is drawn dark with white text, and the first four stay in the reset
        // style.
        if (position < 4) {
            for (int i = 0; i <= position; i++) {
                buttons[i].setShapeSolidColor(ColorUtils.getColor(R.color.colorGrayFC)).setUseShape();
                buttons[i].setTextColor(ColorUtils.getColor(R.color.client_status_3));
                views[i].setVisibility(View.VISIBLE);
            }
        } else {
            buttons[4].setShapeSolidColor(ColorUtils.getColor(R.color.colorGray3)).setUseShape();
            buttons[4].setTextColor(Color.WHITE);
            views[4].setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化Fragments
     */
    protected void initViewPager() {
        // Add order defines the tab positions, and clickBottomBtn casts index 0 to FollowFragment,
        // so reordering these blocks must be matched in updateBottomBtn and clickBottomBtn.
        fragments = new ArrayList<>();

        FollowFragment followFragment = FollowFragment.newInstance(mClient.getId());
        followFragment.setTitle(getString(R.string.tab_client_follow));
        fragments.add(followFragment);

        // The call log tab gets the whole client object, while the other tabs get only the client
        // id.
        CallLogFragment callLogFragment = CallLogFragment.newInstance(mClient);
        callLogFragment.setTitle(getString(R.string.tab_client_record));
        fragments.add(callLogFragment);

        ReceiveFragment receiveFragment = ReceiveFragment.newInstance(mClient.getId());
        receiveFragment.setTitle(getString(R.string.tab_client_receive));
        fragments.add(receiveFragment);

        OrderFragment orderFragment = OrderFragment.newInstance(mClient.getId());
        orderFragment.setTitle(getString(R.string.tab_client_order));
        fragments.add(orderFragment);

        ContractFragment contractFragment = ContractFragment.newInstance(mClient.getId());
        contractFragment.setTitle(getString(R.string.mine_contract));
        fragments.add(contractFragment);

        PaybackFragment paybackFragment = PaybackFragment.newInstance(mClient.getId());
        paybackFragment.setTitle(getString(R.string.mine_payback));
        fragments.add(paybackFragment);

        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(this.getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps all six fragments alive, so swiping
        // between tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mTabLayout.setViewPager(mViewPager);
        // A tap on a tab arrives here. A swipe arrives in onPageSelected, which also moves the tab
        // strip, so mTabPos stays in sync whichever way the tab changes.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mTabPos = position;
                updateBottomBtn();
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabPos = position;
                mTabLayout.setCurrentTab(mTabPos);
                updateBottomBtn();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 设置底部添加记录按钮显示与隐藏
     */
    private void updateBottomBtn() {
        // Non-owners keep the button hidden as set in initBottomAction.
        if (!checkStaffId()) return;
        // The call log and receive tabs have no add action, so the button goes away and the
        // padding is cleared. The other tabs show it and reserve 50dp at the bottom so the last
        // list rows are not covered.
        if (mTabPos == 1 || mTabPos == 2) {
            mBtnBottom.setVisibility(View.GONE);
            mLlViewPager.setPadding(0, 0, 0, 0);
        } else {
            mBtnBottom.setVisibility(View.VISIBLE);
            mLlViewPager.setPadding(0, 0, 0, SizeUtils.dp2px(50f));
            if (mTabPos == 0) {
                mBtnBottom.setText(getString(R.string.action_log2));
            } else if (mTabPos == 3) {
                mBtnBottom.setText(getString(R.string.title_add_order));
            } else if (mTabPos == 4) {
                mBtnBottom.setText(getString(R.string.title_add_contract));
            } else if (mTabPos == 5) {
                mBtnBottom.setText(getString(R.string.title_add_payback));
            }
        }
    }

    /**
     * 点击底部按钮事件
     */
    private void clickBottomBtn() {
        // Tabs 1 and 2 have no branch here, because the button is hidden on them.
        if (mTabPos == 0) {
            // The follow tab opens an add-log popup with the keyboard shown. Its callback replaces
            // mClient with the returned data, redraws the header and reloads the follow list in
            // the first fragment.
            new XPopup.Builder(this).autoOpenSoftInput(true).asCustom(
                    new ClientAddLogPopup(this, mClient, new ClientAddLogPopup.CallBackNotifyChanged() {
                        @Override
                        public void notifyDataChanged(CallGroupItem data) {
                            mIsUpdate = true;
                            mClient = data;
                            initData();
                            FollowFragment fragment = (FollowFragment) fragments.get(0);
                            fragment.onRefresh();
                        }
                    })
            ).show();
        } else if (mTabPos == 3) {
            AddOrderActivity.runActivity(this, mClient);
        } else if (mTabPos == 4) {
            AddContractActivity.runActivity(this, mClient);
        } else if (mTabPos == 5) {
            AddPaybackActivity.runActivity(this, mClient);
        }
    }

    /**
     * 设置客户状态
     *
     * @param status 客户状态值
     */
    private void setClientStatus(int status) {
        // The new status is sent to the server first. The model and the bar change only in
        // onSuccess, so a failed request leaves the shown status as it was. Non-owners get a toast
        // saying the client cannot be modified.
        if (checkStaffId()) {
            OkGo.<CommonResponse<Void>>post(Constants.CLIENT_SET_STATUS).params("client_id", mClient.getId())
                    .params("status", status)
                    .execute(new JsonCallback<CommonResponse<Void>>(this) {
                        @Override
                        public void onSuccess(Response<CommonResponse<Void>> response) {
                            super.onSuccess(response);
                            mClient.setStatus(status);
                            mIsUpdate = true;
                            updateStatusView(status);
                        }
                    });
        } else {
            ToastUtils.showShort(this, "不能修改该客户信息");
        }
    }


    /**
     * 编辑客户信息
     */
    private void editClient() {
        // Request code 1 is the one onActivityResult checks, together with result 100.
        Intent intent = new Intent(this, EditClientActivity.class);
        intent.putExtra("custom", mClient);
        intent.putExtra("position", mPosition);
        startActivityForResult(intent, 1);
    }

    /**
     * 释放客户，先弹出确认框
     */
    private void delClient() {
        // The confirmation text uses the name, or the phone number when the name is empty.
        String name = mClient.getName();
        if (TextUtils.isEmpty(name)) {
            name = mClient.getNumber();
        }
        final String clientName = name;
        new DialogCommon(this, new DialogCommon.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                // The dialog is closed before the request is sent.
                dialog.dismiss();
                del();
            }
        })
                .setTitle("释放客户")
                .setContent("您确认要释放 " + clientName + " 吗？")
                .setContentGravity(Gravity.CENTER_HORIZONTAL)
                .show();
    }

    /**
     * 执行删除事件
     */
    private void del() {
        // Releases the client with a GET carrying only client_id. On success, it shows the
        // server's message, returns result 300 with the position and closes. In that case any
        // pending 100 result from mIsUpdate is not sent, because finish follows directly.
        OkGo.<CommonResponse<Void>>get(Constants.CLIENT_RECOVER).params("client_id", mClient.getId())
                .execute(new JsonCallback<CommonResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<Void>> response) {
                        super.onSuccess(response);
                        ToastUtils.showShort(ClientActivity.this, response.body().msg);
                        Intent intent = new Intent();
                        intent.putExtra("position", mPosition);
                        setResult(300, intent);
                        finish();
                    }
                });
    }

    /**
     * 增加提醒事件
     */
    private void remindClient() {
        Intent intent = new Intent(this, AddRemindActivity.class);
        // The reminder screen receives only the phone number, under "custom_mobile", not the
        // client object.
        intent.putExtra("custom_mobile", mClient.getNumber());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_call:
                // Refreshes number from the current client before dialling, since an edit may have
                // replaced mClient.
                number = mClient.getNumber();
                callNumber();
                break;
            case R.id.ll_more:
                // Two entries, edit and release; the popup reports the tapped item by id, tv_edit
                // or tv_del.
                String[] array = {getString(R.string.pop_edit), getString(R.string.pop_recover)};
                new XPopup.Builder(this)
                        .atView(mLlMore)
                        .hasShadowBg(false)
                        .offsetX(XPopupUtils.dp2px(this, 6f))
                        .asCustom(new CustomAttachPopup(this, array, new CustomAttachPopup.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case R.id.tv_edit:
                                        editClient();
                                        break;
                                    case R.id.tv_del:
                                        delClient();
                                        break;
                                }
                            }
                        })).show();
                break;
            // These values mirror updateStatusView: buttons 1 to 4 send statuses 1 to 4, and
            // button 5 sends 99.
            case R.id.btn_status1:
                setClientStatus(1);
                break;
            case R.id.btn_status2:
                setClientStatus(2);
                break;
            case R.id.btn_status3:
                setClientStatus(3);
                break;
            case R.id.btn_status4:
                setClientStatus(4);
                break;
            case R.id.btn_status5:
                setClientStatus(99);
                break;
            case R.id.btn_bottom:
                clickBottomBtn();
                break;
            case R.id.btn_left:
                // The title back button goes through onBackPressed, so the changed-client result
                // is also returned on this path.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A result is set only after a change. Otherwise the activity finishes without one, and
        // the caller receives Android's default canceled result.
        if (mIsUpdate) {
            Intent intent = new Intent();
            intent.putExtra("custom", mClient);
            intent.putExtra("position", mPosition);
            setResult(100, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an edit returns 100, the returned client replaces mClient and the header and
        // status bar are redrawn. The fragments are not recreated.
        if (requestCode == 1 && resultCode == 100) {
            // 编辑客户之后
            mClient = (CallGroupItem) data.getSerializableExtra("custom");
            mIsUpdate = true;
            initData();
        }
    }

}
