/*
 * Searches clients by keyword and returns the chosen one to the caller. Every change in the search
 * box stores the whole text and reruns onRefresh. That request sends the keyword and the filter
 * read from the launching intent to the client search URL. Tapping a row puts that item under the
 * "custom" extra, sets result code 100 and closes the screen.
 */
package cn.mimeria.app.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.ClientSearchAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.views.ClearEditText;

import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.List;

public class SelectClientActivity extends RecyclerViewActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private ClearEditText mClearEditText;
    private String mKeywords;
    /**
     * Read once from the launching intent in onCreate and sent unchanged with every search.
     */
    private int filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_client);
        // Defaults to 0 when the caller supplies no filter.
        filter = getIntent().getIntExtra("filter", 0);
        initView();
        // initView has to run first because it assigns mUrl and mAdapter, which the requests use.
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.label_select_client));
        mClearEditText = findViewById(R.id.edit_keywords);

        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including clearing the box, sends a new search at once with the full
                // current text; nothing delays or merges these requests.
                mKeywords = s.toString();
                onRefresh();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mAdapter = new ClientSearchAdapter(null);
        mUrl = Constants.CLIENT_SEARCH;
    }

    @Override
    public void onRefresh() {
        // Uses the same cache-then-network flow as the order list, so a cached result for the
        // search can appear before the server reply.
        OkGo.<CommonResponse<List<CallGroupItem>>>get(mUrl)
                .params("keywords", mKeywords)
                .params("filter", filter)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<CallGroupItem>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                        super.onSuccess(response);
                        List<CallGroupItem> listData = response.body().data;
                        if (ObjectUtils.isNotEmpty(listData)) {
                            mAdapter.setNewData(listData);
                            // Marks the first page as loaded, the same paging state the order list
                            // keeps.
                            currentPage = 2;
                        } else {
                            // A search that matches nothing shows the empty state instead of
                            // setting new rows.
                            showEmpty("");
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<CallGroupItem>>> response) {
                        // Only the first cached reply is rendered; after that, only network
                        // replies change the list.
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
    protected void itemClick(BaseQuickAdapter adapter, View view, int position) {
        List<CallGroupItem> list = adapter.getData();
        Intent intent = new Intent();
        // The cast needs the adapter's items to be Serializable; the caller reads the chosen
        // client from "custom" when it gets result code 100.
        intent.putExtra("custom", (Serializable) list.get(position));
        setResult(100, intent);
        finish();
    }
}
