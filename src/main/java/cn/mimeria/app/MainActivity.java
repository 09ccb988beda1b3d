package cn.mimeria.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.mimeria.app.adapter.ViewPagerAdapter;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.event.NoPermessionEvent;
import cn.mimeria.app.fragment.BusinessFragment;
import cn.mimeria.app.fragment.CallFragment;
import cn.mimeria.app.fragment.ClientFragment;
import cn.mimeria.app.fragment.ClueFragment;
import cn.mimeria.app.fragment.MineFragment;

import com.flyco.tablayout.SlidingTabLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：线索、客户、拨号、商机、工作台 五个标签页
 */
public class MainActivity extends BaseActivity {
    public static MainActivity instance;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        initView();
        registerEventBus();
    }

    @Override
    protected void initView() {
        super.initView();
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(tab(ClueFragment.newInstance(), R.string.tab_clue));
        fragments.add(tab(ClientFragment.newInstance(), R.string.tab_client));
        fragments.add(tab(CallFragment.newInstance(), R.string.tab_call));
        fragments.add(tab(BusinessFragment.newInstance(), R.string.tab_business));
        fragments.add(tab(MineFragment.newInstance(), R.string.tab_mine));
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        ((SlidingTabLayout) findViewById(R.id.tab_layout)).setViewPager(mViewPager);
    }

    private BaseFragment tab(BaseFragment fragment, int titleId) {
        fragment.setTitle(getString(titleId));
        return fragment;
    }

    /**
     * 切换标签页
     */
    public void setViewPager(int index) {
        mViewPager.setCurrentItem(index);
    }

    /**
     * 标签页的列表无权限
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoPermession(NoPermessionEvent event) {
        if (event.getType() == 1) {
            showNoPermession(event);
        }
    }

    /**
     * 标签页申请的权限，结果交给它们
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterEventBus();
        instance = null;
        super.onDestroy();
    }
}
