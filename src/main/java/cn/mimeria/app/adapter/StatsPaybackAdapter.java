/*
 * Binds payback statistics to rows of item_list_stats_payback, reusing StatsOrderModel: total
 * becomes the payback count and amount becomes the payback sum.
 */
package cn.mimeria.app.adapter;

import cn.mimeria.app.R;
import cn.mimeria.app.models.StatsOrderModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class StatsPaybackAdapter extends BaseQuickAdapter<StatsOrderModel, BaseViewHolder> {

    private final String TAG = StatsPaybackAdapter.class.getSimpleName();

    public StatsPaybackAdapter(List<StatsOrderModel> list) {
        super(R.layout.item_list_stats_payback, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, StatsOrderModel item) {

        // Formatting matches the order rows: total 5 shows "5个", and amount 300 shows "￥300元".
        helper.setText(R.id.tv_stats_title, item.getTitle() + "统计")
                .setText(R.id.tv_payback_count, item.getTotal() + "个")
                .setText(R.id.tv_payback_amount, "￥" + item.getAmount() + "元");
    }

}
