/*
 * Adds a staff member: the form collects a name, mobile, password, SMS code, department, role and
 * four "0"/"1" switch flags, then posts them all to the staff-add endpoint. Department and role
 * lists are fetched per company id from shared preferences and shown in a single-choice dialog,
 * whose pick stores the id and displays the name. The get-code button checks the mobile, requests
 * an SMS code and starts a countdown on the button. Save first runs checkNameAndPhone, which
 * copies the form text into the member strings the request sends, and on success shows the server
 * message and calls delayFinish.
 */
package cn.mimeria.app.activity.staff;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.DialogCallback;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.IdNameModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.CountDownTimerUtils;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.ToastUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

/**
 * 描述:添加员工
 */
public class AddStaffActivity extends BaseActivity {
    /**
     * Intent extra key; runActivity writes it and onCreate reads it back for the screen title.
     */
    public static final String TITLE = "title";
    private final String TAG = AddStaffActivity.class.getSimpleName();

    /**
     * The form strings (mobile, name, password, code) are refreshed from their EditTexts in
     * checkNameAndPhone right before save builds its request, so they hold stale values between
     * saves.
     */
    private String mStaffMobile;
    private EditText mEdtStaffName;
    private LinearLayout ll_staff_dapartment, ll_staff_role;
    private RelativeLayout rl_is_updata_vol;
    private ImageView iv_is_rank, iv_is_updata_vol, iv_is_vol;
    private EditText mEdtStaffMobile;
    private EditText mEdtStaffPwd;
    private Button mBtnGetCode;
    private String mStaffName;
    private EditText mEdtCode;
    protected CountDownTimerUtils mCountDownTimerUtils;
    private String mCode;
    private String mTitle;
    private ImageView mIvIsAdmin;
    private String mIsAdmin;
    private String mStaffPwd;
    /**
     * departmentId and role_id are set only when a row is tapped in the department or role dialog;
     * until then they stay null and are sent that way.
     */
    private String departmentId;
    private String role_id;

    private String mIsRank; //是否职位显示  0 否 1 是
    private String mIsVol; //是否语音签到  0 否 1 是
    private String mIsUpdataVol; //是否语音考勤上传  0 否 1 是

    /**
     * 跳到此界面
     *
     * @param context
     */
    public static void runActivity(Context context, String title) {
        Intent intent = new Intent(context, AddStaffActivity.class);
        intent.putExtra(AddStaffActivity.TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_staff);
        // Must run before initView, because initView passes mTitle to setTitle.
        mTitle = getIntent().getStringExtra(TITLE);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(mTitle);
        mEdtStaffName = findViewById(R.id.edit_staff_name);
        iv_is_rank = findViewById(R.id.iv_is_rank);
        iv_is_rank = findViewById(R.id.iv_is_rank);
        iv_is_updata_vol = findViewById(R.id.iv_is_updata_vol);

        tv_staff_department = findViewById(R.id.tv_staff_department);
        ll_staff_dapartment = findViewById(R.id.ll_staff_dapartment);
        ll_staff_role = findViewById(R.id.ll_staff_role);
        rl_is_updata_vol = findViewById(R.id.rl_is_updata_vol);

        tv_staff_role = findViewById(R.id.tv_staff_role);
        iv_is_vol = findViewById(R.id.iv_is_vol);
        mEdtStaffMobile = findViewById(R.id.edit_staff_mobile);
        mEdtStaffPwd = findViewById(R.id.edit_staff_pwd);
        mBtnGetCode = findViewById(R.id.btn_get_code);
        //创建验证码倒计时实例
        mCountDownTimerUtils = new CountDownTimerUtils(this, mBtnGetCode, 60000, 1000);

        mEdtCode = findViewById(R.id.edit_code);
        mIvIsAdmin = findViewById(R.id.iv_is_admin);
        // Every switch flag starts at "0", so the request carries "0" for each switch the user
        // never touches.
        mIsAdmin = "0";
        mIsRank = "0";
        mIsVol = "0";
        mIsUpdataVol = "0";
        // These clicks arrive in onClick below, which dispatches on the view id.
        mIvIsAdmin.setOnClickListener(this);
        ll_staff_dapartment.setOnClickListener(this);
        ll_staff_role.setOnClickListener(this);
        iv_is_rank.setOnClickListener(this);
        iv_is_vol.setOnClickListener(this);
        iv_is_updata_vol.setOnClickListener(this);
        // The get-code and save buttons are registered through applyDebouncingClickListener
        // instead of setOnClickListener, but their ids are still handled in onClick.
        applyDebouncingClickListener(mBtnGetCode, findViewById(R.id.btn_save));
    }

