/*
 * Fills item_list_contract rows from ContractModel. The client, start date and end date appear
 * only when present, while the title, number and add date are always set. Stored times are in
 * seconds and are converted to milliseconds before DateUtils formats them as year-month-day.
 */
package cn.mimeria.app.adapter;

import android.text.TextUtils;

import cn.mimeria.app.R;
import cn.mimeria.app.models.ContractModel;
import cn.mimeria.app.utils.DateUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ContractAdapter extends BaseQuickAdapter<ContractModel, BaseViewHolder> {

    private final String TAG = ContractAdapter.class.getSimpleName();

    public ContractAdapter(List<ContractModel> data) {
        super(R.layout.item_list_contract, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContractModel item) {
        // 客户名称
        if (!TextUtils.isEmpty(item.getCustom())) {
            // The client line is prefixed with the client tab label and a full-width colon, and it
            // is hidden when the name is empty.
            helper.setGone(R.id.tv_contract_client, true)
                    .setText(R.id.tv_contract_client, mContext.getString(R.string.tab_client) + "：" + item.getCustom());
        } else {
            helper.setGone(R.id.tv_contract_client, false);
        }

        // 合同开始时间
        if (0 == item.getStart_date()) {
            // A start date of 0 means unset and hides the line; setting visibility in both
            // branches keeps recycled rows consistent.
            helper.setGone(R.id.tv_contract_start, false);
        } else {
            String startLabel = mContext.getString(R.string.label_start_date) + "：";
            // Multiplying by the long literal 1000L keeps the product in long range, since a
            // seconds value near 2,000,000,000 times 1000 would overflow an int.
            helper.setGone(R.id.tv_contract_start, true)
                    .setText(R.id.tv_contract_start, startLabel + DateUtils.timestampToString(item.getStart_date() * 1000L, DateUtils.YYYY_MM_DD));
        }

        // 合同结束时间
        if (0 == item.getEnd_date()) {
            // The end date follows the same rule: 0 hides the line, and any other value is shown
            // after conversion from seconds.
            helper.setGone(R.id.tv_contract_end, false);
        } else {
            String endLabel = mContext.getString(R.string.label_end_date) + "：";
            helper.setGone(R.id.tv_contract_end, true)
                    .setText(R.id.tv_contract_end, endLabel + DateUtils.timestampToString(item.getEnd_date() * 1000L, DateUtils.YYYY_MM_DD));
        }

        String numLabel = mContext.getString(R.string.label_contract_num) + "：";
        // The add time is formatted without a zero check, so a value of 0 still produces a
        // formatted date.
        helper.setText(R.id.tv_contract_title, item.getTitle())
                .setText(R.id.tv_contract_num, numLabel + item.getNum())
                .setText(R.id.tv_contract_date, DateUtils.timestampToString(item.getAdd_time() * 1000L, DateUtils.YYYY_MM_DD));
    }
}
