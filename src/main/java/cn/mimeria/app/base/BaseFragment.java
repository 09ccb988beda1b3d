package cn.mimeria.app.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.immersionbar.ImmersionBar;

/**
 * 基础Fragment：第一次可见时才加载数据（initData），每次可见时调用 onVisible；隐藏后再显示时重新加载
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected LayoutInflater inflater;
    private String title;
    private boolean isFirstLoad = true;
    private boolean isViewCreated;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = initView(inflater, container, savedInstanceState);
        isViewCreated = true;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isViewCreated) {
            onVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 第一次可见时加载数据
     */
    protected void initData() {
    }

    protected void onVisible() {
        if (immersionBarEnabled()) {
            initImmersionBar();
        }
        if (isFirstLoad) {
            isFirstLoad = false;
            initData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !isFirstLoad) {
            initData();
        }
    }

    public boolean getIsFirstLoad() {
        return isFirstLoad;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public abstract String getTAG();

    public boolean immersionBarEnabled() {
        return false;
    }

    public void initImmersionBar() {
        ImmersionBar.with(getActivity()).statusBarDarkFont(true, 0.2f).init();
    }

    public void showNoPDialog() {
        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("暂无权限，不能进行此操作")
                .setPositiveButton("确定", null).show();
    }
}
