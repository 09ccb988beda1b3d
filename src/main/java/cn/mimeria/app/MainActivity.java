package cn.mimeria.app;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.mimeria.app.base.BaseActivity;

/**
 * 主页：底部各个标签页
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
    }

    @Override
    protected void initView() {
        super.initView();
        mViewPager = findViewById(R.id.view_pager);
    }

    /**
     * 切换标签页
     */
    public void setViewPager(int index) {
        mViewPager.setCurrentItem(index);
    }
}
