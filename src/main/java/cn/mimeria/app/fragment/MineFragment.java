/*
 * Builds the workbench screen: a scrollable page with the staff's name, company and call
 * statistics, an optional banner carousel, three badge-bearing header icons and a grid of shortcut
 * tiles that each open another screen. initView inflates and wires the views. initData then sets
 * up pull-to-refresh and calls onRefresh, which loads dashboard data and action permissions from
 * the server and counts pending reminders in the local Realm database. Server results fill the
 * header, hide or show some tiles, set badge dots and save two mobile-display flags to shared
 * preferences. Scrolling fades the toolbar in over the staff-info block, and onClick sends each
 * tile to its screen, checking the loaded permissions before opening orders.
 */
package cn.mimeria.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.WebActivity;
import cn.mimeria.app.activity.business.BusinessActivity;
import cn.mimeria.app.activity.client.ClientSeaActivity;
import cn.mimeria.app.activity.clue.CluePoolActivity;
import cn.mimeria.app.activity.contract.ContractActivity;
import cn.mimeria.app.activity.mine.CloudActivity;
import cn.mimeria.app.activity.mine.CollegeActivity;
import cn.mimeria.app.activity.mine.MomentsActivity;
import cn.mimeria.app.activity.mine.NoticeActivity;
import cn.mimeria.app.activity.mine.RechargeActivity;
import cn.mimeria.app.activity.mine.ServiceActivity;
import cn.mimeria.app.activity.order.OrderActivity;
import cn.mimeria.app.activity.payback.PaybackActivity;
import cn.mimeria.app.activity.remind.RemindActivity;
import cn.mimeria.app.activity.setting.AutoSettingActivity;
import cn.mimeria.app.activity.setting.SettingActivity;
import cn.mimeria.app.activity.setting.SmsHangupActivity;
import cn.mimeria.app.activity.staff.StaffActivity;
import cn.mimeria.app.activity.stats.RankActivity;
import cn.mimeria.app.activity.stats.StatsCallActivity;
import cn.mimeria.app.activity.stats.StatsOrderActivity;
import cn.mimeria.app.activity.stats.StatsPaybackActivity;
import cn.mimeria.app.activity.task.TaskActivity;
import cn.mimeria.app.base.PermissionFragment;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.ActionCodeModel;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.MineModel;
import cn.mimeria.app.models.RemindItem;
import cn.mimeria.app.models.StaffModel;
import cn.mimeria.app.utils.BannerImageLoader;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.SPStaticUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.bugly.beta.Beta;
import com.youth.banner.Banner;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 工作台
 */
public class MineFragment extends PermissionFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, NestedScrollView.OnScrollChangeListener
{
    private final String TAG = getClass().getSimpleName();

    private Toolbar      mToolbar;
    private TextView     mTvTitle;
    private ImageView    mIvNotice,mIvRemind, mIvSetting;
    /**
     * Fixed order set by initBadges: index 0 is the notice icon, 1 the remind icon, 2 the settings
     * icon; onRefresh and remindRedDot address them by these indexes.
     */
    private List<Badge>  mListBadges;
    /**
     * Every shortcut tile, kept so initChannels can give them all the same width and click
     * listener in one loop.
     */
    private List<View>   mListChannels;
    /**
     * Kept as fields, apart from the list, because onRefresh toggles the rank and clue-pool tiles
     * from server flags and initData sets up the staff tile.
     */
    private LinearLayout mLlRank, mLlCluePool, mLlStaff;
    
    private SwipeRefreshLayout mRefreshLayout;
    private View               mRootView;
    
    private RelativeLayout mRlStaffInfo;
    
    private TextView
            mTvName,
            mTvMobile,
            mTvCompany,
            mTvCallCount,
            mTvTotalDuration,
            mTvAverageDuration;
    
    private CardView mCvBanner;
    private Banner   mBanner;
    /**
     * Latest dashboard payload; null until the first successful load, in which case the consultant
     * tile falls back to the phone number in the string resources.
     */
    private MineModel mMine;
    //操作权限
    private ActionCodeModel actionCodeModel;
    
    /**
     * Takes no arguments, so the fragment relies only on shared preferences and server calls for
     * its data.
     */
    public static MineFragment newInstance()
    {
        return new MineFragment();
    }
    
