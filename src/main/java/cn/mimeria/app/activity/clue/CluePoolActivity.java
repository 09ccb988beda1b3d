/*
 * Lists the public clue pool and lets the user claim a clue through the row's button. A refresh
 * first shows cached data and then the network result, with the first success writing the count
 * from the response message into the title. Load-more skips the cache and requests the page held
 * in currentPage, which a non-empty refresh resets to 2.
 */
package cn.mimeria.app.activity.clue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.CluePoolAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.ClueModel;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.util.List;

public class CluePoolActivity extends RecyclerViewActivity {

    private final String TAG = CluePoolActivity.this.getClass().getSimpleName();

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, CluePoolActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.mine_clue_pool));
        mAdapter = new CluePoolAdapter(null);
        // Whole-row clicks are off; only child views such as the claim button react.
        mItemClickable = false;
        mItemChildClickable = true;
        mUrl = Constants.CLUE_POOL;
    }

    @Override
    public void onRefresh() {
        OkGo.<CommonResponse<List<ClueModel>>>get(mUrl)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<ClueModel>>>(this) {

                    @Override
                    public void onSuccess(Response<CommonResponse<List<ClueModel>>> response) {
                        super.onSuccess(response);
                        List<ClueModel> list = response.body().data;
                        if (list != null && list.size() > 0) {
                            // The response message is appended to the title in parentheses; the
                            // list only comes from data.
                            setTitle(getString(R.string.mine_clue_pool) + "(" + response.body().msg + ")");
                            mAdapter.setNewData(list);
                            mAdapter.disableLoadMoreIfNotFullPage();
                            currentPage = 2;
                        } else {
                            showEmpty(getString(R.string.empty_public));
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<ClueModel>>> response) {
                        // Applies cached data only once, guarded by isInitCache, so later
                        // refreshes show only network results.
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
        // Skips the cache so each page is fetched fresh; currentPage comes from the last
        // successful refresh or load.
        OkGo.<CommonResponse<List<ClueModel>>>get(mUrl)
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<ClueModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<ClueModel>>> response) {
                        List<ClueModel> list = response.body().data;
                        loadMoreSuccess(list);
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<ClueModel>>> response) {
                        loadMoreError(response.getException().getMessage());
                    }
                });
    }

    @Override
    protected void itemChildClick(BaseQuickAdapter adapter, final View view, int position) {
        List<ClueModel> list = adapter.getData();
        ClueModel clue = list.get(position);

        // Claims the clue by its source_id; the button is only changed after the server confirms.
        OkGo.<CommonResponse<String>>get(Constants.CLUE_RECEIVE)
                .params("source_id", clue.getSource_id())
                .execute(new JsonCallback<CommonResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<String>> response) {
                        super.onSuccess(response);
                        ToastUtils.showShort(CluePoolActivity.this, response.body().msg);
                        // Disabling the clicked view stops a second claim of the same row, and the
                        // cast requires the clicked child to be a Button.
                        view.setClickable(false);
                        view.setEnabled(false);
                        ((Button) view).setText(getString(R.string.action_received));
                    }
                });
    }
}
