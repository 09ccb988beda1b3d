/*
 * Binds one payback or refund record. Type 2 switches the amount, date and way labels to their
 * refund wording and the amount colour from red to gray; every other type keeps the payback
 * wording in red. The client line is shown only when a customer name is present.
 */
package cn.mimeria.app.adapter;

import android.text.TextUtils;

import cn.mimeria.app.R;
import cn.mimeria.app.models.PaybackModel;
import cn.mimeria.app.utils.DateUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PaybackAdapter extends BaseQuickAdapter<PaybackModel, BaseViewHolder> {

    private final String TAG = PaybackAdapter.class.getSimpleName();

    public PaybackAdapter(List<PaybackModel> list){
        super(R.layout.item_list_payback, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, PaybackModel item) {

        if(!TextUtils.isEmpty(item.getCustom())){
            helper.setGone(R.id.tv_payback_client, true).setText(R.id.tv_payback_client, mContext.getString(R.string.tab_client) + "：" + item.getCustom());
        }else{
            helper.setGone(R.id.tv_payback_client, false);
        }

        // Payment way names are looked up in this array by the item's way value.
        String[] arr_payback_way = mContext.getResources().getStringArray(R.array.arr_payback_way);
        String label_amount = mContext.getString(R.string.label_payback_amount);
        String label_date = mContext.getString(R.string.label_payback_date) + "：";
        String label_way = mContext.getString(R.string.label_payback_way) + "：";

        int colorId = R.color.colorRed;

        if(2 == item.getType()){
            label_amount = mContext.getString(R.string.label_refund_amount);
            label_date = mContext.getString(R.string.label_refund_date) + "：";
            label_way = mContext.getString(R.string.label_refund_way) + "：";

            colorId = R.color.colorGray9;
        }

        // Both the date and the add time are in seconds and are multiplied by 1000 for formatting.
        helper.setText(R.id.tv_label_amount, label_amount)
                .setTextColor(R.id.tv_payback_amount, mContext.getResources().getColor(colorId))
                .setText(R.id.tv_payback_amount, "￥" + item.getAmount() + "元")
                .setText(R.id.tv_payback_date, label_date + DateUtils.timestampToString(item.getDate() * 1000L, DateUtils.YYYY_MM_DD))
                .setText(R.id.tv_payback_way, label_way + arr_payback_way[item.getWay() - 1])
                .setText(R.id.tv_payback_addtime, DateUtils.timestampToString(item.getAdd_time() * 1000L, DateUtils.YYYY_MM_DD));
    }
}