    @Override
    public void initImmersionBar()
    {
        super.initImmersionBar();
        // Dark status-bar icons only once the toolbar is at least half opaque, which matches the
        // light or dark background behind the bar at that point.
        ImmersionBar.with(getActivity())
                .statusBarDarkFont(mToolbar.getAlpha() < 0.5 ? false : true)
                .init();
    }
    
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.fragment_mine, container, false);
        mToolbar = mRootView.findViewById(R.id.toolbar);
        mTvTitle = mRootView.findViewById(R.id.tv_title);
        // Falls back to the tab's own label when the host supplies no title.
        mTvTitle.setText(TextUtils.isEmpty(getTitle()) ? getString(R.string.tab_mine) : getTitle());
        mRootView.findViewById(R.id.ll_action).setOnClickListener(this);
        mRootView.findViewById(R.id.iv_setting).setOnClickListener(this);
        
        NestedScrollView nestedScrollView = mRootView.findViewById(R.id.nested_scroll);
        nestedScrollView.setOnScrollChangeListener(this);
        mRefreshLayout = mRootView.findViewById(R.id.swipe_refresh_layout);
        
        mRlStaffInfo = mRootView.findViewById(R.id.rl_staff_info);
        mTvName = mRootView.findViewById(R.id.tv_name);
        mTvMobile = mRootView.findViewById(R.id.tv_mobile);
        mTvCompany = mRootView.findViewById(R.id.tv_company);
        mTvCallCount = mRootView.findViewById(R.id.tv_call_count);
        mTvTotalDuration = mRootView.findViewById(R.id.tv_total_duration);
        mTvAverageDuration = mRootView.findViewById(R.id.tv_average_duration);
        
        mCvBanner = mRootView.findViewById(R.id.cv_banner);
        mBanner = mRootView.findViewById(R.id.banner);
        
        mIvNotice = mRootView.findViewById(R.id.iv_notice);
        mIvRemind = mRootView.findViewById(R.id.iv_remind);
        mIvSetting = mRootView.findViewById(R.id.iv_setting);
        
        // Badges must be created after the three icon fields are assigned, since each one binds to
        // its icon view.
        initBadges();
        initChannels();
        
        return mRootView;
    }
    
    private void initBadges()
    {
        mListBadges = new ArrayList<>();
        mListBadges.add(new QBadgeView(mContext)
                .bindTarget(mIvNotice)
                .setBadgeTextSize(6, true)
                .stroke(Color.WHITE, 2, true)
                .setShowShadow(false));
        mListBadges.add(new QBadgeView(mContext)
                .bindTarget(mIvRemind)
                .setBadgeTextSize(7, true)
                .stroke(Color.WHITE, 2, true)
                .setShowShadow(false));
        mListBadges.add(new QBadgeView(mContext)
                .bindTarget(mIvSetting)
                .setBadgeTextSize(6, true)
                .stroke(Color.WHITE, 2, true)
                .setShowShadow(false));
    }
    
    private void initChannels()
    {
        mListChannels = new ArrayList<>();
        
        mListChannels.add(mRootView.findViewById(R.id.ll_client_sea));
        mListChannels.add(mRootView.findViewById(R.id.ll_task));
        mListChannels.add(mRootView.findViewById(R.id.ll_remind));
        mListChannels.add(mLlCluePool = mRootView.findViewById(R.id.ll_clue_pool));
        mListChannels.add(mRootView.findViewById(R.id.ll_business));
        mListChannels.add(mRootView.findViewById(R.id.ll_order));
        mListChannels.add(mRootView.findViewById(R.id.ll_contract));
        mListChannels.add(mRootView.findViewById(R.id.ll_payback));
        mListChannels.add(mRootView.findViewById(R.id.ll_robot));
        mListChannels.add(mRootView.findViewById(R.id.ll_sms_multiple));
        mListChannels.add(mRootView.findViewById(R.id.ll_moments));
        mListChannels.add(mRootView.findViewById(R.id.ll_resource));
        mListChannels.add(mRootView.findViewById(R.id.ll_auto_call));
        mListChannels.add(mRootView.findViewById(R.id.ll_college));
        mListChannels.add(mRootView.findViewById(R.id.ll_sms_hangup));
        mListChannels.add(mRootView.findViewById(R.id.ll_stats_call));
        mListChannels.add(mRootView.findViewById(R.id.ll_stats_order));
        mListChannels.add(mRootView.findViewById(R.id.ll_stats_payback));
        mListChannels.add(mLlRank = mRootView.findViewById(R.id.ll_rank));
        mListChannels.add(mRootView.findViewById(R.id.ll_ocr));
        mListChannels.add(mRootView.findViewById(R.id.ll_jianke));
        mListChannels.add(mRootView.findViewById(R.id.ll_service));
        mListChannels.add(mRootView.findViewById(R.id.ll_notice));
        mListChannels.add(mRootView.findViewById(R.id.ll_cloud));
        // The staff tile is looked up here but appended last, so it still gets the shared width
        // and click listener from the loop below.
        mLlStaff = mRootView.findViewById(R.id.ll_staff_manage);
        mListChannels.add(mRootView.findViewById(R.id.ll_consultant));
        mListChannels.add(mRootView.findViewById(R.id.ll_setting));
        mListChannels.add(mLlStaff);
        
        for(View view : mListChannels)
        {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Four tiles per row across the screen width minus 36dp of padding; on a 1080px screen
            // at density 3 that is (1080 − 108) / 4 = 243px per tile.
            params.width = (ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(36)) / 4;
            view.setLayoutParams(params);
            view.setOnClickListener(this);
        }
    }
    
    @Override
    protected void initData()
    {
        // Missing preference defaults to "0", i.e. not an admin.
        String isAdmin = SPStaticUtils.getString("is_admin", "0");
        if("1".equals(isAdmin))
        {
            mLlStaff.setVisibility(View.VISIBLE);
            mLlStaff.setOnClickListener(this);
        }
        else
        {
            mLlStaff.setVisibility(View.VISIBLE);
            mLlStaff.setOnClickListener(this);
        }
        
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);
        
        // First load happens here without a pull gesture, so the data fills in as soon as the
        // views are ready.
        onRefresh();
    }
    
    /**
     * 刷新数据
     */
    @Override
    public void onRefresh()
    {
        //初始化权限
        CheckClickPermission();
        
        // Runs at the same time as the permission request above; the two responses can arrive in
        // either order, and until the permission one lands the order tile shows the no-permission
        // dialog.
        OkGo.<CommonResponse<MineModel>>get(Constants.MINE_INDEX)
                .execute(new JsonCallback<CommonResponse<MineModel>>(mContext)
                {
                    @Override
                    public void onSuccess(Response<CommonResponse<MineModel>> response)
                    {
                        super.onSuccess(response);
                        
                        mMine = response.body().data;
                        // A response without data leaves every view as it was; onFinish still
                        // stops the spinner.
                        if(mMine != null)
                        {
                            setUserInfo(mMine.getStaff());
                            
                            // Shown as valid calls over total calls, e.g. 12 valid of 30 becomes
                            // "12/30".
                            mTvCallCount.setText(mMine.getValid_num() + "/" + mMine.getTotal_num());
                            mTvTotalDuration.setText(mMine.getSum_time());
                            mTvAverageDuration.setText(mMine.getAvg_time());
    
                            setBanner(mMine.getBanners());
                            
                            // A flag of 0 hides the tile; any other value shows it, so the tile
                            // can come back on a later refresh.
                            mLlCluePool.setVisibility(mMine.getIs_source() == 0 ? View.GONE : View.VISIBLE);
                            mLlRank.setVisibility(mMine.getShow_rank() == 0 ? View.GONE : View.VISIBLE);
                            
                            if(mMine.getNotice_unread() > 0)
                                mListBadges.get(0).setBadgeNumber(-1);
                            else
                                mListBadges.get(0).hide(true);
    
                            // The settings dot appears if Bugly has found an app upgrade or the
                            // server reports one with is_update == 1.
                            if(Beta.getUpgradeInfo() != null || mMine.getIs_update() == 1)
                                mListBadges.get(2).setBadgeNumber(-1);
                            else
                                mListBadges.get(2).hide(true);
    
                            // Saved so other screens can later read whether clue and client phone
                            // numbers may be shown.
                            SPStaticUtils.put("show_clue_mobile", mMine.getShow_clue_mobile());
                            SPStaticUtils.put("show_client_mobile", mMine.getShow_client_mobile());
                        }
                    }
                    
                    @Override
                    public void onFinish()
                    {
                        // Runs after success or failure, so the refresh spinner never stays on.
                        setRefreshing(false);
                    }
                });
        
        // Reads local data right away, so the reminder dot updates before the network calls
        // finish.
        remindRedDot();
    }
    
    /**
     * 设置用户信息
     * @param staff
     */
    private void setUserInfo(StaffModel staff)
    {
        // With no staff object the header keeps whatever it showed before.
        if(staff == null)
            return;
        // When there is no name, the phone number takes the name's place and the separate mobile
        // line is hidden so it is not shown twice.
        if(TextUtils.isEmpty(staff.getStaff_name()))
        {
            mTvName.setText(staff.getMobile());
            mTvMobile.setVisibility(View.GONE);
        }else
        {
            mTvName.setText(staff.getStaff_name());
            mTvMobile.setVisibility(View.VISIBLE);
            mTvMobile.setText(staff.getMobile());
        }
        
        // An empty company name is shown as a Chinese placeholder meaning the company name is not
        // filled in.
        mTvCompany.setText(TextUtils.isEmpty(staff.getCompany_name()) ? "公司名称未填写" : staff.getCompany_name());
    }
    
    /**
     * 设置Banner
     * @param list
     */
    private void setBanner(List list)
    {
        // Null is handled as an empty list, so both cases hide the banner card.
        if(list == null)
            list = new ArrayList();
        if(list.size() == 0)
        {
            mCvBanner.setVisibility(View.GONE);
        }else
        {
            mCvBanner.setVisibility(View.VISIBLE);
            // Raw list is passed straight to the banner; BannerImageLoader loads each entry, and
            // the slides rotate every 5000 ms.
            mBanner.setImages(list)
                    .setImageLoader(new BannerImageLoader())
                    .setDelayTime(5 * 1000)
                    .start();
        }
    }
    
    /**
     * 提醒小红点
     */
    private void remindRedDot()
    {
        // Each getDefaultInstance must be paired with close; it is closed right after counting
        // because only the number is needed.
        Realm realm = Realm.getDefaultInstance();
        
        // Counts reminders that are switched on (remind == 1) and due now or later; past ones do
        // not trigger the dot.
        long count = realm.where(RemindItem.class)
                .equalTo("remind", 1)
                .greaterThanOrEqualTo("date", DateUtils.currentTimeMillis())
                .count();
        realm.close();
        if(count > 0)
            mListBadges.get(1).setBadgeNumber(-1);
        else
            mListBadges.get(1).hide(true);
    }

    /**
     * 获取建客地址并打开
     */
    public void getJiankeUrl()
    {
        // The web address is not fixed: it is fetched each time the tile is tapped, and the page
        // opens only when the request succeeds.
        OkGo.<CommonResponse<String>>get(Constants.JIAN_KE)
                .execute(new JsonCallback<CommonResponse<String>>(mContext)
                {
                    @Override
                    public void onSuccess(Response<CommonResponse<String>> response)
                    {
                        WebActivity.runActivity(mContext, getString(R.string.mine_jianke)
                                , response.body().data, false);
                    }
                });
    }
    
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        Log.e(TAG, "scrollY:" + scrollY + ", oldScrollY:" + oldScrollY + ", mRlStaffInfo:" + mRlStaffInfo.getLayoutParams().height);
        
        // The staff-info block's height is the fade distance, and the toolbar's height is how far
        // the page scrolls before fading starts.
        int start = mRlStaffInfo.getLayoutParams().height;
        int end = mToolbar.getLayoutParams().height;
        
        if((scrollY < start + end) && scrollY > end)
        {
            // Alpha grows linearly across the fade band; with start 300 and end 150, scrollY 300
            // gives 150/300 = 0.5 (light font, since it must exceed 0.5) and scrollY 375 gives
            // 0.75 (dark font).
            float alpha = ((float)(scrollY - end)) / start;
            mToolbar.setAlpha(alpha);
            ImmersionBar.with(getActivity()).statusBarDarkFont(alpha > 0.5).init();
        }
        else if(scrollY <= end)
        {
            mToolbar.setAlpha(0);
            ImmersionBar.with(getActivity()).statusBarDarkFont(false).init();
        }else
        {
            mToolbar.setAlpha(1);
            ImmersionBar.with(getActivity()).statusBarDarkFont(true).init();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            // The header action area, the settings icon and the settings tile all lead to the same
            // settings screen.
            case R.id.ll_action:
            case R.id.iv_setting:
            case R.id.ll_setting:
                SettingActivity.runActivity(mContext);
                break;
            
            case R.id.ll_notice:
                NoticeActivity.runActivity(mContext);
                break;
    
            case R.id.ll_clue_pool:
                CluePoolActivity.runActivity(mContext);
                break;
            case R.id.ll_client_sea:
                ActivityUtils.startActivity(ClientSeaActivity.class);
                break;
            case R.id.ll_remind:
                RemindActivity.runActivity(mContext);
                break;
            case R.id.ll_task:
                TaskActivity.runActivity(mContext);
                break;
                
            case R.id.ll_stats_call:
                StatsCallActivity.runActivity(mContext);
                break;
            case R.id.ll_business:
                BusinessActivity.runActivity(mContext);
                break;
            case R.id.ll_order:
                // Orders open only if the permission response has loaded and its sales-order list
                // flag is exactly 1; a missing model or any other value shows the no-permission
                // dialog.
                if (actionCodeModel!=null) {
                    if (actionCodeModel.getSales_order().getS_list() == 1) {
                        OrderActivity.runActivity(mContext);
                    } else {
                        showNoPDialog();
                    }
                }else {
                    showNoPDialog();
                }
                break;
            case R.id.ll_contract:
                ContractActivity.runActivity(mContext);
                break;
            case R.id.ll_payback:
                PaybackActivity.runActivity(mContext);
                break;
    
            case R.id.ll_sms_multiple:
                // These web tiles open fixed addresses from Constants, each titled with its tile's
                // string.
                WebActivity.runActivity(mContext, getString(R.string.mine_sms_multiple), Constants.INDEX_SMS);
                break;
            case R.id.ll_resource:
                WebActivity.runActivity(mContext, getString(R.string.mine_resource), Constants.INDEX_RESOURCE);
                break;
            case R.id.ll_robot:
                WebActivity.runActivity(mContext, getString(R.string.mine_robot), Constants.INDEX_ROBOT);
                break;
            case R.id.ll_auto_call:
                AutoSettingActivity.runActivity(mContext);
                break;
    
            case R.id.ll_sms_hangup:
                SmsHangupActivity.runActivity(mContext);
                break;
            case R.id.ll_moments:
                MomentsActivity.runActivity(mContext);
                break;
            case R.id.ll_college:
                CollegeActivity.runActivity(mContext);
                break;

            case R.id.ll_jianke:
                // Needs a network round trip first; see getJiankeUrl.
                getJiankeUrl();
                break;
            case R.id.ll_rank:
                RankActivity.runActivity(mContext);
                break;
            case R.id.ll_ocr:
                // Goes to the recharge screen, started through its run method rather than
                // runActivity.
                RechargeActivity.run(mContext);
                break;
            case R.id.ll_stats_order:
                StatsOrderActivity.runActivity(mContext);
                break;
            case R.id.ll_stats_payback:
                StatsPaybackActivity.runActivity(mContext);
                break;
            case R.id.ll_service:
                ServiceActivity.runActivity(mContext);
                break;
    
            case R.id.ll_staff_manage:
                StaffActivity.runActivity(mContext);
                break;
    
            case R.id.ll_cloud:
                CloudActivity.runActivity(mContext);
                break;
            case R.id.ll_consultant:
                // Fills the number field from the parent class: the server's consultant number
                // once the dashboard has loaded, otherwise the default from string resources; an
                // empty number starts nothing.
                number = mMine != null ? mMine.getConsultant() : getString(R.string.consultant_tel);
                if(!TextUtils.isEmpty(number))checkCallPermission();
                break;
    
        }
    }
    
    private void setRefreshing(boolean refreshing)
    {
        // Posted to the refresh layout's queue so the change runs on the main thread at its turn,
        // even when called from a network callback.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run()
            {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }
    
    @Override
    public boolean immersionBarEnabled()
    {
        return true;
    }
    
    @Override
    public String getTAG()
    {
        return TAG;
    }


    /**
     * Stores the result in actionCodeModel, which onClick reads to decide whether the order tile
     * may open; a failed request leaves the previous value in place.
     */
    private void CheckClickPermission() {
        OkGo.<CommonResponse<ActionCodeModel>>get(Constants.ACTIONCODE)
                .execute(new JsonCallback<CommonResponse<ActionCodeModel>>(getContext()) {
                    @Override
                    public void onSuccess(Response<CommonResponse<ActionCodeModel>> response) {
                        super.onSuccess(response);
                        actionCodeModel = response.body().data;
                    }
                });
    }
}
