/*
 * Lists cloud files with a thumbnail, the file name, and the add time formatted to the minute from
 * a seconds timestamp.
 */
package cn.mimeria.app.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import cn.mimeria.app.R;
import cn.mimeria.app.models.CloudFileModel;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.GlideUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CloudFileAdapter extends BaseQuickAdapter<CloudFileModel, BaseViewHolder> {
    private final String TAG = getClass().getSimpleName();

    public CloudFileAdapter(List<CloudFileModel> data) {
        super(R.layout.item_list_cloud, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CloudFileModel item) {
        // A non-empty thumb is loaded through GlideUtils. Otherwise the unknown-file icon is set,
        // which also replaces any image left on a recycled row.
        if (!TextUtils.isEmpty(item.getThumb())) {
            GlideUtils.load(item.getThumb(),(ImageView) helper.getView(R.id.iv_file_thumb));
        } else {
            helper.setImageResource(R.id.iv_file_thumb, R.mipmap.ico_file_unknown);
        }
        helper.setText(R.id.tv_file_name, item.getFilename())
                .setText(R.id.tv_file_time, DateUtils.timestampToString(item.getAdd_time() * 1000L, DateUtils.YYYY_MM_DD_HH_MM));
    }
}
