/*
 * Binds client rows for a shared pool of clients: the name or masked number, the status with level
 * stars, call, receive and follow counts, company, recover time and recoverer, organization, and
 * one action button. mType changes only the button text: 1 means receiving a client, and any other
 * value means restoring the client to the pool. Clicks on the button and on the delete icon go to
 * the adapter's child-click callback. A partial update replaces the stored item with the payload
 * before the row is redrawn.
 */
package cn.mimeria.app.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.helper.SipHelper;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.utils.DateUtils;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ClientSeaAdapter extends BaseQuickAdapter<CallGroupItem, BaseViewHolder> {
    private final String TAG = ClientSeaAdapter.class.getSimpleName();
    /**
     * The button mode is fixed at construction. The one-argument constructor passes 1, which
     * selects the receive-client label.
     */
    private int mType;

    public ClientSeaAdapter(List<CallGroupItem> data) {
        this(data, 1);
    }

    public ClientSeaAdapter(List<CallGroupItem> data, int type) {
        super(R.layout.item_list_client_sea, data);
        this.mType = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, CallGroupItem item) {
        // With a name, the mobile line shows the masked number. Without one, the masked number
        // becomes the title and the mobile line is hidden. The line is made visible again here
        // because a recycled row may have hidden it.
        if (!TextUtils.isEmpty(item.getName())) {
            helper.setText(R.id.tv_client_name, item.getName()).setVisible(R.id.tv_client_mobile, true)
                    .setText(R.id.tv_client_mobile, "电话：" + SipHelper.encryptMobile(item.getNumber(), 2));
        } else {
            helper.setText(R.id.tv_client_name, SipHelper.encryptMobile(item.getNumber(), 2))
                    .setGone(R.id.tv_client_mobile, false);
        }

        String statusStr = mContext.getString(R.string.client_status5);
        int status = item.getStatus();
        // This status mapping sets text only, with no color. -1 keeps the default status5 text, 0
        // uses status0, and 1–4 use their own strings. Only statuses other than -1 and 0 can show
        // level stars, for levels 1–3.
        if (status == -1) {
            helper.setGone(R.id.iv_client_level, false);
        } else if (status == 0) {
            helper.setGone(R.id.iv_client_level, false);
            statusStr = mContext.getString(R.string.client_status0);
        } else {
            if (status == 1) {
                statusStr = mContext.getString(R.string.client_status1);
            } else if (status == 2) {
                statusStr = mContext.getString(R.string.client_status2);
            } else if (status == 3) {
                statusStr = mContext.getString(R.string.client_status3);
            } else if (status == 4) {
                statusStr = mContext.getString(R.string.client_status4);
            }
            int level = item.getLevel();
            if (1 <= level && level <= 3) {
                int levelIcon = R.mipmap.ico_star1;
                if (level == 2) {
                    levelIcon = R.mipmap.ico_star2;
                } else if (level == 3) {
                    levelIcon = R.mipmap.ico_star3;
                }
                helper.setGone(R.id.iv_client_level, true).setImageResource(R.id.iv_client_level, levelIcon);
            } else {
                helper.setGone(R.id.iv_client_level, false);
            }
        }

        // SpanUtils applies a style to the part appended most recently, so only the count is blue
        // and the label is not. create() writes the built text into the TextView.
        SpanUtils.with((TextView) helper.getView(R.id.tv_call_count))
                .append(mContext.getString(R.string.label_call_count)).append(String.valueOf(item.getCall_count()))
                .setForegroundColor(ColorUtils.getColor(R.color.colorBlue4))
                .create();
        SpanUtils.with((TextView) helper.getView(R.id.tv_receive_count))
                .append(mContext.getString(R.string.label_receive_count)).append(String.valueOf(item.getReceive_count()))
                .setForegroundColor(ColorUtils.getColor(R.color.colorBlue4))
                .create();
        SpanUtils.with((TextView) helper.getView(R.id.tv_follow_count))
                .append(mContext.getString(R.string.label_follow_count)).append(String.valueOf(item.getFollow_count()))
                .setForegroundColor(ColorUtils.getColor(R.color.colorBlue4))
                .create();

        helper.setText(R.id.tv_company, "公司：" + (!TextUtils.isEmpty(item.getCompany()) ? item.getCompany() : "未知"))
                .setText(R.id.tv_client_status,   StringUtils.getString(R.string.label_client_status) + statusStr)
                .setText(R.id.tv_recover_time,   StringUtils.getString(R.string.label_recover_time) + DateUtils.timestampToString(item.getRecover_time() * 1000L, DateUtils.YYYY_MM_DD))
                .setText(R.id.tv_recover_name,  StringUtils.getString(R.string.label_recover_name) + item.getRecover_name())
                .setText(R.id.btn_receive_client, mContext.getString(mType == 1 ? R.string.action_receive_client : R.string.action_restore_to_sea))
                .setText(R.id.tv_organize_name,  StringUtils.getString(R.string.label_organize_name) + (!TextUtils.isEmpty(item.getOrganize_name()) ? item.getOrganize_name(): ""))
                .addOnClickListener(R.id.btn_receive_client)
                .addOnClickListener(R.id.iv_del);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Payloads are handled as in ClientAdapter: the first payload must be a CallGroupItem, and
        // it replaces the item at this position before convert redraws the row.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            CallGroupItem model = (CallGroupItem) payloads.get(0);
            mData.set(position, model);
            convert(holder, model);
        }
    }
}
