package cn.mimeria.app.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.mimeria.app.R;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lxj.xpopup.impl.PartShadowPopupView;

import java.util.Arrays;
import java.util.List;

/**
 * Description: 筛选栏下方展开的列表选择弹窗
 */
public class CustomTopListPopup extends PartShadowPopupView {
    private String[] data;
    private OnSelectListener selectListener;
    private ListAdapter adapter;
    private int checkedPosition = -1;

    public class ListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public ListAdapter(List<String> list) {
            super(R.layout.item_list_pop_top, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            boolean checked = helper.getLayoutPosition() == checkedPosition;
            TextView tvItem = helper.getView(R.id.tv_text);
            tvItem.setTextColor(ColorUtils.getColor(checked ? R.color.colorGreen : R.color.colorGray3));
            helper.setText(R.id.tv_text, item)
                    .setGone(R.id.iv_checked, checked);
        }
    }

    public CustomTopListPopup(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ListAdapter(Arrays.asList(data));
        adapter.setOnItemClickListener((adapter, view, position) -> {
            checkedPosition = position;
            adapter.notifyDataSetChanged();
            dismissWith(() -> selectListener.onSelect(position, data[position]));
        });
        recyclerView.setAdapter(adapter);
    }

    public CustomTopListPopup setStringData(String[] data) {
        this.data = data;
        return this;
    }

    public CustomTopListPopup setCheckedPosition(int position) {
        this.checkedPosition = position;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    public CustomTopListPopup setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    public interface OnSelectListener {
        void onSelect(int position, String text);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_top_list;
    }
}
