/*
 * Shared base for the phone-number login and registration screens. It binds the phone, password
 * and code fields, the get-code button, the consultant link and the agreement checkbox, and it
 * requests an SMS code. This onCreate only defers to the parent, so subclasses must call
 * setContentView and then initView. Each subclass's initView must also set mUrlGetSmsCode after
 * super.initView, because getMobileCode posts to that URL. A successful code request starts the
 * button countdown and focuses the code field, and an unregistered-number error offers to open
 * RegisterActivity with the number carried over.
 */
package cn.mimeria.app.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.callback.DialogCallback;
import cn.mimeria.app.helper.ErrCodeException;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.CountDownTimerUtils;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.DialogCommon;

import com.blankj.utilcode.util.PhoneUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 公共父类，由 LoginActivity 、 RegisterActivity 继承
 *
 */
public class AuthActivity extends AliPhoneAuthActivity {
    private final String TAG = this.getClass().getSimpleName();
    // http url
    protected String mUrlGetSmsCode;

    /**
     * Of these, initView dereferences only btn_get_code, tv_consultant and iv_agree, so a subclass
     * layout must contain those ids or initView throws when it sets their listeners.
     */
    protected EditText mEditTel, mEditPwd, mEditCode;
    protected Button mBtnGetCode;
    protected TextView mTvConsultantTel;
    protected ImageView mIvAgreeProtocol;
    /**
     * Starts false and is flipped only by agreeProtocol, so subclasses that gate submission on it
     * refuse until the user taps the checkbox once; a second tap clears it again.
     */
    protected boolean mAgreeProtocol;
    protected CountDownTimerUtils mCountDownTimerUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mEditTel = findViewById(R.id.edit_tel);
        mEditPwd = findViewById(R.id.edit_pwd);
        mEditCode = findViewById(R.id.edit_code);
        mBtnGetCode = findViewById(R.id.btn_get_code);
        mBtnGetCode.setOnClickListener(mOnClickListener);
        // Built with a total of 60 * 1000 = 60000 ms and a step of 1000 ms and tied to the
        // get-code button; it is started only after the server accepts a code request.
        mCountDownTimerUtils = new CountDownTimerUtils(
                this, mBtnGetCode, 60 * 1000, 1000);
        mTvConsultantTel = findViewById(R.id.tv_consultant);
        mTvConsultantTel.setOnClickListener(mOnClickListener);
        mIvAgreeProtocol = findViewById(R.id.iv_agree);
        // Attached to iv_agree alone, so every click here reaches agreeProtocol; the switch
        // matters only if this listener is reused for other views.
        mIvAgreeProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_agree:
                        agreeProtocol();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_get_code:
                    // The number is only checked for being non-empty; its format is left to the
                    // server.
                    if (TextUtils.isEmpty(mEditTel.getText().toString())) {
                        ToastUtils.showShort(AuthActivity.this, getString(R.string.hint_tels));
                    } else {
                        getMobileCode();
                    }
                    break;
                case R.id.tv_consultant:
                    // 打开支持电话咨询
                    PhoneUtils.dial(getString(R.string.consultant_tel));
                    break;
                default:
                    break;
            }
        }
    };

    protected void agreeProtocol() {
        // The flag and the image's selected state are flipped together, so the checkbox look
        // matches what the subclasses' submit checks read.
        mAgreeProtocol = !mAgreeProtocol;
        mIvAgreeProtocol.setSelected(mAgreeProtocol);
    }
    // send request to get sms code
    private void getMobileCode() {
        // Posted to whichever endpoint the subclass assigned in its initView, so the same button
        // serves both the login and the registration code.
        OkGo.<CommonResponse<String>>post(mUrlGetSmsCode)
                .params("mobile", mEditTel.getText().toString())
                .execute(new DialogCallback<CommonResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<String>> response) {
                        // The server message is shown as-is, and only then does the countdown
                        // start and focus move to the code field.
                        ToastUtils.showShort(AuthActivity.this, response.body().msg);
                        mCountDownTimerUtils.start();
                        // request focus
                        FuncHelper.showSoftInputFromWindow(AuthActivity.this, mEditCode);
                    }

                    @Override
                    public void onError(Response<CommonResponse<String>> response) {
                        Throwable e = response.getException();
                        // When the helper reports that it has handled the failure by returning
                        // true, nothing more happens here; only otherwise is the server status
                        // code inspected.
                        if (FuncHelper.handleExceptions(context, e, true))
                            return;
                        //状态码错误处理
                        if (e instanceof ErrCodeException) {
                            CommonResponse<String> r = (CommonResponse<String>)(
                                    (ErrCodeException)e).getResponse();
                            // Only -10 gets special handling; any other error code is dropped here
                            // without feedback.
                            switch (r.code) {
                                // 账号未注册（该手机号码不存在）
                                case -10:
                                    (new DialogCommon(AuthActivity.this, new DialogCommon.OnClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            Intent intent = new Intent(AuthActivity.this, RegisterActivity.class);
                                            // The typed number goes out as the "mobile" extra,
                                            // which RegisterActivity's initView reads to prefill
                                            // its phone field.
                                            intent.putExtra("mobile", mEditTel.getText().toString());
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    })).setTitle("帐号未注册")
                                    .setContent(r.data)
                                    .setPositiveButton("立即入驻")
                                    .setNegativeButton("以后再说")
                                    .show();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                });
    }
}
