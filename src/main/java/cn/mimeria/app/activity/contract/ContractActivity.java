/*
 * List screen for the user's contracts, built on RecyclerViewActivity. Pull-to-refresh loads the
 * first page from CONTRACT_LIST, showing cached data first, and load-more asks for later pages by
 * p. Tapping an item opens ShowContractActivity with that contract, and the action button opens
 * AddContractActivity with no preset client.
 */
package cn.mimeria.app.activity.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.ContractAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.ContractModel;
import cn.mimeria.app.utils.Constants;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.List;

public class ContractActivity extends RecyclerViewActivity implements View.OnClickListener {

    private final String TAG = ContractActivity.class.getSimpleName();

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, ContractActivity.class);
        context.startActivity(intent);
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
        // initData from the base runs on every return to the foreground, not just once at
        // creation.
        initData();
    }

    @Override
    protected void initView() {
        super.initView();

        setTitle(getString(R.string.mine_contract));

        mLlAction.setVisibility(View.VISIBLE);

        mAdapter = new ContractAdapter(null);
        mUrl = Constants.CONTRACT_LIST;
    }

    @Override
    public void onRefresh() {
        // No p parameter is sent here, so this request is for the first page;
        // FIRST_CACHE_THEN_REQUEST delivers any cached copy to onCacheSuccess before the network
        // result reaches onSuccess.
        GetRequest request = OkGo.<CommonResponse<List<ContractModel>>>get(mUrl)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new JsonCallback<CommonResponse<List<ContractModel>>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<List<ContractModel>>> response) {
                super.onSuccess(response);
                List<ContractModel> models = response.body().data;
                if (models != null && models.size() > 0) {
                    mAdapter.setNewData(models);
                    mAdapter.disableLoadMoreIfNotFullPage();
                    // The first page is in, so the next load-more asks for page 2.
                    currentPage = 2;
                } else {
                    // An empty or absent list shows the empty state instead of replacing the
                    // adapter data.
                    showEmpty("");
                }
            }

            @Override
            public void onCacheSuccess(Response<CommonResponse<List<ContractModel>>> response) {
                // isInitCache lets the cached copy fill the list only once; after that, refreshes
                // rely on the network result.
                if (!isInitCache) {
                    onSuccess(response);
                    isInitCache = true;
                }
            }

            @Override
            public void onFinish() {
                refreshFinish();
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // Uses currentPage as p and skips the cache, so each further page comes from the network.
        GetRequest request = OkGo.<CommonResponse<List<ContractModel>>>get(mUrl)
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new JsonCallback<CommonResponse<List<ContractModel>>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<List<ContractModel>>> response) {
                List<ContractModel> models = response.body().data;
                loadMoreSuccess(models);
            }

            @Override
            public void onError(Response<CommonResponse<List<ContractModel>>> response) {
                // The exception's message is handed to the base's load-more error handling.
                loadMoreError(response.getException().getMessage());
            }
        });
    }

    @Override
    protected void itemClick(BaseQuickAdapter adapter, View view, int position) {
        ContractModel model = (ContractModel) adapter.getData().get(position);
        ShowContractActivity.runActivity(this, model);
    }

    @Override
    protected void actionClick() {
        // Null means no client is preset on the add screen.
        AddContractActivity.runActivity(this, null);
    }
}
