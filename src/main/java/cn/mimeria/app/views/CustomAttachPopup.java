/*
 * Shows a dark menu popup attached to a view with two entries, tv_edit and tv_del, whose texts can
 * be replaced by the first two menu strings. Any entry click dismisses the popup and then passes
 * the clicked view to the listener.
 */
package cn.mimeria.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.R;

import com.lxj.xpopup.core.AttachPopupView;

/**
 * Description: 自定义的附加在某个位置的弹窗
 */
public class CustomAttachPopup extends AttachPopupView implements View.OnClickListener {
    /**
     * Layout to inflate, where 0 falls back to pop_menu_more. Any replacement layout must contain
     * tv_edit and tv_del because onCreate looks them up.
     */
    protected int bindLayoutId;
    private String[] mMenu;
    private OnClickListener listener;
    private TextView mTvEdit;
    private TextView mTvDel;

    public interface OnClickListener {
        void onClick(View view);
    }

    public CustomAttachPopup(Context context, String[] menu, OnClickListener listener) {
        this(context, R.layout.pop_menu_more, listener);
        // Assigned after the chained constructor returns, which is in time because the menu is
        // only read in onCreate.
        this.mMenu = menu;
    }

    public CustomAttachPopup(Context context, OnClickListener listener) {
        this(context, R.layout.pop_menu_more, listener);
    }

    public CustomAttachPopup(Context context, int bindLayoutId, OnClickListener listener) {
        super(context);
        this.bindLayoutId = bindLayoutId;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return bindLayoutId == 0 ? R.layout.pop_menu_more : bindLayoutId;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mTvEdit = findViewById(R.id.tv_edit);
        mTvDel = findViewById(R.id.tv_del);
        // Menus shorter than two entries keep the layout's own texts, and entries past the second
        // are ignored.
        if (mMenu != null && mMenu.length >= 2) {
            mTvEdit.setText(mMenu[0]);
            mTvDel.setText(mMenu[1]);
        }
        mTvEdit.setOnClickListener(this);
        mTvDel.setOnClickListener(this);
    }

    @Override
    protected Drawable getPopupBackground() {
        return getResources().getDrawable(R.drawable.bg_pop_menu_black);
    }

    @Override
    public void onClick(View v) {
        dismissWith(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
