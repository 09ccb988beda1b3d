/*
 * Binds an order row: the customer and remark lines appear only when their text is non-empty, and
 * the amount, order number and date are always set.
 */
package cn.mimeria.app.adapter;

import android.text.TextUtils;

import cn.mimeria.app.R;
import cn.mimeria.app.models.OrderModel;
import cn.mimeria.app.utils.DateUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class OrderAdapter extends BaseQuickAdapter<OrderModel, BaseViewHolder> {

    private final String TAG = OrderAdapter.class.getSimpleName();

    public OrderAdapter(List<OrderModel> list){
        super(R.layout.item_list_order, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderModel item) {

        if(!TextUtils.isEmpty(item.getCustom())){
            // In this library's setGone the flag means visible, so true shows the line and false
            // hides it; hiding it keeps a recycled row from showing the previous order's text.
            helper.setGone(R.id.tv_order_client, true).setText(R.id.tv_order_client, mContext.getString(R.string.tab_client) + "：" + item.getCustom());
        }else{
            helper.setGone(R.id.tv_order_client, false);
        }

        if(!TextUtils.isEmpty(item.getRemark())){
            helper.setGone(R.id.tv_order_remark, true).setText(R.id.tv_order_remark, item.getRemark());
        }else{
            helper.setGone(R.id.tv_order_remark, false);
        }

        // The amount is wrapped as ￥ before and 元 after, and the date is converted from seconds to
        // milliseconds before formatting.
        helper.setText(R.id.tv_order_amount, "￥" + item.getAmount() + "元")
                .setText(R.id.tv_order_num, mContext.getString(R.string.label_order_num) + "：" + item.getNum())
                .setText(R.id.tv_order_date, DateUtils.timestampToString(item.getDate() * 1000L, DateUtils.YYYY_MM_DD));
    }
}
