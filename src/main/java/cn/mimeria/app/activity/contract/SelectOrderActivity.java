package cn.mimeria.app.activity.contract;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.OrderAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.OrderModel;
import cn.mimeria.app.utils.Constants;

import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 选择客户的订单，结果码100，extra "order"
 */
public class SelectOrderActivity extends RecyclerViewActivity {
    private int mCustomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.title_select_order));
        mCustomId = getIntent().getIntExtra("custom_id", 0);
        mAdapter = new OrderAdapter(null);
        mUrl = Constants.ORDER_LIST;
    }

    @Override
    public void onRefresh() {
        OkGo.<CommonResponse<List<OrderModel>>>get(mUrl)
                .params("client_id", mCustomId)
                .execute(new JsonCallback<CommonResponse<List<OrderModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<OrderModel>>> response) {
                        super.onSuccess(response);
                        List<OrderModel> listData = response.body().data;
                        if (ObjectUtils.isNotEmpty(listData)) {
                            mAdapter.setNewData(listData);
                            mAdapter.disableLoadMoreIfNotFullPage();
                            currentPage = 2;
                        } else {
                            showEmpty("");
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
        OkGo.<CommonResponse<List<OrderModel>>>get(mUrl)
                .params("client_id", mCustomId)
                .params("p", currentPage)
                .execute(new JsonCallback<CommonResponse<List<OrderModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<OrderModel>>> response) {
                        loadMoreSuccess(response.body().data);
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<OrderModel>>> response) {
                        loadMoreError(response.getException().getMessage());
                    }
                });
    }

    @Override
    protected void itemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent();
        intent.putExtra("order", (OrderModel) adapter.getData().get(position));
        setResult(100, intent);
        finish();
    }
}
