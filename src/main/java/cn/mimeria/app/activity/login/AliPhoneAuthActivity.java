package cn.mimeria.app.activity.login;

import android.widget.TextView;

import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.StaffModel;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.ToastUtils;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;

/**
 * 本机号码一键登录/注册，由 AuthActivity、CompanyInfoActivity 继承
 */
public abstract class AliPhoneAuthActivity extends BaseActivity {
    private final String TAG = this.getClass().getSimpleName();
    // 一键登录环境是否可用
    protected boolean checkRet;
    // 本机号码token
    protected String token;
    private PhoneNumberAuthHelper mAuthHelper;

    @Override
    protected void initView() {
        super.initView();
        mAuthHelper = PhoneNumberAuthHelper.getInstance(this, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String result) {
                token = result;
                accessByToken();
            }

            @Override
            public void onTokenFailed(String result) {
                Log.i(TAG, "onTokenFailed:" + result);
                ToastUtils.showShort(AliPhoneAuthActivity.this, "本机号码一键登录不可用，请使用验证码");
            }
        });
        checkRet = mAuthHelper.checkEnvAvailable();
    }

    /**
     * 获取本机号码token
     *
     * @param type 1=注册，2=登录
     */
    protected void getLoginToken(int type) {
        mAuthHelper.getLoginToken(this, 5000);
    }

    /**
     * 用token登录或注册
     */
    protected void accessByToken() {
    }

    /**
     * 选择登录方式
     */
    protected void popUpLoginType() {
    }

    /**
     * 缓存用户信息并跳转
     *
     * @param route 跳转类型，见 FuncHelper.routeIntent
     */
    protected void cacheUserInfo(StaffModel staff, int route) {
        FuncHelper.cacheStaffInfo(staff);
        FuncHelper.routeIntent(this, route);
    }

    /**
     * 显示协议
     */
    protected void showProtocol(TextView tv, String prefix) {
        tv.setText(prefix + "《用户协议》和《隐私政策》");
    }
}
