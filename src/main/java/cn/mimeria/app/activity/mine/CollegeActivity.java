/*
 * Shows two document tabs, each an ExperienceFragment created with type 1 or 2, in a ViewPager
 * under a segmented tab bar. initData builds the fragments in the same order as mTabTitles, then
 * wires a listener each way: selecting a tab moves the pager, and swiping to a page highlights its
 * tab, so the two stay on the same index.
 */
package cn.mimeria.app.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.ViewPagerAdapter;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.fragment.mine.ExperienceFragment;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 学院
 */
public class CollegeActivity extends BaseActivity {
    private final String TAG = CollegeActivity.class.getSimpleName();

    /**
     * Index 0 pairs with the fragment of type 1 and index 1 with type 2; the array also feeds the
     * tab bar, so its order must match the fragment list.
     */
    private String[] mTabTitles = {"共享文档", "内部文档"};

    private SegmentTabLayout mTabLayout;
    private ViewPager mViewPager;


    public static void runActivity(Context context) {
        Intent intent = new Intent(context, CollegeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_college);

        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();

        setTitle(getString(R.string.mine_college));

        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager);

    }

    private void initData() {
        List<BaseFragment> fragmentList = new ArrayList<>();
        // The argument passed to newInstance selects which documents the fragment lists: 1 for the
        // first tab, 2 for the second.
        ExperienceFragment sharedFragment = ExperienceFragment.newInstance(1);
        sharedFragment.setTitle(mTabTitles[0]);
        fragmentList.add(sharedFragment);
        ExperienceFragment internalFragment = ExperienceFragment.newInstance(2);
        internalFragment.setTitle(mTabTitles[1]);
        fragmentList.add(internalFragment);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(adapter);

        mTabLayout.setTabData(mTabTitles);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab bar in step when the user swipes instead of tapping a tab.
                mTabLayout.setCurrentTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mViewPager.setCurrentItem(0);
    }
}
