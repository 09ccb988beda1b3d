/*
 * Binds one staff member's task overview per row: the name and overall status on the row, and a
 * FlowLayout filled with one item_list_task2 card per task in the model. The cards are rebuilt
 * from scratch on every bind.
 */
package cn.mimeria.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.models.TaskModel;
import cn.mimeria.app.models.TaskOverviewModel;
import cn.mimeria.app.utils.GlideUtils;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nex3z.flowlayout.FlowLayout;

import java.util.List;

public class TaskOverviewAdapter extends BaseQuickAdapter<TaskOverviewModel, BaseViewHolder> {

    private final String TAG = TaskOverviewAdapter.class.getSimpleName();

    public TaskOverviewAdapter(List<TaskOverviewModel> list) {
        super(R.layout.item_list_task_overview, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskOverviewModel item) {

        int status = item.getStatus();
        int textColor = R.color.colorRed;
        String statusText = mContext.getString(R.string.task_status_unfinished);
        // Only status 1 shows the finished text in green; anything else is shown as unfinished in
        // red.
        if (status == 1) {
            textColor = R.color.colorGreen;
            statusText = mContext.getString(R.string.task_status_finished);
        }

        FlowLayout flowLayout = helper.getView(R.id.fl_task);
        // Clearing first matters because rows are recycled; without it, a reused row would keep
        // the previous member's cards and append new ones.
        flowLayout.removeAllViews();

        View view;
        for (TaskModel taskItem : item.getTasks()) {
            // Inflating with a null root drops the card root's layout_ attributes, so the
            // FlowLayout gives each card default layout params.
            view = mLayoutInflater.inflate(R.layout.item_list_task2, null);
            GlideUtils.load(taskItem.getIcon(), ((ImageView) view.findViewById(R.id.iv_task_icon)));

            ProgressBar pb = view.findViewById(R.id.pb_task);
            // Max is set before progress so the reach is not clamped against the default maximum
            // of 100.
            pb.setMax(taskItem.getTarget());
            pb.setProgress(taskItem.getReach());

            ((TextView) view.findViewById(R.id.tv_task_name)).setText(taskItem.getName());
            ((TextView) view.findViewById(R.id.tv_task_target))
                    .setText(mContext.getString(R.string.task_target) + ":"
                                    + taskItem.getTarget() + taskItem.getUnit());
            ((TextView) view.findViewById(R.id.tv_task_finish))
                    .setText(mContext.getString(R.string.task_finish) + ":"
                                    + taskItem.getReach() + taskItem.getUnit());

            flowLayout.addView(view);
        }

        helper.setText(R.id.tv_staff_name, item.getStaff_name())
        .setTextColor(R.id.tv_task_status, ColorUtils.getColor(textColor))
        .setText(R.id.tv_task_status, statusText);
    }

}
