package cn.mimeria.app.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.utils.AppUtils;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.setting_about) + getString(R.string.app_name));
        ((TextView) findViewById(R.id.tv_version)).setText("v" + AppUtils.getVersionName(this));
    }
}
