/*
 * Binds call-log items into item_list_record rows that show the date, a call-type label, and a
 * duration for incoming and outgoing calls only.
 */
package cn.mimeria.app.adapter;

import android.provider.CallLog;

import cn.mimeria.app.R;
import cn.mimeria.app.models.CallLogItem;
import cn.mimeria.app.utils.DateUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * @FileName CallLogAdapter.java
 * @desc 通话记录
 **/
public class CallLogAdapter extends BaseQuickAdapter<CallLogItem, BaseViewHolder> {

    private final String TAG = "CallLogAdapter";

    public CallLogAdapter(List<CallLogItem> data) {
        super(R.layout.item_list_record, data);
    }

    @Override
    /**
     * 1：来电 -> 加上通话时长
     * 2：去电 -> 加上通话时长
     * 3：未接
     * 5：拒接
     */
    protected void convert(BaseViewHolder helper, CallLogItem item) {
        String callType = "";
        String duration = "";
        // The type string is parsed as an int and matched against the CallLog.Calls constants. A
        // non-numeric type throws NumberFormatException, and any other number falls to default
        // with an empty label and no duration.
        switch (Integer.parseInt(item.getType())){
            case CallLog.Calls.INCOMING_TYPE:
                callType = "来电：";
                duration = DateUtils.formatDuration(Long.valueOf(item.getDuration()));
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                callType = "去电：";
                duration = DateUtils.formatDuration(Long.valueOf(item.getDuration()));
                break;
            // Missed and rejected calls keep duration empty, so a recycled row does not keep an
            // earlier call's duration.
            case CallLog.Calls.MISSED_TYPE:
                callType = "未接";
                break;
            case CallLog.Calls.REJECTED_TYPE:
                callType = "拒接";
                break;
            default:
                break;
        }


        // The date is multiplied by 1000L to turn seconds into milliseconds; the long literal
        // keeps the product in long arithmetic.
        helper.setText(R.id.tv_date, DateUtils.timestampToString(item.getDate()*1000L))
                .setText(R.id.tv_type, callType)
                .setText(R.id.tv_duration, duration);
    }

}
