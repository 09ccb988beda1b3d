/*
 * Binds ExperienceModel rows showing the category, title and description, and tints the category
 * tag's background with one of three colors chosen by row position.
 */
package cn.mimeria.app.adapter;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.models.ExperienceModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ExperienceAdapter extends BaseQuickAdapter<ExperienceModel, BaseViewHolder> {

    private final String TAG = "ExperienceAdapter";

    public ExperienceAdapter(List<ExperienceModel> data) {
        super(R.layout.item_list_experience, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExperienceModel item) {
        // 标记分类名称及颜色
        int colorRes;
        // Adding 1 to position % 3 gives 1 to 3: values 2 and 3 pick their own colors and 1 falls
        // to the default, so position 4 gives 4 % 3 + 1 = 2 and bg_surname_2.
        switch ((helper.getLayoutPosition() % 3) + 1) {
            case 2:
                colorRes = R.color.bg_surname_2;
                break;
            case 3:
                colorRes = R.color.bg_surname_3;
                break;
            default:
                colorRes = R.color.bg_surname_1;
        }

        TextView tagTv = helper.getView(R.id.tv_exp_cate);
        // The tag's background must be a GradientDrawable or the cast throws; mutate gives this
        // view its own drawable state, so setting the color does not change other views that share
        // the same drawable.
        GradientDrawable myGrad = (GradientDrawable)tagTv.getBackground().mutate();
        myGrad.setColor(mContext.getResources().getColor(colorRes));
        tagTv.setBackgroundDrawable(myGrad);

        // 标记分类名称及标题等
        helper.setText(R.id.tv_exp_cate, item.getCategory_name())
                .setText(R.id.tv_exp_title, item.getTitle())
                .setText(R.id.tv_exp_desc, item.getDescribe());
    }
}
