/*
 * Shows a refreshable, paged list of moments material of one type, with two extra gestures on each
 * row. A long press on a row's text highlights it and opens a popup whose copy item puts that text
 * on the clipboard. Tapping a picture opens a full-screen viewer over that row's images. Data
 * comes from GET requests to a base address with the type appended. onRefresh loads the first page
 * and replaces the list, and onLoadMoreRequested adds a page number p and appends the rows. A
 * non-empty refresh resets currentPage to 2, and each non-empty extra page moves it on by one.
 */
package cn.mimeria.app.fragment.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.MomentsAdapter;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.MomentsModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.LogFileUtils;
import cn.mimeria.app.utils.PopupImageLoader;
import cn.mimeria.app.views.CustomPopWindow;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 我的 - 朋友圈素材
 */

public class MomentsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private final String TAG = "MomentsFragment";
    // 请求链接类型
    private int mUrlType = 1;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private MomentsAdapter mMomentsAdapter;

    /**
     * Holds the most recent copy popup so that its item click can dismiss it; each long press
     * replaces it with a new popup.
     */
    private CustomPopWindow mCustomPopWindow;

    /**
     * 当前页数
     */
    private int currentPage = 2;

    /**
     * The type goes into the arguments bundle so initView can read it back after recreation; a
     * fragment made without this method has no arguments there.
     */
    public static MomentsFragment newInstance(int type) {
        MomentsFragment sf = new MomentsFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        sf.setArguments(args);
        return sf;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mUrlType = getArguments().getInt("type");
        return view;
    }

    @Override
    protected void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //创建默认的线性LayoutManager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mMomentsAdapter = new MomentsAdapter(null);

        mMomentsAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, final View view, int position) {
                // Only the content text opens the menu; long presses on other child views go
                // straight to return false.
                if (view.getId() == R.id.tv_moments_content) {
                    // Gray marks the pressed text while the menu is open, and the dismiss listener
                    // below sets it back to white.
                    view.setBackgroundColor(getResources().getColor(R.color.colorGrayC));
                    // Inflated with no parent because the popup window, not this view tree, hosts
                    // the menu.
                    View contentView = inflater.inflate(R.layout.pop_menu_moments, null);

                    View.OnClickListener itemsOnClick = new View.OnClickListener() {
                        public void onClick(View v) {
                            // The popup is dismissed before the copy, so the dismiss listener
                            // resets the highlight whichever item was clicked.
                            if (mCustomPopWindow != null) {
                                mCustomPopWindow.dissmiss();
                            }
                            switch (v.getId()) {
                                case R.id.ll_copy_content:
                                    // view is the long-pressed TextView captured from the outer
                                    // callback, so the copied text is that row's content.
                                    FuncHelper.copyToClipboard(mContext, ((TextView) view).getText().toString());
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    contentView.findViewById(R.id.ll_copy_content).setOnClickListener(itemsOnClick);
                    mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                            .setView(contentView)
                            .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    view.setBackgroundColor(Color.WHITE);
                                }
                            })
                            .create()
                            .showAsDropDown(view, 200, -50);
                }
                // Returning false reports the long press as not consumed by this listener.
                return false;
            }
        });
        mMomentsAdapter.setOnItemPicClickCallback(new MomentsAdapter.OnItemPicClickCallback() {
            @Override
            public void onItemPicClick(ImageView imageView, int position, List<Object> data) {
                // Opens the viewer at the tapped picture's index within data, with
                // PopupImageLoader loading the images.
                new XPopup.Builder(getContext())
                        .asImageViewer(imageView, position, data, new OnSrcViewUpdateListener() {
                            @Override
                            public void onSrcViewUpdate(ImageViewerPopupView popupView, int position) {
                                //源View的改变
                                popupView.updateSrcView((ImageView) ((GridLayout) (imageView.getParent())).getChildAt(position));
                            }
                        }, new PopupImageLoader())
                        .show();
            }
        });
        mMomentsAdapter.setOnLoadMoreListener(this, mRecyclerView);
        //设置Adapter
        mRecyclerView.setAdapter(mMomentsAdapter);
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);
        // The spinner is turned on by hand because calling onRefresh directly, unlike a pull
        // gesture, does not show it.
        setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        LogFileUtils.e("我的  " + "朋友圈素材" + " 请求", "url=" + Constants.MATERIAL_INDEX + mUrlType);
        // The type is appended to the address: type 3 requests MATERIAL_INDEX followed by "3". No
        // page number is sent, so this is the first page.
        OkGo.<CommonResponse<List<MomentsModel>>>get(Constants.MATERIAL_INDEX + mUrlType)
                .execute(new JsonCallback<CommonResponse<List<MomentsModel>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<MomentsModel>>> response) {
                        super.onSuccess(response);
                        LogFileUtils.e("我的  " + "朋友圈素材" + " 返回", JSON.toJSONString(response.body().data));
                        List<MomentsModel> modelList = response.body().data;
                        // A null or empty list clears the old rows, shows the no-data view and
                        // leaves currentPage untouched.
                        if (modelList != null && modelList.size() > 0) {
                            mMomentsAdapter.setNewData(modelList);
                            // Turns load-more off when the first page does not fill the screen, so
                            // the visible list end does not trigger a request for page 2.
                            mMomentsAdapter.disableLoadMoreIfNotFullPage();
                            // A fresh first page makes page 2 the next one to load, whatever page
                            // loading had reached before.
                            currentPage = 2;
                        } else {
                            mMomentsAdapter.setNewData(null);
                            View commonNoDataEmptyView = inflater.inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
                            mMomentsAdapter.setEmptyView(commonNoDataEmptyView);
                        }
                    }

                    @Override
                    public void onFinish() {
                        mMomentsAdapter.removeAllFooterView();
                        setRefreshing(false);
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        // Uses the same address as onRefresh plus the query parameter p; NO_CACHE reads each page
        // from the network.
        OkGo.<CommonResponse<List<MomentsModel>>>get(Constants.MATERIAL_INDEX + mUrlType)
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<MomentsModel>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<MomentsModel>>> response) {
                        List<MomentsModel> modelList = response.body().data;
                        if (modelList != null && modelList.size() > 0) {
                            // Marks the load as finished so the adapter can ask again, and
                            // advances the page only when rows arrive: p=2 with rows makes the
                            // next request p=3.
                            mMomentsAdapter.loadMoreComplete();
                            currentPage++;
                            mMomentsAdapter.addData(modelList);
                        } else {
                            // An empty page ends loading, and currentPage is not advanced.
                            mMomentsAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<MomentsModel>>> response) {
                        // currentPage is unchanged, so a retry asks for the same page again; the
                        // error message is shown in a Snackbar.
                        mMomentsAdapter.loadMoreFail();
                        showToast(response.getException().getMessage());
                    }
                });
    }

    private void setRefreshing(final boolean refreshing) {
        // Posted to the layout's queue so that a call made from initData takes effect once the
        // view is attached.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    public void showToast(String content) {
        // Despite its name, this shows a short Snackbar anchored to the list.
        Snackbar.make(mRecyclerView, content, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
