package cn.mimeria.app.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮倒计时
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final Activity activity;
    private final Button button;
    private final CharSequence text;

    public CountDownTimerUtils(Activity activity, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        if (!activity.isFinishing()) {
            button.setEnabled(true);
            button.setText(text);
        }
    }
}
