package cn.mimeria.app.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.ViewPagerAdapter;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.fragment.mine.MomentsFragment;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈素材
 */
public class MomentsActivity extends BaseActivity {

    private String[] mTabTitles = {"共享素材", "内部素材"};

    private SegmentTabLayout mTabLayout;
    private ViewPager mViewPager;

    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, MomentsActivity.class));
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
        setTitle(getString(R.string.mine_moments));
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager);
    }

    private void initData() {
        List<BaseFragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < mTabTitles.length; i++) {
            MomentsFragment fragment = MomentsFragment.newInstance(i + 1);
            fragment.setTitle(mTabTitles[i]);
            fragmentList.add(fragment);
        }
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragmentList));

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
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                mTabLayout.setCurrentTab(i);
            }
        });
    }
}
