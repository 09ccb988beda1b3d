/*
 * Renders customer rows with a coloured initial or a generic avatar, the name, a secondary line
 * for company or number and location, the last follow-up note, a status label and a star level. A
 * full bind through convert and a payload bind through onBindViewHolder both go through
 * setItemData. On the payload path the stored item at that position is first replaced, so later
 * full binds show the same data.
 */
package cn.mimeria.app.adapter;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.models.CallGroupItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * @FileName CustomAdapter.java
 * @desc 客户中心
 **/
public class CustomAdapter extends BaseQuickAdapter<CallGroupItem, BaseViewHolder> {

    private final String TAG = "CustomAdapter";

    public CustomAdapter(List<CallGroupItem> data) {
        super(R.layout.item_list_custom, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CallGroupItem item) {
        setItemData(helper, item);
    }

    private void setItemData(BaseViewHolder helper, CallGroupItem item){
        // 首字背景颜色
        int bgValue = helper.getLayoutPosition() % 6 + 1;
        int bgColor = R.color.color_surname_1;
        switch (bgValue){
            case 2:
                bgColor = R.color.color_surname_2;
                break;
            case 3:
                bgColor = R.color.color_surname_3;
                break;
            case 4:
                bgColor = R.color.color_surname_4;
                break;
            case 5:
                bgColor = R.color.color_surname_5;
                break;
            case 6:
                bgColor = R.color.color_surname_6;
                break;

            default:
                break;
        }
        TextView tvSurname = helper.getView(R.id.tv_custom_surname);
        // The background is reset to bg_surname on every bind, because an earlier bind of this
        // recycled view may have set an avatar image.
        tvSurname.setBackgroundResource(R.drawable.bg_surname);
        // mutate gives this view its own drawable state, so tinting it does not change other views
        // that use bg_surname. The cast requires that resource to be a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) tvSurname.getBackground().mutate();
        drawable.setColor(mContext.getResources().getColor(bgColor));
        tvSurname.setBackgroundDrawable(drawable);

        // 姓名、号码、归属地
        String name = "";
        String location = item.getGeocodedLocation();
        if(TextUtils.isEmpty(location)){
            location = "归属地未知";
        }
        // A named contact shows the number joined to the location, for example "number  |  归属地未知"
        // when no location is known.
        if(!TextUtils.isEmpty(item.getName())){
            name = item.getName();
            location = item.getNumber() + "  |  " + location;
        }else{
            name = item.getNumber();
            // An unnamed contact gets one of four avatars by position; for example, position 5
            // gives 5 % 4 + 1 = 2, which selects ico_avatar_2. The avatar replaces the coloured
            // badge.
            int avatarValue = helper.getLayoutPosition() % 4 + 1;
            int avatarSrc = R.mipmap.ico_avatar_1;
            switch (avatarValue){
                case 2:
                    avatarSrc = R.mipmap.ico_avatar_2;
                    break;
                case 3:
                    avatarSrc = R.mipmap.ico_avatar_3;
                    break;
                case 4:
                    avatarSrc = R.mipmap.ico_avatar_4;
                    break;
                default:
                    break;
            }
            tvSurname.setBackgroundResource(avatarSrc);
        }
        // 公司名称、地址
        if(TextUtils.isEmpty(item.getCompany())){
            helper.setTextColor(R.id.tv_company, mContext.getResources().getColor(R.color.colorGray9))
                    .setText(R.id.tv_company, location);
        }else{
            helper.setTextColor(R.id.tv_company, mContext.getResources().getColor(R.color.colorBlue2))
                    .setText(R.id.tv_company, item.getCompany());
        }
        // 最后一条跟进信息
        if(TextUtils.isEmpty(item.getLast_log())){
            // In setGone, false hides the view and true shows it.
            helper.setGone(R.id.tv_last_log, false);
        }else{
            helper.setGone(R.id.tv_last_log, true)
                    .setText(R.id.tv_last_log, item.getLast_log());
        }

        // 状态、星级
        int status = item.getStatus();
        // These defaults remain for status -1 and for any value outside 0 to 4. Only -1 and 0 hide
        // the star; other values, such as 7, still reach the level check.
        String statusName = mContext.getString(R.string.custom_status5);
        int statusColor = R.color.colorGray6;
        if(status == -1){
            helper.setGone(R.id.iv_custom_level, false);
        }else if (status == 0){
            helper.setGone(R.id.iv_custom_level, false);
            statusName = mContext.getString(R.string.custom_status0);
            statusColor = R.color.colorGray9;
        }else{
            switch (status){
                case 1:
                    statusName = mContext.getString(R.string.custom_status1);
                    statusColor = R.color.color_status_1;
                    break;
                case 2:
                    statusName = mContext.getString(R.string.custom_status2);
                    statusColor = R.color.color_status_2;
                    break;
                case 3:
                    statusName = mContext.getString(R.string.custom_status3);
                    statusColor = R.color.color_status_3;
                    break;
                case 4:
                    statusName = mContext.getString(R.string.custom_status4);
                    statusColor = R.color.color_status_4;
                    break;

            }

            int level = item.getLevel();
            // A level outside 1 to 3 hides the star icon, while 1, 2 and 3 select ico_star1,
            // ico_star2 and ico_star3.
            if(level < 1 || level > 3){
                helper.setGone(R.id.iv_custom_level, false);
            }else{
                int src = R.mipmap.ico_star1;
                if(level == 2){
                    src = R.mipmap.ico_star2;
                }else if(level == 3){
                    src = R.mipmap.ico_star3;
                }
                helper.setGone(R.id.iv_custom_level, true)
                        .setImageResource(R.id.iv_custom_level, src);
            }
        }

        // The name must have at least one character here; when the contact is unnamed, that means
        // the number must not be empty.
        String surname = name.substring(0, 1);
        helper.setText(R.id.tv_custom_surname, surname)
                .setText(R.id.tv_custom_name, name)
                .setTextColor(R.id.tv_custom_status, mContext.getResources().getColor(statusColor))
                .setText(R.id.tv_custom_status, statusName);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Without payloads the row is fully rebound through convert. Otherwise the first payload
        // must be a CallGroupItem, and it replaces the item at this position before the row is
        // redrawn.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            CallGroupItem item = (CallGroupItem) payloads.get(0);
            getData().set(position, item);
            setItemData(holder, item);
        }
    }

}
