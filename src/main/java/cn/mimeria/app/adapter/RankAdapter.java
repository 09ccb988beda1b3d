/*
 * Binds each ranking entry to a row of item_list_rank. The rank number picks a badge background,
 * and the entry's name, call counts and durations fill the text fields.
 */
package cn.mimeria.app.adapter;

import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.models.RankModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RankAdapter extends BaseQuickAdapter<RankModel, BaseViewHolder> {

    private final String TAG = "RankAdapter";

    public RankAdapter(List<RankModel> list) {
        super(R.layout.item_list_rank, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, RankModel item) {

        int number = item.getNumber();
        int rankIcon;

        // Only ranks 1, 2 and 3 get their own badge; every other number, including 0 or a negative
        // value, falls back to ico_rank_4.
        switch (number) {
            case 1:
                rankIcon = R.mipmap.ico_rank_1;
                break;
            case 2:
                rankIcon = R.mipmap.ico_rank_2;
                break;
            case 3:
                rankIcon = R.mipmap.ico_rank_3;
                break;
            default:
                rankIcon = R.mipmap.ico_rank_4;
                break;
        }

        TextView tvNumber = helper.getView(R.id.tv_rank_number);
        tvNumber.setBackgroundResource(rankIcon);

        // The call count reads as valid over total, so 8 valid out of 12 calls shows "8/12".
        helper.setText(R.id.tv_rank_number, String.valueOf(number))
                .setText(R.id.tv_rank_name, item.getStaff_name())
                .setText(R.id.tv_call_count, item.getValid_num() + "/" + item.getTotal_num())
                .setText(R.id.tv_total_duration, item.getSum_time())
                .setText(R.id.tv_average_duration, item.getAvg_time());

    }

}
