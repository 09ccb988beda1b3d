/*
 * Binds ClueModel rows into the item_list_clue layout. It turns numeric codes for call status,
 * source and priority into string and color resources, shows a placeholder when the name or
 * company is missing, and shows the mobile only after passing it through SipHelper.encryptMobile
 * with argument 1. convert sets every view of a row on each run, including visibility and colors,
 * because BaseQuickAdapter reuses view holders across items. The payload overload of
 * onBindViewHolder lets a caller push a replacement ClueModel for one position, which is stored in
 * the list and rebound without a full refresh. Taps on the call icon and the three action views
 * are registered as child clicks for the adapter's listener.
 */
package cn.mimeria.app.adapter;

import android.text.TextUtils;

import cn.mimeria.app.R;
import cn.mimeria.app.helper.SipHelper;
import cn.mimeria.app.models.ClueModel;

import com.allen.library.SuperButton;
import com.allen.library.SuperTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ClueAdapter extends BaseQuickAdapter<ClueModel, BaseViewHolder> {

    private final String TAG = getClass().getSimpleName();

    public ClueAdapter(List<ClueModel> data) {
        super(R.layout.item_list_clue, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClueModel item) {
        // An empty or null name or company shows the fixed placeholder "未知" (unknown) after its
        // label.
        String name = TextUtils.isEmpty(item.getContact_name()) ? "未知" : item.getContact_name();
        String company = TextUtils.isEmpty(item.getContact_company()) ? "未知" : item.getContact_company();
        int statusLabel;
        int statusColor;
        // Call status 0 shows the no-call label in red and 1 the retry label in orange; any other
        // value, including unknown codes, falls to the called label in gray.
        if (item.getCall_status() == 0) {
            statusLabel = R.string.status_no_call;
            statusColor = R.color.colorRed;
        } else if (item.getCall_status() == 1){
            statusLabel = R.string.status_retry_call;
            statusColor = R.color.colorOrange2;
        } else {
            statusLabel = R.string.status_called;
            statusColor = R.color.colorGray9;
        }

        int fromLabel;
        // Sources 2 and 3 have their own labels, and every other value shows the first source
        // label.
        if (item.getFrom() == 2) {
            fromLabel = R.string.clue_from2;
        } else if (item.getFrom() == 3) {
            fromLabel = R.string.clue_from3;
        } else {
            fromLabel = R.string.clue_from1;
        }

        // 标记日期和来源
        SuperTextView dateAndFromStv = helper.getView(R.id.stv_date_and_from);
        dateAndFromStv.setLeftString(mContext.getString(R.string.title_clue_date) + item.getGet_time());
        dateAndFromStv.setRightString(mContext.getString(R.string.title_clue_from) + mContext.getString(fromLabel));

        // 标记备注
        if (TextUtils.isEmpty(item.getRemark())) {
            // Both branches set visibility, so a recycled row that showed a remark for an earlier
            // item is hidden again when this item has none.
            helper.setGone(R.id.tv_clue_remark, false);
        } else {
            helper.setVisible(R.id.tv_clue_remark, true)
                    .setText(R.id.tv_clue_remark, mContext.getString(R.string.title_clue_remark) + item.getRemark());
        }

        // 标记优先级
        SuperButton priorityBtn = helper.getView(R.id.btn_clue_priority);
        int priorityLabel;
        int priorityColor;
        // Only priority 2 is shown in orange with its own label; any other value shows the first
        // priority label in blue.
        if (item.getPriority() == 2) {
            priorityLabel = R.string.clue_priority2;
            priorityColor = R.color.colorOrange2;
        } else {
            priorityLabel = R.string.clue_priority1;
            priorityColor = R.color.colorBlue;
        }

        // The color is set on every bind because the holder may still carry another item's color,
        // and setUseShape applies it to the button's shape.
        priorityBtn.setShapeSolidColor(mContext.getResources().getColor(priorityColor)).setUseShape();
        priorityBtn.setText(mContext.getText(priorityLabel));

        // 标记状态和公司
        helper.setText(R.id.tv_clue_mobile, SipHelper.encryptMobile(item.getContact_mobile(), 1))
                .setText(R.id.tv_clue_name, mContext.getString(R.string.title_clue_name) + name)
                .setText(R.id.tv_clue_company, mContext.getString(R.string.title_clue_company) + company)
                .setText(R.id.tv_call_status, mContext.getString(statusLabel))
                .setTextColor(R.id.tv_call_status, mContext.getResources().getColor(statusColor))
                .addOnClickListener(R.id.iv_call)
                .addOnClickListener(R.id.stv_mark_clue)
                .addOnClickListener(R.id.stv_add_client)
                .addOnClickListener(R.id.stv_add_wechat)
        ;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Empty payloads mean a normal full bind through the base class.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is used, and it must be a ClueModel or the cast throws; it
            // replaces the stored item so later full binds see the new data.
            final ClueModel item = (ClueModel) payloads.get(0);
            mData.set(position, item);
            convert(holder, item);
        }
    }
}