    private void save() {
        // checkNameAndPhone must come first: besides validating, it fills mStaffName,
        // mStaffMobile, mStaffPwd and mCode, which the params below read.
        if (checkNameAndPhone()) {
            OkGo.<CommonResponse<String>>post(Constants.STAFF_ADD)
                    .params("staff_name", mStaffName)
                    .params("staff_mobile", mStaffMobile)
                    .params("staff_pwd", mStaffPwd)
                    .params("code", mCode)
                    .params("department_id", departmentId)
                    .params("role_id", role_id)
                    .params("is_rank",mIsRank)
                    .params("is_admin", mIsAdmin)
                    .params("is_tape",mIsVol)
                    .params("tape_upload",mIsUpdataVol)
                    .execute(new JsonCallback<CommonResponse<String>>(this) {
                        @Override
                        public void onSuccess(Response<CommonResponse<String>> response) {
                            super.onSuccess(response);
                            // The toast text is the server's msg field, and delayFinish then
                            // closes the screen.
                            ToastUtils.showShort(AddStaffActivity.this, response.body().msg);
                            delayFinish();
                        }
                    });
        }
    }


    private void getAllDepartment() {
        OkGo.<CommonResponse<List<IdNameModel>>>post(Constants.STAFF_DEPARTMENT)
                .params("company_id", SPStaticUtils.getString("company_id"))
                .execute(new JsonCallback<CommonResponse<List<IdNameModel>>>(this) {

                    @Override
                    public void onSuccess(Response<CommonResponse<List<IdNameModel>>> response) {
                        super.onSuccess(response);
                        // strList is built index-aligned with list, so the dialog's which index
                        // selects both the shown name and the matching id; an empty list gives a
                        // dialog with no rows.
                        final List<IdNameModel> list = response.body().data;
                        String strList[] = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            strList[i] = list.get(i).getName();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(AddStaffActivity.this);
                        builder.setTitle("请选择部门：");
                        // Checked item 0 only highlights the first row; departmentId changes only
                        // when a row is tapped, so dismissing the dialog another way keeps the
                        // previous choice.
                        builder.setSingleChoiceItems(strList, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                departmentId = list.get(which).getId();
                                tv_staff_department.setText(list.get(which).getName());
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });

    }


    /**
     * Assigned in initView; their displayed text, not departmentId or role_id, is what
     * checkNameAndPhone tests.
     */
    private TextView tv_staff_department;
    private TextView tv_staff_role;

    /**
     * Same flow as getAllDepartment, but against the role endpoint, filling role_id and
     * tv_staff_role.
     */
    private void getAllRole() {
        OkGo.<CommonResponse<List<IdNameModel>>>post(Constants.STAFF_ROLE)
                .params("company_id", SPStaticUtils.getString("company_id"))
                .execute(new JsonCallback<CommonResponse<List<IdNameModel>>>(this) {

                    @Override
                    public void onSuccess(Response<CommonResponse<List<IdNameModel>>> response) {
                        super.onSuccess(response);
                        final List<IdNameModel> list = response.body().data;
                        String strList[] = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            strList[i] = list.get(i).getName();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(AddStaffActivity.this);
                        builder.setTitle("请选择角色：");
                        builder.setSingleChoiceItems(strList, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                role_id = list.get(which).getId();
                                tv_staff_role.setText(list.get(which).getName());
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });

    }


    private void getMobileCode() {
        // Sends mStaffMobile as onClick just read it from the field; this request uses
        // DialogCallback rather than JsonCallback.
        OkGo.<CommonResponse<String>>post(Constants.STAFF_GET_SMS_CODE)
                .params("staff_mobile", mStaffMobile)
                .execute(new DialogCallback<CommonResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<String>> response) {
                        // Unlike the other callbacks, super.onSuccess is not called here.
                        ToastUtils.showShort(AddStaffActivity.this, response.body().msg);
                        mCountDownTimerUtils.start();//开始计时验证码获取
                        // Moves focus to the code field with the soft keyboard so the received
                        // code can be typed at once.
                        FuncHelper.showSoftInputFromWindow(AddStaffActivity.this, mEdtCode);
                    }
                });
    }


    /**
     * 检查手机号和姓名
     *
     * @return
     */
    private boolean checkNameAndPhone() {
        // Reads all four fields before any check, so the member strings are updated even when
        // validation then fails.
        mStaffName = mEdtStaffName.getText().toString();
        mStaffMobile = mEdtStaffMobile.getText().toString();
        mStaffPwd = mEdtStaffPwd.getText().toString();
        mCode = mEdtCode.getText().toString();

        // Checks run in form order and the first empty one wins: with a name but an empty mobile,
        // the contact-tel hint shows and false is returned without checking the rest.
        if (TextUtils.isEmpty(mStaffName)) {
            ToastUtils.showShort(this, getString(R.string.hint_staff_name));
            return false;
        }

        if (TextUtils.isEmpty(mStaffMobile)) {
            ToastUtils.showShort(this, getString(R.string.hint_contact_tel));
            return false;
        }

        if (TextUtils.isEmpty(mStaffPwd)) {
            ToastUtils.showShort(this, getString(R.string.hint_pwd));
            return false;
        }

        if (TextUtils.isEmpty(mCode)) {
            ToastUtils.showShort(this, getString(R.string.hint_sms_code));
            return false;
        }
        // Trimmed text is tested, so a label holding only spaces counts as empty.
        if (TextUtils.isEmpty(tv_staff_department.getText().toString().trim())) {
            ToastUtils.showShort(this, getString(R.string.hint_department_code));
            return false;
        }
        if (TextUtils.isEmpty(tv_staff_role.getText().toString().trim())) {
            ToastUtils.showShort(this, getString(R.string.hint_role_code));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handling runs first, then this switch on the view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
            case R.id.btn_get_code:
                // The mobile is re-read here because getMobileCode sends mStaffMobile, which
                // otherwise is only refreshed by checkNameAndPhone.
                mStaffMobile = mEdtStaffMobile.getText().toString();
                if (TextUtils.isEmpty(mStaffMobile)) {
                    ToastUtils.showShort(this, getString(R.string.hint_contact_tel));
                } else {
                    getMobileCode();
                }
                break;
            case R.id.iv_is_admin:
                // Each switch flips its flag and icon together, e.g. "0" becomes "1" with the open
                // icon; any value other than "1" counts as off and is turned on.
                if ("1".equals(mIsAdmin)) {
                    mIsAdmin = "0";
                    mIvIsAdmin.setImageResource(R.mipmap.ico_switch_close);
                } else {
                    mIsAdmin = "1";
                    mIvIsAdmin.setImageResource(R.mipmap.ico_switch_open);
                }
                break;
            case R.id.ll_staff_dapartment:
                getAllDepartment();
                break;
            case R.id.ll_staff_role:
                getAllRole();
                break;
            case R.id.iv_is_rank:
                if ("1".equals(mIsRank)) {
                    mIsRank = "0";
                    iv_is_rank.setImageResource(R.mipmap.ico_switch_close);
                } else {
                    mIsRank = "1";
                    iv_is_rank.setImageResource(R.mipmap.ico_switch_open);
                }
                break;
            case R.id.iv_is_vol:
                // Turning voice sign-in off hides the upload row, but mIsUpdataVol keeps its value
                // and is still sent by save.
                if ("1".equals(mIsVol)) {
                    mIsVol = "0";
                    iv_is_vol.setImageResource(R.mipmap.ico_switch_close);
                    rl_is_updata_vol.setVisibility(View.GONE);
                } else {
                    mIsVol = "1";
                    iv_is_vol.setImageResource(R.mipmap.ico_switch_open);
                    rl_is_updata_vol.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_is_updata_vol:
                if ("1".equals(mIsUpdataVol)) {
                    mIsUpdataVol = "0";
                    iv_is_updata_vol.setImageResource(R.mipmap.ico_switch_close);
                } else {
                    mIsUpdataVol = "1";
                    iv_is_updata_vol.setImageResource(R.mipmap.ico_switch_open);
                }
                break;
        }
    }

}
