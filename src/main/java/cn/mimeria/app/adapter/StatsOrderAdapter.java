/*
 * Binds order-statistics entries to rows of item_list_stats_order, showing a suffixed title, the
 * order amount and the order count.
 */
package cn.mimeria.app.adapter;

import cn.mimeria.app.R;
import cn.mimeria.app.models.StatsOrderModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class StatsOrderAdapter extends BaseQuickAdapter<StatsOrderModel, BaseViewHolder> {

    private final String TAG = StatsOrderAdapter.class.getSimpleName();

    public StatsOrderAdapter(List<StatsOrderModel> list) {
        super(R.layout.item_list_stats_order, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, StatsOrderModel item) {

        // The amount is wrapped with a currency sign and unit, so 1200 shows "￥1200元"; the count
        // gets a unit suffix.
        helper.setText(R.id.tv_stats_title, item.getTitle() + "统计")
                .setText(R.id.tv_order_amount, "￥" + item.getAmount() + "元")
                .setText(R.id.tv_order_count, item.getTotal() + "个");
    }

}
