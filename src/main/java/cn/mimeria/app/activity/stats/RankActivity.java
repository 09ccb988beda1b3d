/*
 * Shows a ranking screen with five tabs, each a RankFragment for a different period, in a
 * ViewPager under a SegmentTabLayout. initData builds the fragments in the same order as
 * mTabTitles, so each tab index matches its page index. It also adds a listener in each direction:
 * tapping a tab moves the pager, and swiping the pager moves the tab. onCreate must run initView
 * before initData, because initData uses the views that initView looks up.
 */
package cn.mimeria.app.activity.stats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.ViewPagerAdapter;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.fragment.mine.RankFragment;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

/*
  【界面描述】
  1、排名详情
 */

public class RankActivity extends BaseActivity {

    /**
     * 日志TAG
     */
    private final String TAG = RankActivity.class.getSimpleName();

    /**
     * 标题
     */
    private String[] mTabTitles = new String[]{"今日", "昨日", "前日", "本周", "本月"};
    /**
     * 控件
     */
    private SegmentTabLayout mTabLayout;
    /**
     * Both views stay null until initView runs, and initData depends on them.
     */
    private ViewPager mViewPager;

    /**
     * 启动 Activity
     *
     * @param context 上下文
     */
    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, RankActivity.class));
    }

    /**
     * Activity创建时调用
     *
     * @param savedInstanceState 保存数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        initView();
        initData();
    }

    /**
     * 设置状态栏
     */
    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        // Runs after the base setup, so this green status bar with light text is the one that
        // stays in effect.
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorGreen)
                .statusBarDarkFont(false)
                .init();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        super.initView();
        // 设置标题
        setTitle(getString(R.string.mine_rank));

        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        List<BaseFragment> fragmentList = new ArrayList<>();
        // Each newInstance argument pairs with the title at the same index: 0, -1, -2, 7 and 30
        // for today, yesterday, the day before, this week and this month.
        RankFragment todayFragment = RankFragment.newInstance(0);
        todayFragment.setTitle(mTabTitles[0]);
        fragmentList.add(todayFragment);

        RankFragment yesterdayFragment = RankFragment.newInstance(-1);
        yesterdayFragment.setTitle(mTabTitles[1]);
        fragmentList.add(yesterdayFragment);

        RankFragment dayBeforeYesterdayFragment = RankFragment.newInstance(-2);
        dayBeforeYesterdayFragment.setTitle(mTabTitles[2]);
        fragmentList.add(dayBeforeYesterdayFragment);

        RankFragment weekFragment = RankFragment.newInstance(7);
        weekFragment.setTitle(mTabTitles[3]);
        fragmentList.add(weekFragment);

        RankFragment monthFragment = RankFragment.newInstance(30);
        monthFragment.setTitle(mTabTitles[4]);
        fragmentList.add(monthFragment);

        // The fragment list order must match mTabTitles, because tabs and pages are linked only by
        // index.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(adapter);
        // A limit of 5 covers the 4 other pages, so every fragment stays attached and switching
        // tabs never recreates one.
        mViewPager.setOffscreenPageLimit(mTabTitles.length);
        mTabLayout.setTabData(mTabTitles);

        // Tab taps move the pager to the same index; reselecting a tab does nothing.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // Swipes update the selected tab, keeping both controls on the same index.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Opens on the first tab, today.
        mViewPager.setCurrentItem(0);
    }
}
