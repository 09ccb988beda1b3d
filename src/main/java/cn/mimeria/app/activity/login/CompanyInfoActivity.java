/*
 * Collects the company name, contact and password for a newly registered company account and posts
 * them, or lets the user skip straight to MainActivity. onCreate sets the layout before initView
 * so that the findViewById calls can find the fields. All clicks route through the single onClick.
 * perfectInfo validates first and, on success, passes the returned StaffModel to the inherited
 * cacheUserInfo with mode 1.
 */
package cn.mimeria.app.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.mimeria.app.MainActivity;
import cn.mimeria.app.R;
import cn.mimeria.app.callback.DialogCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.StaffModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.ToastUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 新注册的企业用户，需要完善信息，
 * 包括企业名称，企业联系人（管理员），设置密码
 *
 */
public class CompanyInfoActivity extends AliPhoneAuthActivity implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();

    private EditText mEdtCompany, mEdtContact, mEdtPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        mEdtCompany = findViewById(R.id.edit_company);
        mEdtContact = findViewById(R.id.edit_contact);
        mEdtPwd = findViewById(R.id.edit_password);

        findViewById(R.id.btn_perfect_info).setOnClickListener(this);
        findViewById(R.id.btn_ignore_info).setOnClickListener(this);
        findViewById(R.id.tv_consultant).setOnClickListener(this);
    }

    /**
     * Checks in a fixed order of company, contact, then password, and stops at the first empty one
     * with only that field's hint. For example, with the company filled and the contact blank, the
     * contact hint appears and the password is never examined.
     */
    private boolean checkFields() {
        if (TextUtils.isEmpty(mEdtCompany.getText())) {
            ToastUtils.showShort(CompanyInfoActivity.this, StringUtils.getString(R.string.hint_company));
            return false;
        } else if (TextUtils.isEmpty(mEdtContact.getText())) {
            ToastUtils.showShort(CompanyInfoActivity.this, StringUtils.getString(R.string.hint_com_contact));
            return false;
        } else if (TextUtils.isEmpty(mEdtPwd.getText())) {
            ToastUtils.showShort(CompanyInfoActivity.this, StringUtils.getString(R.string.hint_set_pwd));
            return false;
        }else{
            return true;
        }
    }
    private void perfectInfo() {
        if (!checkFields()) {
            return;
        }
        // All three values are sent as typed, without trimming, so a field holding only spaces
        // passes the emptiness check.
        OkGo.<CommonResponse<StaffModel>>post(Constants.COMPANY_PERFECT_INFO)
                .params("company", mEdtCompany.getText().toString())
                .params("contact", mEdtContact.getText().toString())
                .params("staff_pwd", mEdtPwd.getText().toString())
                .execute(new DialogCallback<CommonResponse<StaffModel>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<StaffModel>> response) {
                        // Unlike the login flow, the body's code is not checked here, and whatever
                        // data comes back is cached.
                        StaffModel staffModel = response.body().data;
                        // 缓存用户数据
                        cacheUserInfo(staffModel, 1);
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_perfect_info:
                perfectInfo();
                break;
            case R.id.btn_ignore_info:
                // Skipping opens the main screen and finishes this one, so pressing back does not
                // return to the form.
                ActivityUtils.startActivity(MainActivity.class);
                finish();
                break;
            case R.id.tv_consultant:
                PhoneUtils.dial(getString(R.string.consultant_tel));
                break;
            default:
                break;
        }
    }

}
