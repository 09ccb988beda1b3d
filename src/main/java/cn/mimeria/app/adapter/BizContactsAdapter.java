/*
 * Binds each lead contact to a row that shows its name, its mobile number and an optional tag.
 */
package cn.mimeria.app.adapter;

import android.text.TextUtils;

import cn.mimeria.app.R;
import cn.mimeria.app.models.BusinessModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 线索联系人列表
 */
public class BizContactsAdapter extends BaseQuickAdapter<BusinessModel.BizContact, BaseViewHolder> {

    public BizContactsAdapter(List<BusinessModel.BizContact> data) {
        super(R.layout.item_list_biz_contacts, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BusinessModel.BizContact item) {

        // Rows are recycled, so both branches are needed. A null or empty tag hides the tag view
        // with GONE. Otherwise the tag view is shown and its text is replaced.
        if (TextUtils.isEmpty(item.getTag_str())) {
            helper.setGone(R.id.tv_tag, false);
        } else {
            helper.setVisible(R.id.tv_tag, true)
                    .setText(R.id.tv_tag, item.getTag_str());
        }

        helper.setText(R.id.tv_mobile, item.getMobile())
                .setText(R.id.tv_name, item.getName());
    }

}
