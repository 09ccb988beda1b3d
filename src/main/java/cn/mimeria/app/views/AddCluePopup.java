package cn.mimeria.app.views;

import android.content.Context;

import cn.mimeria.app.R;

import com.lxj.xpopup.core.BottomPopupView;

/**
 * Description: 添加方式：1手动录入，2拍照/图片识别导入
 */
public class AddCluePopup extends BottomPopupView {
    private OnSelectListener selectListener;

    public interface OnSelectListener {
        void onSelect(int position);
    }

    public AddCluePopup(Context context) {
        super(context);
    }

    public AddCluePopup setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        findViewById(R.id.tv_add_manual).setOnClickListener(v -> dismissWith(() -> selectListener.onSelect(1)));
        findViewById(R.id.tv_add_ocr).setOnClickListener(v -> dismissWith(() -> selectListener.onSelect(2)));
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_add_clue;
    }
}
