/*
 * Binds client search results: a title, an optional number line, a company or location line whose
 * color shows which source filled it, and a colored status with level stars. The number is
 * displayed as it is stored, without masking. A partial update swaps in the payload item before
 * the row is redrawn.
 */
package cn.mimeria.app.adapter;

import android.text.TextUtils;

import cn.mimeria.app.R;
import cn.mimeria.app.models.CallGroupItem;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ClientSearchAdapter extends BaseQuickAdapter<CallGroupItem, BaseViewHolder> {
    private final String TAG = ClientSearchAdapter.class.getSimpleName();

    public ClientSearchAdapter(List<CallGroupItem> data) {
        super(R.layout.item_list_search_client, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CallGroupItem item) {
        // A named client shows the number on a second line. A nameless client uses the number as
        // the title, and the second line is hidden.
        if (!TextUtils.isEmpty(item.getName())) {
            helper.setText(R.id.tv_client_name, item.getName()).setGone(R.id.tv_client_mobile, true)
                    .setText(R.id.tv_client_mobile, item.getNumber());
        } else {
            helper.setText(R.id.tv_client_name, item.getNumber()).setGone(R.id.tv_client_mobile, false);
        }

        // The company is shown in the darker gray3. Without a company, the geocoded location is
        // shown in the lighter gray9, or the unknown-location text if that is also empty.
        String otherInfo = item.getCompany();
        int companyColor = R.color.colorGray3;
        if (TextUtils.isEmpty(otherInfo)) {
            companyColor = R.color.colorGray9;
            otherInfo = item.getGeocodedLocation();
            if (TextUtils.isEmpty(otherInfo)) {
                otherInfo = "归属地未知";
            }
        }

        String statusStr = mContext.getString(R.string.client_status5);
        int status = item.getStatus();
        int statusColor = R.color.colorGray6;
        // Status -1 and 0 hide the level icon. Status 0 also switches to status0 in gray9, and 1–4
        // take their own text and color. Other positive values keep the status5 text in gray6 but
        // still show stars for levels 1–3.
        if (status == -1) {
            helper.setGone(R.id.iv_client_level, false);
        } else if (status == 0) {
            helper.setGone(R.id.iv_client_level, false);
            statusStr = mContext.getString(R.string.client_status0);
            statusColor = R.color.colorGray9;
        } else {
            if (status == 1) {
                statusColor = R.color.client_status_1;
                statusStr = mContext.getString(R.string.client_status1);
            } else if (status == 2) {
                statusColor = R.color.client_status_2;
                statusStr = mContext.getString(R.string.client_status2);
            } else if (status == 3) {
                statusColor = R.color.client_status_3;
                statusStr = mContext.getString(R.string.client_status3);
            } else if (status == 4) {
                statusColor = R.color.client_status_4;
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

        helper.setTextColor(R.id.tv_company, ColorUtils.getColor(companyColor)).setText(R.id.tv_company, otherInfo)
                .setTextColor(R.id.tv_client_status, ColorUtils.getColor(statusColor))
                .setText(R.id.tv_client_status, statusStr);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Empty payloads trigger a full bind. Otherwise the first payload is cast to
        // CallGroupItem, replaces the stored item at this position, and is drawn directly.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            CallGroupItem model = (CallGroupItem) payloads.get(0);
            mData.set(position, model);
            convert(holder, model);
        }
    }
}
