/*
 * Edits a hang-up SMS setting, an on/off switch plus message text, both kept in shared preferences
 * under "open_sms" and "sms_content". onCreate sets the layout, then initView finds the views and
 * hooks up clicks, then initData loads the stored values into them. Tapping the switch only
 * changes mOpenSms and its icon in memory. Nothing is stored until the save button runs save(),
 * which writes both keys and calls delayFinish.
 */
package cn.mimeria.app.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.ToastUtils;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SpanUtils;

/**
 * 挂机短信
 */

public class SmsHangupActivity extends BaseActivity {
    private final String TAG = SmsHangupActivity.class.getSimpleName();
    private ImageView mIvOpenSms;
    /**
     * Switch state as a string: "1" means on, and any other value is treated as off; it reads "0"
     * when nothing is stored yet.
     */
    private String mOpenSms;
    private EditText mEdtSmsContent;
    private String mSmsContent;
    private TextView mTvTips;

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, SmsHangupActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_hangup);
        initView();
        // initData must run after initView, because it writes into the views that initView looks
        // up.
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.mine_sms_hangup));
        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText(getString(R.string.action_sms_log));
        mIvOpenSms = findViewById(R.id.iv_open_sms);
        mIvOpenSms.setOnClickListener(this);
        mEdtSmsContent = findViewById(R.id.edt_sms_content);
        mTvTips = findViewById(R.id.tips_sms_hangup);
        applyDebouncingClickListener(findViewById(R.id.btn_save));
    }

    private void initData() {
        mOpenSms = SPStaticUtils.getString("open_sms", "0");
        if ("1".equals(mOpenSms)) {
            // Only the on icon is set here, so when the switch is off the image from the layout
            // stays.
            mIvOpenSms.setImageResource(R.mipmap.ico_switch_open);
        }
        mSmsContent = SPStaticUtils.getString("sms_content");
        if (!TextUtils.isEmpty(mSmsContent)) {
            mEdtSmsContent.setText(mSmsContent);
        }
        SpanUtils.with(mTvTips)
                .appendLine("什么是挂机短信")
                .setForegroundColor(ColorUtils.getColor(R.color.colorGray3))
                .appendLine("· 为了避免挂机短信造成骚扰和浪费，系统设定并不是所有挂机都会发送短信，仅对您标记了需要发送短信的客户才发送。")
                .appendLine("· 一键发送短信前需要您预设好发送短信内容，所有发送内容均直接调用设置好的短信内容。")
                .append("· 短信发送默认使用本机SIM卡发送，如需使用更低资费的营销短信接口，请联系我司客服开通。").create();
    }

    private void save() {
        mSmsContent = mEdtSmsContent.getText().toString();
        // Empty text is rejected only while the switch is on. With the switch at "0" and a blank
        // field, an empty string is saved under sms_content.
        if ("1".equals(mOpenSms)
                && TextUtils.isEmpty(mSmsContent)) {
            ToastUtils.showShort(this, getString(R.string.hint_sms_content));
            return;
        }
        // Both keys are written only here, so toggling the switch and leaving without saving keeps
        // the old stored state.
        SPStaticUtils.put("open_sms", mOpenSms);
        SPStaticUtils.put("sms_content", mSmsContent);
        ToastUtils.showShort(this, "保存成功");
        delayFinish();
    }

    @Override
    protected void actionTextClick() {
        ToastUtils.showShort(this, getString(R.string.tips_developing));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
            case R.id.iv_open_sms:
                // Any value other than "1" flips to "1" on the next tap.
                if ("1".equals(mOpenSms)) {
                    mOpenSms = "0";
                    mIvOpenSms.setImageResource(R.mipmap.ico_switch_close);
                } else {
                    mOpenSms = "1";
                    mIvOpenSms.setImageResource(R.mipmap.ico_switch_open);
                }
                break;
        }
    }
}
