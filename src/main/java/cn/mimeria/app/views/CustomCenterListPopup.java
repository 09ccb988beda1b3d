/*
 * Shows a centered single-choice list of strings with an optional title and reports the chosen row
 * to an OnSelectListener. setStringData must be called before the popup content is built, since
 * the adapter wraps the data array, and the row at checkedPosition is drawn green with a check
 * icon. A tap records the row, redraws the list, dismisses the popup and then calls onSelect with
 * the row's index and text.
 */
package cn.mimeria.app.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.utils.Log;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Description: 居中显示的列表选择弹窗
 */
public class CustomCenterListPopup extends CenterPopupView {
    private final String TAG = getClass().getSimpleName();
    private TextView tvTitle;
    private RecyclerView recyclerView;
    private String title;
    private String[] data;
    private OnSelectListener selectListener;
    private ListAdapter adapter;
    /**
     * -1 marks no row as checked.
     */
    private int checkedPosition = -1;
    /**
     * Applied to every row through TextView.setTextSize, which reads the value in sp.
     */
    private int optionTextSize = 14;
    private Context context;

    //内部类实现Adapter
    public class ListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public ListAdapter(List<String> list) {
            super(R.layout.item_list_pop_top, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            int colorResId = R.color.colorGray3;
            boolean isChecked = false;
            // Compares the holder's layout position with the outer popup's checked index.
            if (helper.getLayoutPosition() == CustomCenterListPopup.this.checkedPosition) {
                isChecked = true;
                colorResId = R.color.colorGreen;
            }
            TextView tvItem = helper.getView(R.id.tv_text);
            tvItem.setTextSize(optionTextSize);
            // Colors and sets the text, and setGone shows the check icon only on the checked row.
            helper.setTextColor(R.id.tv_text, ColorUtils.getColor(colorResId))
                    .setText(R.id.tv_text, item)
                    .setGone(R.id.iv_checked, isChecked);
        }
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        tvTitle = findViewById(R.id.tv_title);
        // An empty or null title hides the title view.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(GONE);
        } else {
            tvTitle.setText(title);
        }

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new ListAdapter(Arrays.asList(data));
        adapter.setOnItemClickListener((adapter, view, position) -> {
            checkedPosition = position;
            adapter.notifyDataSetChanged();
            // onSelect runs after the dismiss ends and needs a listener set beforehand.
            dismissWith(() -> selectListener.onSelect(position, data[position]));
        });
        recyclerView.setAdapter(adapter);
    }

    public CustomCenterListPopup(Context context) {
        super(context);
        this.context = context;
    }

    public CustomCenterListPopup setStringData(String title, String[] data) {
        this.title = title;
        this.data = data;
        return this;
    }

    public CustomCenterListPopup setOptionTextSize(int size) {
        this.optionTextSize = size;
        return this;
    }

    public CustomCenterListPopup setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    public CustomCenterListPopup setCheckedPosition(int position) {
        Log.i(TAG, "selected:" + position);
        this.checkedPosition = position;
        // Before the content is built only the index is stored, and afterwards the list is redrawn
        // at once.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    //内部回调接口
    public interface OnSelectListener {
        void onSelect(int position, String text);
    }

    @Override
    protected int getMaxWidth() {
        // An unset maxWidth means 85% of the default width.
        return popupInfo.maxWidth == 0 ? (int) (super.getMaxWidth() * 0.85f)
                : popupInfo.maxWidth;
    }

    @Override
    protected int getMaxHeight() {
        // Limits the list to 60% of the window height, so a 1920 px window allows 1152 px.
        return (int) (XPopupUtils.getWindowHeight(context) * 0.6f);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_center_list;
    }
}
