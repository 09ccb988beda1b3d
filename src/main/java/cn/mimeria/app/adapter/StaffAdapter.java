/*
 * Binds staff members to rows of item_list_staff: a colored circle with the first character of the
 * name, the full name, the mobile number, a role tag and a disabled tag. The circle color cycles
 * through six colors by row position, and the tags' rounded backgrounds are recolored per row.
 * Partial rebinds take the new item from the payload.
 */
package cn.mimeria.app.adapter;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.models.StaffModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class StaffAdapter extends BaseQuickAdapter<StaffModel, BaseViewHolder> {

    private final String TAG = "StaffAdapter";

    public StaffAdapter(List<StaffModel> list) {
        super(R.layout.item_list_staff, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, StaffModel item) {

        // Row position modulo 6 picks one of six colors; for example, position 8 gives 2, which
        // selects case 3 and bg_surname_3.
        int layoutPosition = helper.getLayoutPosition() % 6;
        int bgResColorId;
        switch (layoutPosition + 1) {
            case 2:
                bgResColorId = R.color.bg_surname_2;
                break;
            case 3:
                bgResColorId = R.color.bg_surname_3;
                break;
            case 4:
                bgResColorId = R.color.bg_surname_4;
                break;
            case 5:
                bgResColorId = R.color.bg_surname_5;
                break;
            case 6:
                bgResColorId = R.color.bg_surname_6;
                break;
            case 1:
            default:
                bgResColorId = R.color.bg_surname_1;
                break;
        }
        TextView tvSurname = helper.getView(R.id.tv_staff_surname);
        // mutate gives this view its own drawable state, so recoloring one row's circle leaves the
        // background shared by other rows untouched.
        GradientDrawable gd = (GradientDrawable) tvSurname.getBackground().mutate();
        gd.setColor(mContext.getResources().getColor(bgResColorId));
        tvSurname.setBackgroundDrawable(gd);

        // The fallback keeps the name non-empty, so taking the first character for the circle
        // below cannot fail on an empty or null name.
        String name = "未知";
        if (!TextUtils.isEmpty(item.getStaff_name())) {
            name = item.getStaff_name();
        }

        TextView tvRole = helper.getView(R.id.tv_staff_role);
        gd = (GradientDrawable) tvRole.getBackground().mutate();
        // Creator takes precedence over admin: a creator who is also an admin shows only the red
        // creator tag, and having neither flag hides the tag.
        if ("1".equals(item.getIs_creator())) {
            tvRole.setVisibility(View.VISIBLE);
            tvRole.setText(mContext.getString(R.string.label_creator));
            gd.setColor(mContext.getResources().getColor(R.color.colorRed));
            tvRole.setBackgroundDrawable(gd);
        } else if ("1".equals(item.getIs_admin())) {
            tvRole.setVisibility(View.VISIBLE);
            tvRole.setText(mContext.getString(R.string.label_admin));
            gd.setColor(mContext.getResources().getColor(R.color.colorBrown));
            tvRole.setBackgroundDrawable(gd);
        } else {
            tvRole.setVisibility(View.GONE);
        }

        TextView tvDisable = helper.getView(R.id.tv_staff_disable);
        gd = (GradientDrawable) tvDisable.getBackground().mutate();
        // Only the string "0" marks a staff member as disabled; null or any other value hides the
        // tag.
        if ("0".equals(item.getStaff_enable())) {
            tvDisable.setVisibility(View.VISIBLE);
            gd.setColor(mContext.getResources().getColor(R.color.colorGrayC));
            tvDisable.setBackgroundDrawable(gd);
        } else {
            tvDisable.setVisibility(View.GONE);
        }

        helper.setText(R.id.tv_staff_surname, name.substring(0, 1))
                .setText(R.id.tv_staff_name, name)
                .setText(R.id.tv_staff_mobile, item.getMobile());

    }

    @Override
    public void onBindViewHolder(BaseViewHolder helper, int position, List<Object> payloads) {
        // A non-empty payload must be the replacement StaffModel; it is stored into mData before
        // the row is rebuilt.
        if (payloads.isEmpty()) {
            onBindViewHolder(helper, position);
        } else {
            StaffModel item = (StaffModel) payloads.get(0);
            mData.set(position, item);
            convert(helper, item);
        }
    }

}
