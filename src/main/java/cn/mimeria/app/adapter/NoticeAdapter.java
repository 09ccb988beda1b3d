/*
 * Lists notices with a coloured round initial, an unread badge, a date or pinned marker, a title
 * and content. The initial's colour cycles through six background colours by row position, and
 * read notices switch to gray. Each holder builds its badge once, bound to the initial's TextView,
 * and convert only shows or hides it. A payload update replaces the notice at that position and
 * rebinds only that row.
 */
package cn.mimeria.app.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.models.NoticeModel;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class NoticeAdapter extends BaseQuickAdapter<NoticeModel, NoticeAdapter.BadgeViewHolder> {

    private final String TAG = NoticeAdapter.class.getSimpleName();

    public NoticeAdapter(List<NoticeModel> list) {
        super(R.layout.item_list_notice, list);
    }

    @Override
    protected void convert(BadgeViewHolder helper, NoticeModel item) {

        int bgColor = R.color.bg_surname_1;
        // Positions map to 1 through 6: position 0 gives 1 and keeps bg_surname_1, position 7
        // gives 2 and picks bg_surname_2, and position 11 gives 6.
        switch (helper.getLayoutPosition() % 6 + 1) {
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

        // A read value of 1 overrides the cycle with gray; any other value keeps the cycle colour.
        bgColor = item.getRead() == 1 ? R.color.colorGrayD4 : bgColor;

        TextView view = helper.getView(R.id.tv_notice_surname);

        // The background is reset from the resource on each bind, and mutate gives this view its
        // own drawable state, so setting its colour doesn't recolour other views loaded from the
        // same drawable.
        view.setBackgroundResource(R.drawable.bg_surname);
        GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground().mutate();
        gradientDrawable.setColor(mContext.getResources().getColor(bgColor));
        view.setBackgroundDrawable(gradientDrawable);

        // Read 0 sets the badge number to -1; every other read value hides the badge.
        if (item.getRead() == 0) {
            helper.getBadge().setBadgeNumber(-1);
        } else {
            Log.i(TAG, "read：" + item.getRead());
            helper.getBadge().hide(true);
        }

        // Dates are stored in seconds and are multiplied by 1000 as a long to get milliseconds.
        String date = DateUtils.timestampToString(item.getDate() * 1000L, DateUtils.YYYY_MM_DD);
        int colorId = R.color.colorGray9;
        // A pinned notice shows 置顶 in red instead of its date.
        if (item.getTop() == 1) {
            colorId = R.color.colorRed;
            date = "置顶";
        }

        String title = item.getTitle();
        // The initial is the title's first char, or empty for a null or empty title.
        helper.setText(R.id.tv_notice_surname, TextUtils.isEmpty(title) ? "" : title.substring(0, 1))
                .setText(R.id.tv_notice_title, title)
                .setText(R.id.tv_notice_date, date)
                .setTextColor(R.id.tv_notice_date, mContext.getResources().getColor(colorId))
                .setText(R.id.tv_notice_content, item.getContent());
    }

    @Override
    public void onBindViewHolder(BadgeViewHolder holder, int position, List<Object> payloads) {

        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            NoticeModel item = (NoticeModel) payloads.get(0);
            mData.set(position, item);
            convert(holder, item);
        }
    }

    public class BadgeViewHolder extends BaseViewHolder {

        Badge badge;
        TextView tvSurname;

        public BadgeViewHolder(View itemView) {
            super(itemView);

            Log.i(TAG, itemView.toString());

            tvSurname = getView(R.id.tv_notice_surname);
            // Without that view the badge stays null.
            if (tvSurname != null) {
                badge = new QBadgeView(NoticeAdapter.this.mContext)
                        .bindTarget(tvSurname)
                        .setBadgeTextSize(6, true)
                        .stroke(Color.WHITE, 2, true);
            } else {
                Log.i(TAG, "tvSurname is null");
            }
        }

        public Badge getBadge() {
            return badge;
        }
    }
}
