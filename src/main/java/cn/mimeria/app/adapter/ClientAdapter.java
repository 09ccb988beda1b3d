/*
 * Binds each CallGroupItem to a client list row: a colored initial badge or a stock avatar, the
 * title, a company or number-and-location line, the last and next follow-up times, and a status
 * label with its color and a star level icon. The row position, not the item data, picks the badge
 * color and the stock avatar, so a client's color can change when the list shifts. A partial
 * update passes a whole replacement item as the payload, and that item overwrites the backing list
 * entry before the row is redrawn.
 */
package cn.mimeria.app.adapter;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.helper.SipHelper;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.utils.DateUtils;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ClientAdapter extends BaseQuickAdapter<CallGroupItem, BaseViewHolder> {
    private final String TAG = getClass().getSimpleName();

    public ClientAdapter(List<CallGroupItem> data) {
        super(R.layout.item_list_client, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CallGroupItem item) {
        int bgColor = R.color.bg_surname_1;
        // Cycles through six badge colors by layout position. For position 7, 7 % 6 + 1 = 2, which
        // gives bg_surname_2. The cases cover every remainder, so the initial value above exists
        // only because a local variable must be definitely assigned.
        switch ((helper.getLayoutPosition() % 6) + 1) {
            case 1:
                bgColor = R.color.bg_surname_1;
                break;
            case 2:
                bgColor = R.color.bg_surname_2;
                break;
            case 3:
                bgColor = R.color.bg_surname_3;
                break;
            case 4:
                bgColor = R.color.bg_surname_4;
                break;
            case 5:
                bgColor = R.color.bg_surname_5;
                break;
            case 6:
                bgColor = R.color.bg_surname_6;
                break;
        }
        TextView surnameView = helper.getView(R.id.tv_client_surname);
        // The shape background is reset on every bind because a recycled row may still carry a
        // stock avatar set further down. The cast below requires this resource to inflate as a
        // GradientDrawable.
        surnameView.setBackgroundResource(R.drawable.bg_surname);
        // mutate() gives this view its own drawable state, so setting the color does not recolor
        // other rows that loaded the same resource.
        GradientDrawable myGrad = (GradientDrawable) surnameView.getBackground().mutate();
        myGrad.setColor(mContext.getResources().getColor(bgColor));
        surnameView.setBackgroundDrawable(myGrad);
        String clientName;
        String otherInfo = item.getGeocodedLocation();
        if (TextUtils.isEmpty(otherInfo)) {
            otherInfo = "归属地未知";
        }
        // With a name, the name becomes the title and the masked number moves into the secondary
        // line ahead of the location. Without a name, the masked number becomes the title.
        if (!TextUtils.isEmpty(item.getName())) {
            clientName = item.getName();
            otherInfo = SipHelper.encryptMobile(item.getNumber(), 2) + "  |  " + otherInfo;
        } else {
            clientName = SipHelper.encryptMobile(item.getNumber(), 2);
            // A nameless client gets one of four stock avatars by position, which replaces the
            // colored badge set above. For position 6, 6 % 4 + 1 = 3.
            switch ((helper.getLayoutPosition() % 4) + 1) {
                case 1:
                    surnameView.setBackgroundResource(R.mipmap.ico_avatar_1);
                    break;
                case 2:
                    surnameView.setBackgroundResource(R.mipmap.ico_avatar_2);
                    break;
                case 3:
                    surnameView.setBackgroundResource(R.mipmap.ico_avatar_3);
                    break;
                case 4:
                    surnameView.setBackgroundResource(R.mipmap.ico_avatar_4);
                    break;
            }
        }
        // The company replaces the number and location text when it is present. The color is reset
        // in both branches so a recycled row picks it up again.
        if (TextUtils.isEmpty(item.getCompany())) {
            helper.setTextColor(R.id.tv_company, ColorUtils.getColor(R.color.colorGray6))
                    .setText(R.id.tv_company, otherInfo);
        } else {
            helper.setTextColor(R.id.tv_company, ColorUtils.getColor(R.color.colorGray6))
                    .setText(R.id.tv_company, item.getCompany());
        }


        // Times are stored in seconds, and 0 means not set. Multiplying by 1000L converts to
        // milliseconds in long arithmetic. In this library, setGone(id, true) shows the view and
        // false hides it.
        if (item.getFollowtime() != 0L) {
            helper.setGone(R.id.tv_latest, true).setText(R.id.tv_latest, "最后跟进：" + DateUtils.timestampToString(item.getFollowtime() * 1000L, DateUtils.YYYY_MM_DD_HH_MM));
        } else {
            helper.setGone(R.id.tv_latest, false);
        }

        if (item.getNext_followtime() != 0L) {
            String title = "下次跟进：";
            long time = item.getNext_followtime() * 1000L;
            int color = R.color.colorGray9;
            // A next follow-up at or before the current time is shown in red with the urgent title
            // instead.
            if (time <= DateUtils.currentTimeMillis()) {
                color = R.color.colorRed;
                title = "急需跟进：";
            }
            helper.setGone(R.id.tv_next, true).setTextColor(R.id.tv_next, ColorUtils.getColor(color))
                    .setText(R.id.tv_next, title + DateUtils.timestampToString(time, DateUtils.YYYY_MM_DD_HH_MM));
        } else {
            helper.setGone(R.id.tv_next, false);
        }

        int statusColor = R.color.colorGray6;
        int status = item.getStatus();
        String statusStr = mContext.getString(R.string.client_status5);
        // Status -1 keeps the default status5 text and hides the level icon. Status 0 also hides
        // it and uses status0 in gray9. Statuses 1–4 take their own text and color, and any other
        // value keeps the defaults but can still show level stars.
        if (status == -1) {
            helper.setGone(R.id.iv_client_level, false);
        } else if (status == 0) {
            helper.setGone(R.id.iv_client_level, false);
            statusStr = mContext.getString(R.string.client_status0);
            statusColor = R.color.colorGray9;
        } else {
            if (status == 1) {
                statusColor = R.color.client_status_1;
                statusStr = mContext.getString(R.string.client_status1);
            } else if (status == 2) {
                statusColor = R.color.client_status_2;
                statusStr = mContext.getString(R.string.client_status2);
            } else if (status == 3) {
                statusColor = R.color.client_status_3;
                statusStr = mContext.getString(R.string.client_status3);
            } else if (status == 4) {
                statusColor = R.color.client_status_4;
                statusStr = mContext.getString(R.string.client_status4);
            }
            int level = item.getLevel();
            // Only levels 1 to 3 have star icons; any other level hides the icon.
            if (1 <= level && level <= 3) {
                int levelIcon = R.mipmap.ico_star1;
                if (level == 2) {
                    levelIcon = R.mipmap.ico_star2;
                } else if (level == 3) {
                    levelIcon = R.mipmap.ico_star3;
                }
                helper.setGone(R.id.iv_client_level, true).setImageResource(R.id.iv_client_level, levelIcon);
            } else {
                helper.setGone(R.id.iv_client_level, false);
            }
        }
        // The badge text is the first character of the title, which for a nameless client is the
        // first character of the masked number. An empty title gives an empty badge. Clicks on the
        // three action areas are reported through the adapter's child-click callback.
        helper.setText(R.id.tv_client_surname, !TextUtils.isEmpty(clientName) ? clientName.substring(0, 1) : "").setText(R.id.tv_client_name, clientName)
                .setTextColor(R.id.tv_client_status, ColorUtils.getColor(statusColor))
                .setText(R.id.tv_client_status, statusStr)
                .setText(R.id.tv_last_log, TextUtils.isEmpty(item.getLast_log()) ? "暂无跟进日志" : item.getLast_log())
                .setText(R.id.tv_organization, !TextUtils.isEmpty(item.getOrganize_name()) ? "归属组织：" + item.getOrganize_name() : "归属组织：")
                .addOnClickListener(R.id.ll_call)
                .addOnClickListener(R.id.ll_log)
                .addOnClickListener(R.id.ll_order);

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise only the first payload is used, and
        // it must be a CallGroupItem or the cast throws. It replaces the item at this position, so
        // later full binds and clicks see the new data.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            CallGroupItem model = (CallGroupItem) payloads.get(0);
            mData.set(position, model);
            convert(holder, model);
        }
    }
}
