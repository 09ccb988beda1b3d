/*
 * Binds follow-up records into rows that show a formatted date and the note content.
 */
package cn.mimeria.app.adapter;

import cn.mimeria.app.R;
import cn.mimeria.app.models.FollowModel;
import cn.mimeria.app.utils.DateUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * @FileName FollowAdapter.java
 * @desc 跟进记录
 **/
public class FollowAdapter extends BaseQuickAdapter<FollowModel, BaseViewHolder> {

    private final String TAG = "FollowAdapter";

    public FollowAdapter(List<FollowModel> data) {
        super(R.layout.item_list_follow, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FollowModel item) {
        // addtime is in seconds and is multiplied by 1000L to get milliseconds before formatting.
        helper.setText(R.id.tv_date, DateUtils.timestampToString(item.getAddtime()*1000L))
                .setText(R.id.tv_content, item.getContent());
    }

}
