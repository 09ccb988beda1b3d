/*
 * Shows the paged client-sea list, lets the user remove a client after confirming, and lets the
 * user take a client in one tap. The list is reloaded in onResume, so it refreshes each time the
 * screen comes back into view. The first page comes from onRefresh, showing a cached copy once
 * before the network result. Later pages come from onLoadMoreRequested using the inherited
 * currentPage counter. Admins get an action text that opens ClientRecycleActivity, and that
 * screen's action text simply finishes back here.
 */
package cn.mimeria.app.activity.client;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.ClientSeaAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.DialogCommon;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.List;

public class ClientRecycleActivity extends RecyclerViewActivity {

    private final String TAG = ClientRecycleActivity.class.getSimpleName();

    /**
     * Launches the screen with no extras, so it always opens on the first page of the recycle
     * list.
     */
    public static void runActivity(Context context) {
        Intent intent = new Intent(context, ClientRecycleActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recycler_view);
        // initView sets mAdapter and mUrl, which the request methods below read. Data is loaded
        // only here in onCreate, so coming back to this screen does not reload it, unlike
        // ClientSeaActivity, which reloads in onResume.
        initView();

        initData();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.mine_client_recycle));
        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText(getString(R.string.mine_client_sea));

        // The adapter starts with no rows; rows arrive through setNewData in onRefresh and through
        // the inherited loadMoreSuccess.
        mAdapter = new ClientSeaAdapter(null, 2);
        // Turns on the inherited child-click flag so the delete icon and restore button reach
        // itemChildClick.
        mItemChildClickable = true;
        // Both the refresh request and the load-more request read this URL.
        mUrl = Constants.CLIENT_RECYCLE_LIST;
    }

    @Override
    public void onRefresh() {
        // The first page is sent without a 'p' parameter. With FIRST_CACHE_THEN_REQUEST, OkGo can
        // deliver a cached response to onCacheSuccess before the network response reaches
        // onSuccess.
        OkGo.<CommonResponse<List<CallGroupItem>>>get(mUrl)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<CallGroupItem>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                        super.onSuccess(response);
                        List<CallGroupItem> groupList = response.body().data;
                        // A null or empty list skips setNewData and shows the empty view instead.
                        if (groupList != null && groupList.size() > 0) {
                            mAdapter.setNewData(groupList);

                            // Turns off the load-more footer when the first page does not fill the
                            // screen, so a short list never asks for page 2.
                            mAdapter.disableLoadMoreIfNotFullPage();
                            // The refresh covers page 1, so the next load-more sends p=2; every
                            // successful refresh resets the counter to 2.
                            currentPage = 2;
                        } else {
                            showEmpty("");
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                        // isInitCache lets the cached copy render only once per activity instance.
                        // Later refreshes show only the network result.
                        if (!isInitCache) {
                            // 参考 FIRST_CACHE_THEN_REQUEST 缓存模式，优先使用缓存，然后使用网络请求更新数据
                            onSuccess(response);
                            isInitCache = true;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // OkGo calls onFinish after both success and error, so the refresh
                        // indicator is cleared either way.
                        refreshFinish();
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        // Sends the current page as 'p' and bypasses the cache, so each page always comes from the
        // network.
        OkGo.<CommonResponse<List<CallGroupItem>>>get(mUrl)
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<CallGroupItem>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                        List<CallGroupItem> groupList = response.body().data;
                        // The page's data is handed to the inherited loadMoreSuccess as is, even
                        // when it is null.
                        loadMoreSuccess(groupList);
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<CallGroupItem>>> response) {
                        // Only the exception's message reaches the inherited error handler.
                        loadMoreError(response.getException().getMessage());
                    }
                });
    }

    @Override
    protected void itemClick(BaseQuickAdapter adapter, View view, int position) {
        List<CallGroupItem> dataList = adapter.getData();
        Intent intent = new Intent(this, ClientActivity.class);
        // The client is sent under "custom" and its list index under "position". The cast throws
        // at runtime unless CallGroupItem is Serializable.
        intent.putExtra("custom", (Serializable) dataList.get(position));
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * adapter item子控件被点击
     * 删除客户
     * 恢复客户
     */
    @Override
    protected void itemChildClick(BaseQuickAdapter adapter, View view, int position) {
        CallGroupItem client = (CallGroupItem) mAdapter.getData().get(position);

        // The dialog names the client by name, falling back to the number when the name is null or
        // empty.
        String name;
        if (!TextUtils.isEmpty(client.getName())) {
            name = client.getName();
        } else {
            name = client.getNumber();
        }

        // Both actions ask for confirmation first; taps on any other child view do nothing.
        if (view.getId() == R.id.iv_del) {
            new DialogCommon(this, new DialogCommon.OnClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    // The dialog is dismissed first; the request only runs after the user
                    // confirms.
                    delClient(position, client);
                }
            }).setTitle("删除客户").setContent("您确认要删除 " + name + " 吗？").setContentGravity(Gravity.CENTER_HORIZONTAL).show();
        } else if (view.getId() == R.id.btn_receive_client) {
            new DialogCommon(this, new DialogCommon.OnClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    restoreClient(position, client);
                }
            }).setTitle("恢复客户").setContent("您确认要恢复 " + name + " 到公海吗？").setContentGravity(Gravity.CENTER_HORIZONTAL).show();
        }
    }

    /**
     * Sends the client id as a GET parameter with no cache mode set. Success is handled the same
     * way as in restoreClient.
     */
    private void delClient(int position, CallGroupItem client) {
        OkGo.<CommonResponse<Void>>get(Constants.CLIENT_RECYCLE_DEL)
                .params("client_id", client.getId())
                .execute(new JsonCallback<CommonResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<Void>> response) {
                        super.onSuccess(response);
                        // The row is found again by the client object when the response arrives,
                        // not by the clicked position. The list may have been refreshed or
                        // shortened while the request was pending. An index of -1 means the row is
                        // gone, and nothing is removed.
                        int index = mAdapter.getData().indexOf(client);
                        if (index >= 0) mAdapter.remove(index);
                        ToastUtils.showShort(ClientRecycleActivity.this, response.body().msg);
                        // Once the last row is removed, the empty view replaces the list.
                        if (mAdapter.getData().size() == 0) {
                            showEmpty("");
                        }
                    }
                });
    }

    /**
     * Same flow as delClient but against the restore endpoint; on success the restored client's
     * row leaves this list.
     */
    private void restoreClient(int position, CallGroupItem client) {
        OkGo.<CommonResponse<Void>>get(Constants.CLIENT_RECYCLE_RESTORE)
                .params("client_id", client.getId())
                .execute(new JsonCallback<CommonResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<Void>> response) {
                        super.onSuccess(response);
                        int index = mAdapter.getData().indexOf(client);
                        if (index >= 0) mAdapter.remove(index);
                        ToastUtils.showShort(ClientRecycleActivity.this, response.body().msg);
                        if (mAdapter.getData().size() == 0) {
                            showEmpty("");
                        }
                    }
                });
    }

    @Override
    protected void actionTextClick() {
        // The action text is labelled as the client sea, but it finishes this screen instead of
        // starting a new one, returning to the screen below.
        finish();
    }
}
