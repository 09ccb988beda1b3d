/*
 * Binds grouped call-log entries to rows. For each layout position it keeps an XPopup builder tied
 * to that row's view, so callers can open a popup on the row. Each bind replaces the builder for
 * its position, and getMapBuilder returns the live map. A payload rebind swaps in a new
 * CallGroupItem for that row.
 */
package cn.mimeria.app.adapter;

import android.text.TextUtils;

import cn.mimeria.app.R;
import cn.mimeria.app.helper.SipHelper;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.utils.DateUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lxj.xpopup.XPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通话记录
 */
public class CallGroupAdapter extends BaseQuickAdapter<CallGroupItem, BaseViewHolder> {
    private final String TAG = CallGroupAdapter.class.getSimpleName();

    private Map<Integer, XPopup.Builder> mapBuilder;

    public CallGroupAdapter(List<CallGroupItem> data) {
        super(R.layout.item_list_call, data);
        mapBuilder = new HashMap<>();
    }

    @Override
    protected void convert(BaseViewHolder helper, CallGroupItem item) {
        // The map is keyed by layout position, so a recycled row overwrites the builder stored for
        // that position.
        mapBuilder.put(helper.getLayoutPosition(), new XPopup.Builder(mContext).watchView(helper.itemView));

        String numTag = "";
        String name;
        int num = item.getCount();
        // A group of 3 calls is titled "Name (3)". A single call gets no suffix.
        if (num > 1) {
            numTag = " (" + num + ")";
        }
        String geocodedLocation = "归属地未知";
        if (!TextUtils.isEmpty(item.getGeocodedLocation())) {
            geocodedLocation = item.getGeocodedLocation();
        }
        // With a saved name, the name becomes the title, and the number from
        // SipHelper.encryptMobile is put before the location with "  |  " between them. Without a
        // name, that number becomes the title.
        if (!TextUtils.isEmpty(item.getName())) {
            name = item.getName();
            geocodedLocation = SipHelper.encryptMobile(item.getNumber(), 3) + "  |  " + geocodedLocation;
        } else {
            name = SipHelper.encryptMobile(item.getNumber(), 3);
        }

        // getDate is treated as seconds and multiplied by 1000L to get milliseconds. The long
        // literal keeps the product from overflowing int.
        helper.setText(R.id.tv_name, name + numTag)
                .setText(R.id.tv_mobile, geocodedLocation)
                .setText(R.id.tv_date, DateUtils.timestampToString(item.getDate() * 1000L, "MM-dd HH:mm"))
                .setText(R.id.tv_duration, DateUtils.formatDuration(Long.valueOf(item.getDuration())))
                .addOnClickListener(R.id.iv_edit);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Without a payload, the row gets a full bind. Otherwise the first payload must be a
        // CallGroupItem. It replaces the stored item at this position and the row is redrawn.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            CallGroupItem item = (CallGroupItem) payloads.get(0);
            mData.set(position, item);
            convert(holder, item);
        }
    }

    /**
     * Returns the adapter's own map, so a caller's changes affect it directly.
     */
    public Map<Integer, XPopup.Builder> getMapBuilder() {
        return mapBuilder;
    }
}
