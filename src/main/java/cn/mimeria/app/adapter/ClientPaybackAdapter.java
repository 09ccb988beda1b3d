/*
 * Binds payback records: a label, the amount in yuan with a color, and the add time formatted from
 * a seconds timestamp.
 */
package cn.mimeria.app.adapter;

import cn.mimeria.app.R;
import cn.mimeria.app.models.PaybackModel;
import cn.mimeria.app.utils.DateUtils;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ClientPaybackAdapter extends BaseQuickAdapter<PaybackModel, BaseViewHolder> {
    private final String TAG = ClientPaybackAdapter.class.getSimpleName();

    public ClientPaybackAdapter(List<PaybackModel> data) {
        super(R.layout.item_list_client_payback, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PaybackModel item) {
        String label = mContext.getString(R.string.label_payback_amount);
        // Defaults to the payback label in red. Only type 2 switches to the refund label in gray,
        // and every other type is shown as a payback.
        int color = R.color.colorRed;
        // type 2 is a refund
        if (2 == item.getType()) {
            label = mContext.getString(R.string.label_refund_amount);
            color = R.color.colorGray9;
        }
        helper.setText(R.id.tv_label_amount, label)
                .setTextColor(R.id.tv_payback_amount, ColorUtils.getColor(color))
                .setText(R.id.tv_payback_amount, "￥" + item.getAmount() + "元")
                .setText(R.id.tv_payback_addtime, DateUtils.timestampToString(item.getAdd_time() * 1000L));
    }
}
