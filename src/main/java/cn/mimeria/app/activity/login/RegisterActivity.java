/*
 * Company registration screen built on AuthActivity, offering SMS-code registration and a one-tap
 * number option. initView points the base get-code button at the company SMS endpoint. It also
 * prefills the phone from a "mobile" extra, such as the one sent by AuthActivity's
 * unregistered-number dialog, and shows the one-tap button only when checkRet is true. register
 * and accessByToken both send the app's "CHANNEL" metadata as app_origin. They share one success
 * callback that caches the staff with mode 2.
 */
package cn.mimeria.app.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.callback.DialogCallback;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.StaffModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.ToastUtils;

import com.allen.library.SuperButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 企业注册页面，支持短信验证码注册和本机号码一键注册
 *
 */
public class RegisterActivity extends AuthActivity implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();
    private SuperButton mBtnPhoneAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }


    @Override
    protected void initView() {
        super.initView();

        mUrlGetSmsCode = Constants.COMPANY_GET_SMS_CODE;

        Intent intent = getIntent();
        // An absent or empty extra leaves the phone field as the layout defines it.
        if(intent != null && !TextUtils.isEmpty(intent.getStringExtra("mobile"))) {
            mEditTel.setText(intent.getStringExtra("mobile"));
        }

        mBtnPhoneAuth = findViewById(R.id.btn_phone_auth);
        mBtnPhoneAuth.setVisibility(checkRet? View.VISIBLE:View.GONE);
        mBtnPhoneAuth.setOnClickListener(this);

        TextView tvProtocol = findViewById(R.id.tv_protocol);
        showProtocol(tvProtocol, "注册即代表已阅读并同意");

        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.tv_to_login).setOnClickListener(this);
    }

	/**
	 * Created when the activity object is constructed, before onCreate, and reused for every
	 * request. It reads no per-request state, so both registration paths share this one instance,
	 * and it caches whatever data comes back without checking the body's code.
	 */
	private DialogCallback mRegSuccessCallback = new DialogCallback<CommonResponse<StaffModel>>(this) {
		@Override
		public void onSuccess(Response<CommonResponse<StaffModel>> response) {
			StaffModel staffModel = response.body().data;
			// 缓存用户数据
			cacheUserInfo(staffModel, 2);
		}
	};

    /**
     * No agreement check is made here; onClick performs it before calling this method.
     */
    private void register() {
        // 企业用户注册接口
        OkGo.<CommonResponse<StaffModel>>post(Constants.COMPANY_REGISTER)
                .params("mobile", mEditTel.getText().toString())
                .params("code", mEditCode.getText().toString())
				.params("app_origin", FuncHelper.getMetaData(this, "CHANNEL"))
                .execute(mRegSuccessCallback);
    }

    @Override
    protected void accessByToken() {
        //直接请求号码一键注册用户接口
        OkGo.<CommonResponse<StaffModel>>post(Constants.COMPANY_REG_BY_TOKEN)
                .params("phone_token", token)
				.params("app_origin", FuncHelper.getMetaData(this, "CHANNEL"))
                .execute(mRegSuccessCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_phone_auth:
                // Starts the one-tap flow; the server call is made in accessByToken with the
                // inherited token.
                getLoginToken(1);
                break;
            case R.id.btn_register:
                // Same order as login: phone, code, then agreement, with the first failing check's
                // hint shown and no request sent.
                if (TextUtils.isEmpty(mEditTel.getText().toString())) {
                    ToastUtils.showShort(RegisterActivity.this, getString(R.string.hint_tel));
                } else if (TextUtils.isEmpty(mEditCode.getText().toString())) {
                    ToastUtils.showShort(RegisterActivity.this, getString(R.string.hint_sms_code));
                } else if (!mAgreeProtocol) {
                    ToastUtils.showShort(RegisterActivity.this, getString(R.string.hint_agree_protocol));
                } else {
                    register();
                }
                break;
            case R.id.tv_to_login:
                // Opens LoginActivity without a "login_type" extra, so it starts in smscode mode.
                startActivity(new Intent(this, LoginActivity.class));
                break;
            default:
                break;
        }
    }
}
