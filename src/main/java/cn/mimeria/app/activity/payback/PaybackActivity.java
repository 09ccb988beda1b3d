/*
 * Lists the payback records in a paged recycler view and reloads them each time the screen
 * resumes. A refresh shows cached data first and then fetches the list from the network; a
 * load-more request asks for page currentPage with caching off. The action button opens the add
 * screen with no record, and tapping an item opens its detail screen.
 */
package cn.mimeria.app.activity.payback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.PaybackAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.PaybackModel;
import cn.mimeria.app.utils.Constants;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.List;

public class PaybackActivity extends RecyclerViewActivity implements View.OnClickListener {
    private final String TAG = PaybackActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData runs on every resume instead of only in onCreate, so the list reloads when the
        // user comes back from the add or detail screens.
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.mine_payback));
        mLlAction.setVisibility(View.VISIBLE);
        // The adapter starts with no data, and mUrl is shared by the refresh and load-more
        // requests.
        mAdapter = new PaybackAdapter(null);
        mUrl = Constants.PAYBACK_LIST;
    }

    @Override
    public void onRefresh() {

        GetRequest request = OkGo.get(mUrl)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new JsonCallback<CommonResponse<List<PaybackModel>>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<List<PaybackModel>>> response) {
                super.onSuccess(response);
                List<PaybackModel> data = response.body().data;
                if (data != null && data.size() > 0) {
                    mAdapter.setNewData(data);
                    // Turns off load-more when the first page does not fill the screen.
                    mAdapter.disableLoadMoreIfNotFullPage();
                    // The first page has been loaded, so the next load-more asks for page 2.
                    currentPage = 2;
                } else {
                    // A null or empty list shows the empty state instead of replacing the adapter
                    // data.
                    showEmpty("");
                }
            }

            @Override
            public void onCacheSuccess(Response<CommonResponse<List<PaybackModel>>> response) {
                // Cached data is applied only once; later refreshes ignore the cache and wait for
                // the network.
                if (!isInitCache) {
                    onSuccess(response);
                    isInitCache = true;
                }
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the refresh indicator always stops.
                refreshFinish();
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        GetRequest request = OkGo.get(mUrl)
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new JsonCallback<CommonResponse<List<PaybackModel>>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<List<PaybackModel>>> response) {
                List<PaybackModel> data = response.body().data;
                loadMoreSuccess(data);
            }

            @Override
            public void onError(Response<CommonResponse<List<PaybackModel>>> response) {
                // The exception's message is shown through the base load-more error handling.
                loadMoreError(response.getException().getMessage());
            }
        });
    }

    @Override
    protected void itemClick(BaseQuickAdapter adapter, View view, int i) {
        // The clicked record is passed whole to the detail screen.
        ShowPaybackActivity.runActivity(this, (PaybackModel) adapter.getData().get(i));
    }

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, PaybackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void actionClick() {
        // null is passed so the add screen starts without a record.
        AddPaybackActivity.runActivity(this, null);
    }

}
