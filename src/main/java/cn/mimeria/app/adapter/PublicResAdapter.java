/*
 * Binds public-pool resources into rows with the contact, an optional company, the add time and a
 * receive button. Taps on that button go to the adapter's child-click callbacks through
 * addOnClickListener.
 */
package cn.mimeria.app.adapter;

import android.text.TextUtils;
import android.widget.Button;

import cn.mimeria.app.R;
import cn.mimeria.app.models.ResourceModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * @FileName PublicResAdapter.java
 * @desc 公有
 **/
public class PublicResAdapter extends BaseQuickAdapter<ResourceModel, BaseViewHolder> {

    private final String TAG = "PublicResAdapter";

    public PublicResAdapter(List<ResourceModel> data) {
        super(R.layout.item_list_public, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResourceModel item) {

        //姓名、号码
        if(!TextUtils.isEmpty(item.getContact_name())){
            helper.setText(R.id.tv_name, item.getContact_name())
                    .setGone(R.id.tv_mobile, true)
                    .setText(R.id.tv_mobile, item.getContact_mobile());
        }else{
            helper.setText(R.id.tv_name, item.getContact_mobile())
                    .setGone(R.id.tv_mobile, false);
        }
        //公司信息
        if(TextUtils.isEmpty(item.getContact_company())){
            helper.setGone(R.id.tv_company, false);
        }else{
            helper.setGone(R.id.tv_company, true)
                    .setText(R.id.tv_company, item.getContact_company());
        }

        Button btnReceive = helper.getView(R.id.btn_receive);
        // The button returns to its enabled receive state on every bind, so a recycled row does
        // not carry over a state set for another item.
        btnReceive.setClickable(true);
        btnReceive.setEnabled(true);
        btnReceive.setText(mContext.getString(R.string.action_receive));
        helper.setText(R.id.tv_date, item.getAdd_time())
                .addOnClickListener(R.id.btn_receive);
    }

}
