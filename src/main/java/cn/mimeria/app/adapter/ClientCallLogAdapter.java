/*
 * Fills call-log rows with the call time, a direction label and, for incoming or outgoing calls, a
 * formatted duration.
 */
package cn.mimeria.app.adapter;

import android.provider.CallLog;

import cn.mimeria.app.R;
import cn.mimeria.app.models.CallLogItem;
import cn.mimeria.app.utils.DateUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ClientCallLogAdapter extends BaseQuickAdapter<CallLogItem, BaseViewHolder> {
    private final String TAG = ClientCallLogAdapter.class.getSimpleName();

    public ClientCallLogAdapter(List<CallLogItem> data) {
        super(R.layout.item_list_call_log, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CallLogItem item) {
        // Both strings start empty on each bind, so a recycled row never keeps text from another
        // call. Missed, rejected or any other type leaves the duration blank.
        String typeStr = "";
        String durationStr = "";
        // The type is stored as a string holding an Android CallLog.Calls constant, and parseInt
        // throws if it is not numeric. Long.valueOf likewise requires the duration string to parse
        // as a long.
        switch (Integer.parseInt(item.getType())) {
            case CallLog.Calls.INCOMING_TYPE:
                typeStr = "来电";
                durationStr = DateUtils.formatDuration(Long.valueOf(item.getDuration()));
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                typeStr = "去电";
                durationStr = DateUtils.formatDuration(Long.valueOf(item.getDuration()));
                break;
            case CallLog.Calls.MISSED_TYPE:
                typeStr = "未接";
                break;
            case CallLog.Calls.REJECTED_TYPE:
                typeStr = "拒接";
                break;
        }
        helper.setText(R.id.tv_date, DateUtils.timestampToString(item.getDate() * 1000L))
                .setText(R.id.tv_type, typeStr)
                .setText(R.id.tv_duration, durationStr);
    }
}
