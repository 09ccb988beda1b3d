/*
 * Login screen offering SMS-code, password and one-tap number login on top of AuthActivity. The
 * mode string mLoginType drives both which input block is visible and which value and login_type
 * are sent. onCreate reads the starting mode from the "login_type" extra, defaulting to "smscode".
 * It must call initView before switchLoginType, because switchLoginType uses the views bound
 * there. One-tap login goes through the inherited getLoginToken, and accessByToken posts the
 * inherited token field. Both login requests cache the staff on code 1 and toast the server
 * message on code -3.
 */
package cn.mimeria.app.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.callback.DialogCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.StaffModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.LoginTypePopup;

import com.blankj.utilcode.util.ActivityUtils;
import com.lxj.xpopup.XPopup;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面，支持短信验证码、密码和本机号码一键登录
 *
 */
public class LoginActivity extends AuthActivity implements View.OnClickListener{
    private final String TAG = this.getClass().getSimpleName();
    private LinearLayout mLlLoginPwd;
    private RelativeLayout mRlLoginCode;
    /**
     * Holds "smscode" or "password". Any other extra value is kept as given, leaves both input
     * blocks at their layout visibility, and is sent to the server unchanged.
     */
    private String mLoginType;  // smscode | password

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Intent intent = getIntent();
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("login_type"))) {
            mLoginType = intent.getStringExtra("login_type");
        } else {
            mLoginType = "smscode";
        }
        initView();
        switchLoginType();
    }

    @Override
    protected void initView() {
        super.initView();

        // Assigned after super.initView so that the base class's get-code button requests the
        // login SMS endpoint.
        mUrlGetSmsCode = Constants.LOGIN_GET_SMS_CODE;  // override

        mLlLoginPwd = findViewById(R.id.ll_login_pwd);
        mRlLoginCode = findViewById(R.id.rl_login_code);

        TextView tvProtocol = findViewById(R.id.tv_protocol);
        showProtocol(tvProtocol, "登录即代表已阅读并同意");

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_login_type).setOnClickListener(this);
        findViewById(R.id.tv_to_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                Log.i(TAG, "list:" + ActivityUtils.getActivityList());
                // The code field is the default source; password mode swaps in the password field
                // and its hint, so one validation chain serves both modes.
                String text = mEditCode.getText().toString();
                String hint = getString(R.string.hint_sms_code);
                if ("password".equals(mLoginType)) {
                    text = mEditPwd.getText().toString();
                    hint = getString(R.string.hint_pwd);
                }
                // Checks run phone, then code or password, then agreement; the first failure shows
                // its hint and nothing is sent.
                if (TextUtils.isEmpty(mEditTel.getText().toString())) {
                    ToastUtils.showShort(LoginActivity.this, getString(R.string.hint_tels));
                } else if (TextUtils.isEmpty(text)) {
                    ToastUtils.showShort(LoginActivity.this, hint);
                } else if (!mAgreeProtocol) {
                    ToastUtils.showShort(LoginActivity.this, getString(R.string.hint_agree_protocol));
                } else {
                    login(text);
                }
                break;
            case R.id.btn_login_type:
                popUpLoginType();
                break;
            case R.id.tv_to_register:
                ActivityUtils.startActivity(RegisterActivity.class);
                break;
            default:
                break;
        }
    }

    private void switchLoginType() {
        // At most one of the two blocks is shown; for an unknown type neither branch runs and the
        // visibility stays as it was.
        if ("password".equals(mLoginType)) {
            mRlLoginCode.setVisibility(View.GONE);
            mLlLoginPwd.setVisibility(View.VISIBLE);
        } else if ("smscode".equals(mLoginType)) {
            mLlLoginPwd.setVisibility(View.GONE);
            mRlLoginCode.setVisibility(View.VISIBLE);
        }
    }
    private void login(String text) {
        // The code or the password travels under the same "mobile_code" key, and login_type tells
        // which one it is; for example, password mode sends the typed password with
        // login_type=password.
        OkGo.<CommonResponse<StaffModel>>post(Constants.LOGIN_VERIFY)
                .params("mobile", mEditTel.getText().toString())
                .params("mobile_code", text)
                .params("login_type", mLoginType)
                .execute(new DialogCallback<CommonResponse<StaffModel>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<StaffModel>> response) {
                        // Code 1 caches the staff with mode 1 and -3 shows the server message; any
                        // other code gives no feedback here.
                        if (response.body().code == 1) {
                            StaffModel staffModel = response.body().data;
                            // 缓存用户数据
                            cacheUserInfo(staffModel, 1);
                        } else if (response.body().code == -3) {
                            ToastUtils.showShort(LoginActivity.this, response.body().msg);
                        }
                    }
                });
    }
    @Override
    protected void popUpLoginType() {
        // The list gets the id for the current mode plus the phone-auth id when checkRet is false.
        // The current mode is the SMS entry when mLoginType is "smscode" and the password entry
        // otherwise. LoginTypePopup decides how these ids are used.
        List<Integer> types = new ArrayList<>();
        types.add("smscode".equals(mLoginType) ? R.id.stv_login_sms : R.id.stv_login_pwd);
        if (!checkRet) types.add(R.id.stv_login_phone_auth);

        new XPopup.Builder(LoginActivity.this).asCustom(new LoginTypePopup(LoginActivity.this, types, new LoginTypePopup.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.stv_login_sms:
                        mLoginType = "smscode";
                        switchLoginType();
                        break;

                    case R.id.stv_login_phone_auth:
                        // Leaves mLoginType unchanged; the token request is left to the inherited
                        // getLoginToken.
                        getLoginToken(2);
                        break;

                    case R.id.stv_login_pwd:
                        mLoginType = "password";
                        switchLoginType();
                        break;

                    default:
                        break;
                }
            }
        })).show();
    }

    @Override
    protected void accessByToken() {
        // Posts the inherited token and treats the reply like login does, caching on code 1 and
        // toasting on -3.
        OkGo.<CommonResponse<StaffModel>>post(Constants.LOGIN_ALIPHONE)
                .params("phone_token", token)
                .execute(new DialogCallback<CommonResponse<StaffModel>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<StaffModel>> response) {
                        // 登录接口
                        if (response.body().code == 1) {
                            StaffModel staffModel = response.body().data;
                            // 缓存用户数据
                            cacheUserInfo(staffModel, 1);
                        } else if (response.body().code == -3) {
                            ToastUtils.showShort(LoginActivity.this, response.body().msg);
                        }
                    }
                });
    }
}
