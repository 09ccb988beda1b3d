package cn.mimeria.app.views;

import android.content.Context;
import android.widget.TextView;

import cn.mimeria.app.R;

import com.lxj.xpopup.core.CenterPopupView;

/**
 * Description: 回访提醒弹窗，关闭后 getKeyFlag()：ok-知道了，delay-稍后提醒
 */
public class ReturnVisitRemindPopup extends CenterPopupView {
    private String keyFlag = "";

    public ReturnVisitRemindPopup(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        findViewById(R.id.tv_ok).setOnClickListener(v -> close("ok"));
        findViewById(R.id.tv_delay).setOnClickListener(v -> close("delay"));
    }

    private void close(String flag) {
        keyFlag = flag;
        dismiss();
    }

    public void setTime(String time) {
        ((TextView) findViewById(R.id.tv_time)).setText(time);
    }

    public void setContent(String content) {
        ((TextView) findViewById(R.id.tv_content)).setText(content);
    }

    public String getKeyFlag() {
        return keyFlag;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_return_visit_remind;
    }
}
