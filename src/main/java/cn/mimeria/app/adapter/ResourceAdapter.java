/*
 * Binds resource entries to rows of item_list_resource showing a name line, an optional company
 * line, phone numbers and an import status. convert and the payload rebind share setItemData.
 */
package cn.mimeria.app.adapter;

import android.text.TextUtils;

import cn.mimeria.app.R;
import cn.mimeria.app.models.ResourceModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ResourceAdapter extends BaseQuickAdapter<ResourceModel, BaseViewHolder> {

    public ResourceAdapter(List<ResourceModel> list) {
        super(R.layout.item_list_resource, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResourceModel item) {

        setItemData(helper, item);

    }

    private void setItemData(BaseViewHolder helper, ResourceModel item) {

        // With a contact, the contact is the title and the company shows below it; without one,
        // the company name becomes the title and the company line is hidden.
        if (!TextUtils.isEmpty(item.getContact())) {
            helper.setText(R.id.tv_name, item.getContact())
                    .setGone(R.id.tv_company, true)
                    .setText(R.id.tv_company, item.getCompany_name());
        } else {
            helper.setText(R.id.tv_name, item.getCompany_name())
                    .setGone(R.id.tv_company, false);
        }

        int status = 0;
        int textColor = 0;
        // is_assign 0 shows the not-imported label in red, and 1 shows the imported label in gray.
        if (item.getIs_assign() == 0) {
            status = R.string.status_no_import;
            textColor = R.color.colorRed;
        } else if (item.getIs_assign() == 1) {
            status = R.string.status_imported;
            textColor = R.color.colorGray9;
        }

        helper.setText(R.id.tv_status, mContext.getString(status))
                .setTextColor(R.id.tv_status, mContext.getResources().getColor(textColor))
                .setText(R.id.tv_mobile, item.getTels());

    }

    @Override
    public void onBindViewHolder(BaseViewHolder helper, int position, List<Object> payloads) {
        // A non-empty payload must be the new ResourceModel; it replaces the stored item before
        // setItemData redraws the row.
        if (payloads.isEmpty()) {
            onBindViewHolder(helper, position);
        } else {
            ResourceModel item = (ResourceModel) payloads.get(0);
            mData.set(position, item);
            setItemData(helper, item);
        }
    }

}
