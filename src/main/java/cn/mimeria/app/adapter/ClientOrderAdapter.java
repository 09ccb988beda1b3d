/*
 * Shows each order's number and amount, with the amount wrapped in a yuan sign and a 元 suffix. The
 * amount is concatenated as it is given, so its formatting, such as the number of decimal places,
 * comes from OrderModel.
 */
package cn.mimeria.app.adapter;

import cn.mimeria.app.R;
import cn.mimeria.app.models.OrderModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ClientOrderAdapter extends BaseQuickAdapter<OrderModel, BaseViewHolder> {
    private final String TAG = ClientOrderAdapter.class.getSimpleName();

    public ClientOrderAdapter(List<OrderModel> data) {
        super(R.layout.item_list_client_order, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderModel item) {
        helper.setText(R.id.tv_order_num, item.getNum())
                .setText(R.id.tv_order_amount, "￥" + item.getAmount() + "元");
    }
}
