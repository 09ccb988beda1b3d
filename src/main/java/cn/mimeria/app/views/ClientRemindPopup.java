/*
 * Shows a centered reminder dialog whose title and description come from a ClientRemindModel
 * rendered as HTML, with a close icon and a button that leads on to the client. setContent must be
 * called before the popup is created, because onCreate reads the model, and the confirm button
 * also needs a listener from setOnSelectListener.
 */
package cn.mimeria.app.views;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.models.ClientRemindModel;

import com.lxj.xpopup.core.CenterPopupView;

public class ClientRemindPopup extends CenterPopupView implements View.OnClickListener {

    private Context context;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private ClientRemindModel mClientRemind;

    public ClientRemindPopup(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mTvTitle = findViewById(R.id.tv_title);
        mTvDesc = findViewById(R.id.tv_desc);
        // Html.fromHtml turns markup in the model text into styled spans.
        mTvTitle.setText(Html.fromHtml(mClientRemind.getTitle()));
        mTvDesc.setText(Html.fromHtml(mClientRemind.getDesc()));
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btn_to_client).setOnClickListener(this);
    }

    public ClientRemindPopup setContent(ClientRemindModel content) {
        this.mClientRemind = content;
        return this;
    }

    private OnSelectListener selectListener;

    public ClientRemindPopup setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
        return this;
    }

    @Override
    protected int getMaxWidth() {
        // Without an explicit maxWidth in popupInfo the dialog takes 85% of the default width, so
        // 1000 px becomes 850.
        return popupInfo.maxWidth == 0 ? (int) (super.getMaxWidth() * 0.85f)
                : popupInfo.maxWidth;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_client_remind;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_to_client:
                // Dismisses first and calls onConfirm after the dialog has closed.
                dismissWith(() -> selectListener.onConfirm());
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    public interface OnSelectListener {
        void onConfirm();
    }
}
