/*
 * Lists the user's sales orders and lets them open or add an order only when the matching
 * permission flag in actionCodeModel equals 1. Each resume calls the inherited initData. onRefresh
 * loads the list with a cached copy first and then the network result, and onLoadMoreRequested
 * fetches page currentPage from the same URL without the cache. A non-empty refresh sets
 * currentPage to 2, so paging continues after the first page. A NoPermessionEvent posted on the
 * EventBus shows an alert, and for type 3 the screen closes once the alert is confirmed or
 * dismissed.
 */
package cn.mimeria.app.activity.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.OrderAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.NoPermessionEvent;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.OrderModel;
import cn.mimeria.app.utils.Constants;

import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderActivity extends RecyclerViewActivity implements View.OnClickListener {

    private final String TAG = OrderActivity.class.getSimpleName();

    /**
     * Needs no extras because initView fixes the list URL.
     */
    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, OrderActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, not only at creation, so whatever the inherited
        // initData does also happens after coming back from ShowOrderActivity or AddOrderActivity.
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.mine_order));
        mLlAction.setVisibility(View.VISIBLE);
        // The adapter starts with no rows; onRefresh fills it.
        mAdapter = new OrderAdapter(null);
        mUrl = Constants.ORDER_LIST;
        // Paired with the unregister in onDestroy; while registered, getnoPermessionEvent receives
        // NoPermessionEvent posts on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Type 3 finishes the screen from the OK button and also on dismiss, so back or a tap outside
     * the dialog closes it too; other types only close the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getnoPermessionEvent(final NoPermessionEvent noPermessionEvent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage(noPermessionEvent.getMsg())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(noPermessionEvent.getType() == 3){
                            finish();
                        }
                    }
                });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(noPermessionEvent.getType() == 3){
                    finish();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRefresh() {
        CheckClickPermission();
        // FIRST_CACHE_THEN_REQUEST hands any cached copy to onCacheSuccess and then the server
        // reply to onSuccess.
        OkGo.<CommonResponse<List<OrderModel>>>get(mUrl)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<OrderModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<OrderModel>>> response) {
                        super.onSuccess(response);
                        List<OrderModel> listData = response.body().data;
                        if (ObjectUtils.isNotEmpty(listData)) {
                            mAdapter.setNewData(listData);
                            // Stops load-more when the first page does not fill the list, so no
                            // request is sent for a page that cannot be scrolled to.
                            mAdapter.disableLoadMoreIfNotFullPage();
                            // Page 1 is on screen, so the next load-more request sends p=2.
                            currentPage = 2;
                        } else {
                            showEmpty("");
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<OrderModel>>> response) {
                        // Only the first cache hit is rendered while isInitCache is false; after
                        // that, cached copies are ignored and only network replies update the
                        // list.
                        if (!isInitCache) {
                            onSuccess(response);
                            isInitCache = true;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or error, so the refresh indicator is cleared in both
                        // cases.
                        refreshFinish();
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        // Load-more skips the cache so each page comes from the server, and the page number is its
        // only parameter.
        OkGo.<CommonResponse<List<OrderModel>>>get(mUrl)
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<OrderModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<OrderModel>>> response) {
                        List<OrderModel> listData = response.body().data;
                        loadMoreSuccess(listData);
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<OrderModel>>> response) {
                        // Hands the exception text to the inherited load-more error handling.
                        loadMoreError(response.getException().getMessage());
                    }
                });
    }

    @Override
    protected void itemClick(BaseQuickAdapter adapter, View view, int position) {
        List<OrderModel> list = adapter.getData();
        // Viewing needs a loaded actionCodeModel with s_info equal to 1; a null model blocks it as
        // well.
        if(actionCodeModel == null || actionCodeModel.getSales_order().getS_info() != 1){
            showNoPDialog();
            return;
        }
        ShowOrderActivity.runActivity(this, list.get(position));
    }

    @Override
    protected void actionClick() {
        if(actionCodeModel == null || actionCodeModel.getSales_order().getS_add() != 1){
            showNoPDialog();
            return;
        }

        // Passing null opens the add screen without an existing order.
        AddOrderActivity.runActivity(this, null);
    }
}
