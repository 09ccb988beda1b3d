/*
 * Binds each statistics entry into a row showing the title with a "统计" suffix, the valid and total
 * call counts, and the total and average duration strings as received.
 */
package cn.mimeria.app.adapter;

import cn.mimeria.app.R;
import cn.mimeria.app.models.StatisticsModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * @FileName StatisticsAdapter.java
 * @desc 统计数据
 **/
public class StatisticsAdapter extends BaseQuickAdapter<StatisticsModel, BaseViewHolder> {

    private final String TAG = "StatisticsAdapter";

    public StatisticsAdapter(List<StatisticsModel> data) {
        super(R.layout.item_list_statistics, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StatisticsModel item) {
        // The counts are joined with a slash; for example, valid 12 and total 20 show "12/20".
        helper.setText(R.id.tv_statistics_title, item.getTitle()+"统计")
                .setText(R.id.tv_call_count, item.getValid_num() + "/" + item.getTotal_num())
                .setText(R.id.tv_total_duration, item.getSum_time())
                .setText(R.id.tv_average_duration, item.getAvg_time());
    }

}
