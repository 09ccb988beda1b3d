/*
 * Binds tasks to rows with an icon, a progress bar of reached against target, and target and
 * finished texts. The type chosen at construction picks the layout and whether a status line is
 * drawn.
 */
package cn.mimeria.app.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.mimeria.app.R;
import cn.mimeria.app.models.TaskModel;
import cn.mimeria.app.utils.GlideUtils;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TaskAdapter extends BaseQuickAdapter<TaskModel, BaseViewHolder> {

    private final String TAG = TaskAdapter.class.getSimpleName();

    /**
     * Type 1 uses item_list_task and shows the status; any other value uses item_list_task2
     * without it.
     */
    private int mType = 1;

    public TaskAdapter(List<TaskModel> list) {
        this(list, 1);
    }

    public TaskAdapter(List<TaskModel> list, int type) {
        super(type == 1 ? R.layout.item_list_task : R.layout.item_list_task2, list);
        mType = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskModel item) {

        GlideUtils.load(item.getIcon(), (ImageView) helper.getView(R.id.iv_task_icon));

        ProgressBar pb = helper.getView(R.id.pb_task);
        // Max is set before progress so the reach is measured against the target and not clamped
        // to the old maximum; for example, target 10 and reach 4 fill 40%.
        pb.setMax(item.getTarget());
        pb.setProgress(item.getReach());

        if (mType == 1) {

            int status = item.getStatus();
            int textColor = R.color.colorRed;
            String statusText = mContext.getString(R.string.task_status_unfinished);
            // Only status 1 counts as finished and is shown in green; every other value shows
            // unfinished in red.
            if (status == 1) {
                textColor = R.color.colorGreen;
                statusText = mContext.getString(R.string.task_status_finished);
            }

            helper.setTextColor(R.id.tv_task_status, ColorUtils.getColor(textColor))
                    .setText(R.id.tv_task_status, statusText);
        }

        helper.setText(R.id.tv_task_name, item.getName())
                .setText(R.id.tv_task_target, mContext.getString(R.string.task_target)
                                        + ":" + item.getTarget() + item.getUnit())
                .setText(R.id.tv_task_finish, mContext.getString(R.string.task_finish)
                                        + ":" + item.getReach() + item.getUnit());
    }

}
