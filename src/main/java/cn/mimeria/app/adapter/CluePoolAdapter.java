/*
 * Binds ClueModel entries into item_list_clue_pool rows, showing the contact, company and add
 * time, plus a receive button whose clicks go to the adapter's child-click listener.
 */
package cn.mimeria.app.adapter;

import android.text.TextUtils;
import android.widget.Button;

import cn.mimeria.app.R;
import cn.mimeria.app.models.ClueModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CluePoolAdapter extends BaseQuickAdapter<ClueModel, BaseViewHolder> {

    private final String TAG = getClass().getSimpleName();

    public CluePoolAdapter(List<ClueModel> data) {
        super(R.layout.item_list_clue_pool, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClueModel item) {
        // 标记联系人名称和联系方式
        if (!TextUtils.isEmpty(item.getContact_name())) {
            // With a name, the name takes the main line and the mobile shows below it; without
            // one, the mobile moves into the name view and the separate mobile view is hidden, so
            // the number appears once.
            helper.setText(R.id.tv_name, item.getContact_name())
                    .setGone(R.id.tv_mobile, true)
                    .setText(R.id.tv_mobile, item.getContact_mobile());
        } else {
            helper.setText(R.id.tv_name, item.getContact_mobile())
                    .setGone(R.id.tv_mobile, false);
        }

        // 标记公司
        if (TextUtils.isEmpty(item.getContact_company())) {
            // An empty company hides its view entirely instead of leaving a blank line.
            helper.setGone(R.id.tv_company, false);
        } else {
            helper.setGone(R.id.tv_company, true)
                    .setText(R.id.tv_company, item.getContact_company());
        }

        // 标记领取按钮
        Button receiveBtn = helper.getView(R.id.btn_receive);
        // The button is reset to clickable, enabled and the receive label on every bind, so a
        // change made while it was bound to another item does not carry over to a recycled row.
        receiveBtn.setClickable(true);
        receiveBtn.setEnabled(true);
        receiveBtn.setText(mContext.getString(R.string.action_receive));
        helper.setText(R.id.tv_date, item.getAdd_time())
                .addOnClickListener(R.id.btn_receive);
    }

}
