package cn.mimeria.app.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;

/**
 * 首次打开：选择个人（员工）或企业（管理员）登录
 */
public class SelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        applyDebouncingClickListener(findViewById(R.id.btn_personal), findViewById(R.id.btn_company));
    }

    @Override
    public void onDebouncingClick(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("login_type", view.getId() == R.id.btn_company ? "password" : "smscode");
        startActivity(intent);
        finish();
    }
}
