/*
 * Renders privately held resources showing the contact, an optional company, the last call time, a
 * coloured call-status label and the time the resource was obtained. A full bind and a payload
 * bind both go through setItemData, as in CustomAdapter.
 */
package cn.mimeria.app.adapter;

import android.text.TextUtils;

import cn.mimeria.app.R;
import cn.mimeria.app.models.ResourceModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * @FileName PrivateResAdapter.java
 * @desc 私有
 **/
public class PrivateResAdapter extends BaseQuickAdapter<ResourceModel, BaseViewHolder> {

    private final String TAG = "PrivateResAdapter";

    public PrivateResAdapter(List<ResourceModel> data) {
        super(R.layout.item_list_private, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResourceModel item) {
        setItemData(helper, item);
    }

    private void setItemData(BaseViewHolder helper, ResourceModel item){
        //姓名、号码
        if(!TextUtils.isEmpty(item.getContact_name())){
            helper.setText(R.id.tv_name, item.getContact_name())
                    .setText(R.id.tv_mobile, item.getContact_mobile());
        }else{
            helper.setText(R.id.tv_name, item.getContact_mobile())
                    .setText(R.id.tv_mobile, "姓名未知");
        }
        //公司信息
        if(TextUtils.isEmpty(item.getContact_company())){
            helper.setGone(R.id.tv_company, false);
        }else{
            helper.setGone(R.id.tv_company, true)
                    .setText(R.id.tv_company, item.getContact_company());
        }

        // The call date row is hidden when no call time is present; otherwise the label string
        // from resources is prefixed to the time.
        if(TextUtils.isEmpty(item.getCall_time())){
            helper.setGone(R.id.tv_call_date, false);
        }else{
            helper.setGone(R.id.tv_call_date, true)
                    .setText(R.id.tv_call_date, mContext.getString(R.string.label_call_date) + item.getCall_time());
        }

        int status;
        int statusColor;
        // Status 0 shows red "no call" and status 1 shows orange "retry"; any other value,
        // including 2 or a negative number, shows gray "called".
        if(item.getCall_status() == 0){
            status = R.string.status_no_call;
            statusColor = R.color.colorRed;
        }else if(item.getCall_status() == 1){
            status = R.string.status_retry_call;
            statusColor = R.color.colorOrange2;
        }else{
            status = R.string.status_called;
            statusColor = R.color.colorGray9;
        }
        helper.setText(R.id.tv_status, mContext.getString(status))
                .setTextColor(R.id.tv_status, mContext.getResources().getColor(statusColor))
                .setText(R.id.tv_get_date, item.getGet_time());
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {

        // A non-empty payload list must start with a ResourceModel, which replaces the stored item
        // so later full binds match what is shown.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            ResourceModel item = (ResourceModel) payloads.get(0);
            getData().set(position, item);
            setItemData(holder, item);
        }
    }
}
