/*
 * Shows a centered list of ClientTagModel options with an optional title, for the caller to pick
 * one. The caller sets title, data, text size, listener and checked item through chained setters
 * before the popup is built, since onCreate makes the adapter from data. A row counts as checked
 * when its id equals the checked item's id; it is drawn green with the check icon shown. A tap
 * marks the row checked, redraws the list, closes the popup and only then calls the listener.
 */
package cn.mimeria.app.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.models.ClientTagModel;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;

public class ClientCatePopup extends CenterPopupView {

    private final String TAG = getClass().getSimpleName();
    /**
     * Text size in sp, applied to each row in convert.
     */
    private int optionTextSize = 14;
    private TextView tvTitle;
    private String title;
    private List<ClientTagModel> data;
    private RecyclerView recyclerView;
    private ListAdapter adapter;
    private OnSelectListener selectListener;
    private ClientTagModel checked;
    private Context context;

    public ClientCatePopup(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvTitle = findViewById(R.id.tv_title);
        // The title row is hidden when the title is null or empty.
        if (TextUtils.isEmpty(title)) tvTitle.setVisibility(GONE);
        else tvTitle.setText(title);

        adapter = new ListAdapter(data);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            checked = data.get(position);
            adapter.notifyDataSetChanged();

            // The listener is invoked directly once the dismiss finishes.
            dismissWith(() -> selectListener.onSelect(position, checked));
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
    }

    public ClientCatePopup setData(String title, List<ClientTagModel> data) {
        this.title = title;
        this.data = data;
        return this;
    }

    public ClientCatePopup setOptionTextSize(int sp) {
        optionTextSize = sp;
        return this;
    }

    public ClientCatePopup setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    /**
     * Before the popup is built this only stores the item; afterwards it also redraws the rows.
     */
    public ClientCatePopup setChecked(ClientTagModel checked) {
        this.checked = checked;
        if (adapter != null) adapter.notifyDataSetChanged();
        return this;
    }

    @Override
    protected int getMaxWidth() {
        // A maxWidth of 0 means unset, giving 85% of the default; for example 1000 px becomes 850
        // px.
        return popupInfo.maxWidth == 0 ? (int) (super.getMaxWidth() * 0.85f) : popupInfo.maxWidth;
    }

    @Override
    protected int getMaxHeight() {
        // Height is capped at 60% of the window, so long lists scroll.
        return (int) (XPopupUtils.getWindowHeight(context) * .6f);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_center_list;
    }

    public interface OnSelectListener {
        void onSelect(int position, ClientTagModel item);
    }

    public class ListAdapter extends BaseQuickAdapter<ClientTagModel, BaseViewHolder> {

        public ListAdapter(List<ClientTagModel> data) {
            super(R.layout.item_list_pop_top, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ClientTagModel item) {
            int colorResId = R.color.colorGray3;
            boolean isChecked = false;
            // Ids are compared with ==, and setGone shows the check icon only when isChecked is
            // true.
            if (checked != null && item.getId() == checked.getId()) {
                colorResId = R.color.colorGreen;
                isChecked = true;
            }
            TextView tvText = helper.getView(R.id.tv_text);
            tvText.setTextSize(optionTextSize);
            helper.setTextColor(R.id.tv_text, ColorUtils.getColor(colorResId))
                    .setText(R.id.tv_text, item.getName())
                    .setGone(R.id.iv_checked, isChecked);
        }
    }
}
