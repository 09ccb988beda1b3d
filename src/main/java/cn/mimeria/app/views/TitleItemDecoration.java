package cn.mimeria.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.mimeria.app.adapter.ContactAdapter;
import cn.mimeria.app.models.ContactItem;

import java.util.List;

/**
 * 联系人列表中每组首字母的标题，按列表当前显示的联系人绘制
 */
public class TitleItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTitleHeight;
    private final int mPadding;

    public TitleItemDecoration(Context context, List<ContactItem> data) {
        float density = context.getResources().getDisplayMetrics().density;
        mTitleHeight = (int) (30 * density);
        mPadding = (int) (16 * density);
        mPaint.setTextSize(14 * density);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        List<ContactItem> data = ((ContactAdapter) parent.getAdapter()).getData();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
            if (isGroupStart(data, position)) {
                mPaint.setColor(Color.parseColor("#FFEEEEEE"));
                c.drawRect(parent.getPaddingLeft(), child.getTop() - mTitleHeight, parent.getWidth() - parent.getPaddingRight(), child.getTop(), mPaint);
                mPaint.setColor(Color.GRAY);
                c.drawText(data.get(position).getLetters(), parent.getPaddingLeft() + mPadding, child.getTop() - mTitleHeight / 3f, mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        outRect.set(0, isGroupStart(((ContactAdapter) parent.getAdapter()).getData(), position) ? mTitleHeight : 0, 0, 0);
    }

    // 该位置是一组的第一个
    private boolean isGroupStart(List<ContactItem> data, int position) {
        return position >= 0 && position < data.size()
                && (position == 0 || !data.get(position).getLetters().equals(data.get(position - 1).getLetters()));
    }
}
