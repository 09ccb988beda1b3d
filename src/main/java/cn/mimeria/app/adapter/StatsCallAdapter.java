/*
 * Binds call-statistics entries to rows of item_list_stats_call: a title with a fixed suffix, the
 * valid-over-total call count, and total and average duration.
 */
package cn.mimeria.app.adapter;

import cn.mimeria.app.R;
import cn.mimeria.app.models.StatsCallModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class StatsCallAdapter extends BaseQuickAdapter<StatsCallModel, BaseViewHolder> {

    private final String TAG = StatsCallAdapter.class.getSimpleName();

    public StatsCallAdapter(List<StatsCallModel> list) {
        super(R.layout.item_list_stats_call, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, StatsCallModel item) {

        // Counts read valid/total, so 30 valid out of 45 calls shows "30/45"; durations are shown
        // as given.
        helper.setText(R.id.tv_stats_title, item.getTitle() + "统计")
              .setText(R.id.tv_call_count, item.getValid_num() + "/" + item.getTotal_num())
              .setText(R.id.tv_total_duration, item.getSum_time())
              .setText(R.id.tv_average_duration, item.getAvg_time());
    }

}
