/*
 * Shows the outcome of a clue or business import. Each row is one ImportResultModel whose status
 * sets the colour and label, and whose entries are laid out as small views in a FlowLayout. The
 * type passed to the constructor decides what each entry shows and the unit in the summary line:
 * "clue" shows mobiles and counts 线索, and any other value shows companies and counts 商机. Failed
 * entries can be tapped to show their reason in a dialog.
 */
package cn.mimeria.app.adapter;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.models.ImportResultModel;
import cn.mimeria.app.views.DialogCommon;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nex3z.flowlayout.FlowLayout;

import java.util.List;

/**
 * 导入结果的适配器
 */

public class ImportResultAdapter extends BaseQuickAdapter<ImportResultModel, BaseViewHolder> {

    private String type;

    public ImportResultAdapter(List<ImportResultModel> list, String type) {
        super(R.layout.item_list_import_result, list);
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, ImportResultModel item) {

        int status = item.getStatus();
        int colorId = 0;
        String importStatus = mContext.getString(R.string.import_fail);

        // Status 1 is shown green with the success label. Any other status is shown orange with
        // the failure label, but only status 0 gets the failure icon and the tap handler below.
        if (status == 1) {
            colorId = R.color.colorGreen;
            importStatus = mContext.getString(R.string.import_success);
        } else {
            colorId = R.color.colorOrange2;
        }

        FlowLayout flowLayout = helper.getView(R.id.fl_import_result);
        // Recycled rows still hold the entry views of the row they showed before, so those views
        // are cleared before new ones are added.
        flowLayout.removeAllViews();

        for (final ImportResultModel.ResultItem resultItem : item.getList()) {

            View convertView = mLayoutInflater.inflate(R.layout.item_import_result, null);
            ((TextView) convertView.findViewById(R.id.tv_import_data)).setText("clue".equals(type) ? resultItem.getMobile() : resultItem.getCompany());

            TextView tv_import_status = convertView.findViewById(R.id.tv_import_status);
            tv_import_status.setTextColor(mContext.getResources().getColor(colorId));
            tv_import_status.setText(importStatus);
            convertView.findViewById(R.id.iv_import_status).setVisibility(status == 0 ? View.VISIBLE : View.GONE);

            if (status == 0) {
                // The dialog's only button just dismisses it; the title is fixed and the content
                // is this entry's reason, centred.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogCommon(mContext, new DialogCommon.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }).setTitle("失败原因")
                                .setContent(resultItem.getReason())
                                .setContentGravity(Gravity.CENTER_HORIZONTAL)
                                .show();
                    }
                });
            }

            flowLayout.addView(convertView);
        }

        String typeStr = "clue".equals(type) ? "条线索" : "条商机";
        // With num 3, type "clue" and status 1, this reads "3条线索" followed by the success string.
        helper.setText(R.id.tv_result, item.getNum() + typeStr + importStatus);
    }
}
