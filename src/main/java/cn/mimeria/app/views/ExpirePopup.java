package cn.mimeria.app.views;

import android.content.Context;
import android.widget.TextView;

import cn.mimeria.app.R;

import com.blankj.utilcode.util.PhoneUtils;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * 服务到期提示
 */
public class ExpirePopup extends CenterPopupView {
    private String content;

    public ExpirePopup(Context context) {
        super(context);
    }

    public ExpirePopup setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_expire;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        findViewById(R.id.btn_consultant).setOnClickListener(v -> PhoneUtils.dial(getContext().getString(R.string.consultant_tel)));
        findViewById(R.id.btn_confirm).setOnClickListener(v -> dismiss());
    }
}
