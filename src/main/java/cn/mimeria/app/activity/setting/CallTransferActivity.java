package cn.mimeria.app.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.ToastUtils;

/**
 * 本机畅打：设置X号码
 */
public class CallTransferActivity extends BaseActivity {
    private EditText mEdtNumber;

    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, CallTransferActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_transfer);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.setting_call_transfer));
        mEdtNumber = findViewById(R.id.edt_transfer_x);
        mEdtNumber.setText(SPStaticUtils.getString("call_transfer_x", ""));
        applyDebouncingClickListener(findViewById(R.id.btn_save));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_save) {
            String number = mEdtNumber.getText().toString().trim();
            if (TextUtils.isEmpty(number)) {
                ToastUtils.showShort(this, getString(R.string.toast_no_mobile));
                return;
            }
            SPStaticUtils.put("call_transfer_x", number);
            ToastUtils.showShort(this, "保存成功");
            delayFinish();
        }
    }
}
