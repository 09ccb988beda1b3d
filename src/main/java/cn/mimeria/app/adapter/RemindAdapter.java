/*
 * Binds reminders to rows of item_list_remind using a view holder that carries a badge on the
 * weekday label. Each row's weekday circle is colored by position, turned gray once the reminder
 * time has passed, and replaced by a no-remind icon when reminders are off. The badge dot shows
 * only for active future reminders, and partial rebinds replace the stored item with the payload.
 */
package cn.mimeria.app.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.models.Remind;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class RemindAdapter extends BaseQuickAdapter<Remind, RemindAdapter.BadgeViewHolder> {

    private final String TAG = RemindAdapter.class.getSimpleName();

    public RemindAdapter(List<Remind> list) {
        super(R.layout.item_list_remind, list);
    }

    @Override
    protected void convert(BadgeViewHolder helper, Remind item) {

        // Position modulo 6 cycles through six colors; for example, position 7 gives 1, which
        // selects case 2 and bg_surname_2.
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

        // Past reminders override the cycle color with gray; getDate is compared against the
        // current time in milliseconds.
        if (item.getDate() < DateUtils.currentTimeMillis()) {
            bgResColorId = R.color.colorGrayD4;
        }

        TextView tvWeek = helper.getView(R.id.tv_remind_week);
        // The background is reset before mutating because a recycled view may still hold the
        // no-remind icon. mutate keeps the color change from reaching other views that share the
        // drawable.
        tvWeek.setBackgroundResource(R.drawable.bg_surname);
        GradientDrawable gd = (GradientDrawable) tvWeek.getBackground().mutate();
        gd.setColor(mContext.getResources().getColor(bgResColorId));
        tvWeek.setBackgroundDrawable(gd);
        String week = DateUtils.getWeekByTimestamp(item.getDate());
        if (item.getRemind() == 0) {
            tvWeek.setBackgroundResource(R.mipmap.ico_no_remind);
            week = "";
        }

        // In QBadgeView, setBadgeNumber(-1) draws a dot without a number; every other case hides
        // the badge with an animation.
        if (item.getRemind() == 1 && item.getDate() >= DateUtils.currentTimeMillis()) {
            helper.getBadge().setBadgeNumber(-1);
        } else {
            helper.getBadge().hide(true);
        }

        helper.setText(R.id.tv_remind_week, week)
                .setText(R.id.tv_remind_date, DateUtils.timestampToString(item.getDate()))
                .setText(R.id.tv_remind_content, item.getContent());

    }

    @Override
    public void onBindViewHolder(BadgeViewHolder helper, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(helper, position);
        } else {
            Remind item = (Remind) payloads.get(0);
            mData.set(position, item);
            convert(helper, item);
        }
    }

    /**
     * Declared as an inner class so it can read the adapter's mContext, mData and TAG. The badge
     * is created once per holder, and only when the weekday view exists and the adapter already
     * holds data.
     */
    public class BadgeViewHolder extends BaseViewHolder {

        TextView tvWeek;
        Badge badge;

        public BadgeViewHolder(View view) {
            super(view);

            Log.i(TAG, view.toString());

            tvWeek = getView(R.id.tv_remind_week);
            if (tvWeek != null && mData != null && mData.size() > 0) {
                badge = new QBadgeView(mContext).bindTarget(tvWeek)
                        .setBadgeTextSize(6, true)
                        .stroke(Color.WHITE, 2, true);
            }
        }

        public Badge getBadge() {
            return badge;
        }

    }

}
