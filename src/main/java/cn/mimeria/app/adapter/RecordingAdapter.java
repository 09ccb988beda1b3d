/*
 * Binds call recordings to rows of item_list_recording with a file name, on-disk size, call time
 * and upload status. A partial rebind replaces the stored item with the payload and redraws the
 * row.
 */
package cn.mimeria.app.adapter;

import cn.mimeria.app.R;
import cn.mimeria.app.models.CallAudioItem;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.FileUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.List;

public class RecordingAdapter extends BaseQuickAdapter<CallAudioItem, BaseViewHolder> {

    public RecordingAdapter(List<CallAudioItem> list) {
        super(R.layout.item_list_recording, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, CallAudioItem item) {

        int status;
        int textColor;
        // An uploaded value of 0 means not uploaded and is shown in red; any other value counts as
        // uploaded.
        if (item.getUploaded() == 0) {
            status = R.string.status_no_upload;
            textColor = R.color.colorRed;
        } else {
            status = R.string.status_uploaded;
            textColor = R.color.colorGray9;
        }

        // This text stays as the size when the file is gone, so deleted recordings still get a
        // row.
        String size = "录音文件已删除";
        File file = new File(item.getFile());
        if (file.exists()) {
            size = FileUtils.getAutoFileOrFilesSize(item.getFile());
        }

        String ext = ".mkv";
        if ("sim".equals(item.getType())) {
            ext = ".aac";
        }

        // getDate is in seconds: it is used raw in the file name and multiplied by 1000 for the
        // formatter.
        helper.setText(R.id.tv_file_name, item.getNumber() + "_" + item.getDate() + ext)
                .setText(R.id.tv_file_size, size)
                .setText(R.id.tv_call_date,
                        DateUtils.timestampToString(item.getDate() * 1000L, DateUtils.YYYY_MM_DD_HH_MM_SS))
                .setText(R.id.tv_upload_status, mContext.getString(status))
                .setTextColor(R.id.tv_upload_status, mContext.getResources().getColor(textColor));

    }

    @Override
    public void onBindViewHolder(BaseViewHolder helper, int position, List<Object> payloads) {
        // Empty payloads mean a full bind; otherwise the first payload must be the new
        // CallAudioItem, which is stored in mData so later full binds keep it.
        if (payloads.isEmpty()) {
            onBindViewHolder(helper, position);
        } else {
            CallAudioItem item = (CallAudioItem) payloads.get(0);
            mData.set(position, item);
            convert(helper, item);
        }
    }

}
