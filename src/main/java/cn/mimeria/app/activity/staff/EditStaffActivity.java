/*
 * Shows a form prefilled from a staff record passed in the launching Intent and posts the edited
 * values to the staff-edit endpoint. Each on/off flag lives in a String field holding "1" or "0";
 * onClick flips the field and its switch icon together, and save sends the field as it stands.
 * Department and role are picked from lists fetched from the server and shown in single-choice
 * dialogs, which replace departmentId and role_id. When the typed mobile differs from the stored
 * one, an SMS code row appears and checkNameAndPhone demands a code before save posts anything.
 * onCreate must read the extras before initView, because every prefill reads mStaffModel.
 */
package cn.mimeria.app.activity.staff;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import cn.mimeria.app.models.StaffModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.CountDownTimerUtils;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.ToastUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

/**
 * 编辑坐席
 */
public class EditStaffActivity extends BaseActivity {
    private final String TAG = "EditStaffActivity";

    /**
     * Intent extra keys: runActivity writes them and onCreate reads them back.
     */
    public static final String TITLE = "title";
    public static final String STAFF = "staff";
    private String mTitle;
    private StaffModel mStaffModel;

    private EditText mEdtStaffName, mEdtStaffMobile, mEdtStaffPwd, mEdtCode;//坐席名、号码、密码、验证码
    private RelativeLayout mRlStaffDisable, mRlSmsCode;//禁用布局、验证码布局
    private LinearLayout mLlStaffPwd;//坐席密码布局
    private ImageView mIvIsAdmin, mIvStaffDisable, iv_is_rank, iv_is_updata_vol,iv_is_vol;//是否管理员、是否禁用、是否开启排队插件、是否上传录音、录音插件
    private Button mBtnGetCode;//获取验证码按钮

    /**
     * The four text fields are filled by checkNameAndPhone from the edit boxes just before a save;
     * the flag fields start from the staff record and are flipped by onClick.
     */
    private String mStaffName, mStaffMobile, mStaffPwd, mCode, //坐席名、坐席号码、坐席密码、验证码
            mIsAdmin, mStaffEnable,mIsRank,mIsVol,mIsUpdataVol;//是否管理员、是否禁用、是否可挂排队插件线、录音插件、是否上传录音
    private TextView tv_staff_role, tv_staff_department;

    /**
     * Created in initView to run 60000 ms in 1000 ms steps on the get-code button; started only
     * after the server accepts a code request.
     */
    protected CountDownTimerUtils mCountDownTimerUtils;//验证码倒计时控制器
    private LinearLayout ll_staff_dapartment, ll_staff_role;
    private RelativeLayout rl_is_updata_vol;

    /**
     * Ids sent on save; they start as the record's own ids and change only when an item is tapped
     * in a picker dialog.
     */
    private String departmentId, role_id;

    /**
     * Starts the screen with a title and the record to edit; the record travels as a Serializable
     * extra and is read back with getSerializableExtra.
     */
    public static void runActivity(Context context, String title, StaffModel staff) {
        Intent intent = new Intent(context, EditStaffActivity.class);
        intent.putExtra(EditStaffActivity.TITLE, title);
        intent.putExtra(EditStaffActivity.STAFF, staff);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_staff);
        mTitle = getIntent().getStringExtra(EditStaffActivity.TITLE);
        // Read before initView, which dereferences this record throughout without a null check.
        mStaffModel = (StaffModel) getIntent().getSerializableExtra(EditStaffActivity.STAFF);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(mTitle);
        iv_is_rank = findViewById(R.id.iv_is_rank);
        iv_is_rank = findViewById(R.id.iv_is_rank);
        iv_is_updata_vol =findViewById(R.id.iv_is_updata_vol);
        tv_staff_department = findViewById(R.id.tv_staff_department);
        ll_staff_dapartment = findViewById(R.id.ll_staff_dapartment);
        ll_staff_role = findViewById(R.id.ll_staff_role);
        rl_is_updata_vol = findViewById(R.id.rl_is_updata_vol);
        tv_staff_role = findViewById(R.id.tv_staff_role);
        iv_is_vol =findViewById(R.id.iv_is_vol);

        // The activity itself is the click listener for these views and the ones below; onClick
        // routes by view id.
        ll_staff_dapartment.setOnClickListener(this);
        ll_staff_role.setOnClickListener(this);
        iv_is_vol.setOnClickListener(this);
        iv_is_updata_vol.setOnClickListener(this);

        mEdtStaffName = findViewById(R.id.edit_staff_name);
        mEdtStaffName.setText(mStaffModel.getStaff_name());

        mEdtStaffMobile = findViewById(R.id.edit_staff_mobile);
        // The prefill happens before the watcher is attached, so loading the stored number does
        // not run afterTextChanged.
        mEdtStaffMobile.setText(mStaffModel.getMobile());
        //添加文本改变事件
        mEdtStaffMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The SMS code row is visible exactly when the text differs from the stored
                // mobile; if the stored mobile is null nothing changes and the row keeps its
                // current state. mRlSmsCode is assigned further down, which works because the
                // watcher only fires on edits made after initView returns.
                if (mStaffModel.getMobile() != null)
                    if (mStaffModel.getMobile().equals(s.toString())) {
                        //隐藏验证码布局
                        mRlSmsCode.setVisibility(View.GONE);
                    } else {
                        //显示验证码布局
                        mRlSmsCode.setVisibility(View.VISIBLE);
                    }
            }
        });

        mLlStaffPwd = findViewById(R.id.ll_staff_pwd);
        // Hides the password row when the record being edited has the same id as the staff_id held
        // in shared preferences; the password box is still read and its text sent on save.
        if (SPStaticUtils.getString("staff_id").equals(mStaffModel.getId())) {
            mLlStaffPwd.setVisibility(View.GONE);
        }
        mEdtStaffPwd = findViewById(R.id.edit_staff_pwd);
        mEdtStaffPwd.setHint(getString(R.string.hint_staff_pwd));

        mRlSmsCode = findViewById(R.id.rl_sms_code);
        // Hidden at start because the mobile box still holds the stored number.
        mRlSmsCode.setVisibility(View.GONE);

        mBtnGetCode = findViewById(R.id.btn_get_code);
        mBtnGetCode.setOnClickListener(this);

        //验证码倒计时
        mCountDownTimerUtils = new CountDownTimerUtils(this, mBtnGetCode, 60000L, 1000);
        mEdtCode = findViewById(R.id.edit_code);

        mIvIsAdmin = findViewById(R.id.iv_is_admin);
        // Only "1" switches the icon to open here; any other value leaves whatever image the
        // layout gives the view.
        mIsAdmin = mStaffModel.getIs_admin();
        if ("1".equals(mIsAdmin)) {
            mIvIsAdmin.setImageResource(R.mipmap.ico_switch_open);
        }
        mIvIsAdmin.setOnClickListener(this);

        mIsRank = mStaffModel.getIs_rank();
        if ("1".equals(mIsRank)) {
            iv_is_rank.setImageResource(R.mipmap.ico_switch_open);
        } else {
            iv_is_rank.setImageResource(R.mipmap.ico_switch_close);
        }
        iv_is_rank.setOnClickListener(this);

        // The upload-recording row is visible only while the recording flag is "1"; the iv_is_vol
        // branch of onClick keeps that pairing.
        mIsVol = mStaffModel.getIs_tape();
        if ("1".equals(mIsVol)) {
            iv_is_vol.setImageResource(R.mipmap.ico_switch_open);
            rl_is_updata_vol.setVisibility(View.VISIBLE);
        } else {
            iv_is_vol.setImageResource(R.mipmap.ico_switch_close);
            rl_is_updata_vol.setVisibility(View.GONE);
        }
        iv_is_vol.setOnClickListener(this);

        mIsUpdataVol = mStaffModel.getTape_upload();
        if ("1".equals(mIsUpdataVol)) {
            iv_is_updata_vol.setImageResource(R.mipmap.ico_switch_open);
        } else {
            iv_is_updata_vol.setImageResource(R.mipmap.ico_switch_close);
        }
        iv_is_updata_vol.setOnClickListener(this);

        tv_staff_department.setText(mStaffModel.getDepartment_name());
        tv_staff_role.setText(mStaffModel.getRole_name());

        mRlStaffDisable = findViewById(R.id.rl_staff_disable);
        mIvStaffDisable = findViewById(R.id.iv_staff_disable);
        // The icon is the inverse of the value: staff_enable "0" shows the disable switch as open,
        // and onClick keeps that mapping.
        mStaffEnable = mStaffModel.getStaff_enable();
        if ("0".equals(mStaffEnable)) {
            mIvStaffDisable.setImageResource(R.mipmap.ico_switch_open);
        }
        mIvStaffDisable.setOnClickListener(this);

        // Kept so save can send the current ids even if the user never opens a picker.
        departmentId = mStaffModel.getDepartment_id();
        role_id = mStaffModel.getRole_id();


        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    /**
     * Posts only when checkNameAndPhone passes, which also captures the text fields sent here;
     * code is sent even when the mobile is unchanged, as whatever the code box holds.
     */
    private void save() {
        if (checkNameAndPhone()) {
            OkGo.<CommonResponse<String>>post(Constants.STAFF_EDIT)
                    .params("staff_id", mStaffModel.getId())
                    .params("staff_name", mStaffName)
                    .params("staff_mobile", mStaffMobile)
                    .params("staff_pwd", mStaffPwd)
                    .params("code", mCode)
                    .params("is_admin", mIsAdmin)
                    .params("staff_enable", mStaffEnable)
                    .params("department_id", departmentId)
                    .params("role_id", role_id)
                    .params("is_rank", mIsRank)
                    .params("is_tape", mIsVol)
                    .params("tape_upload", mIsUpdataVol)
                    .execute(new JsonCallback<CommonResponse<String>>(this) {
                        @Override
                        public void onSuccess(Response<CommonResponse<String>> response) {
                            super.onSuccess(response);
                            // Shows the server's message, then calls delayFinish to leave the
                            // screen.
                            ToastUtils.showShort(EditStaffActivity.this, response.body().msg);
                            delayFinish();
                        }
                    });
        }
    }

    /**
     * 获取短信验证码
     */
    private void getMobileCode() {
        // Uses mStaffMobile as onClick set it just before this call, so the code goes to the
        // number currently typed. On success the countdown starts and the keyboard opens on the
        // code box.
        OkGo.<CommonResponse<String>>post(Constants.STAFF_GET_SMS_CODE)
                .params("staff_mobile", mStaffMobile)
                .execute(new DialogCallback<CommonResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<String>> response) {
                        ToastUtils.showShort(EditStaffActivity.this, response.body().msg);
                        mCountDownTimerUtils.start();
                        FuncHelper.showSoftInputFromWindow(EditStaffActivity.this, mEdtCode);
                    }
                });
    }

    /**
     * 保存坐席信息验证
     */
    private boolean checkNameAndPhone() {
        // Captures all four boxes at once so the request carries exactly the values that were
        // checked. Checks run in order: name, mobile, then code only when the mobile differs.
        // Example: name filled, mobile equal to the stored one, code empty → true.
        mStaffName = mEdtStaffName.getText().toString();
        mStaffMobile = mEdtStaffMobile.getText().toString();
        mStaffPwd = mEdtStaffPwd.getText().toString();
        mCode = mEdtCode.getText().toString();

        if (TextUtils.isEmpty(mStaffName)) {
            ToastUtils.showShort(this, getString(R.string.hint_staff_name));
            return false;
        }
        if (TextUtils.isEmpty(mStaffMobile)) {
            ToastUtils.showShort(this, getString(R.string.hint_contact_tel));
            return false;
        }
        if (!mStaffMobile.equals(mStaffModel.getMobile())) {
            if (TextUtils.isEmpty(mCode)) {
                ToastUtils.showShort(this, getString(R.string.hint_sms_code));
                return false;
            }
        }
        return true;
    }

    /**
     * 获取所有部门
     */
    private void getAllDepartment() {
        // Fetched afresh on each tap, scoped by the company_id held in shared preferences.
        OkGo.<CommonResponse<List<IdNameModel>>>post(Constants.STAFF_DEPARTMENT)
                .params("company_id", SPStaticUtils.getString("company_id"))
                .execute(new JsonCallback<CommonResponse<List<IdNameModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<IdNameModel>>> response) {
                        super.onSuccess(response);
                        final List<IdNameModel> list = response.body().data;

                        final String[] item = new String[list.size()];
                        // Stays 0 when no entry matches departmentId, so the dialog then
                        // highlights the first entry; departmentId itself changes only when an
                        // item is tapped.
                        int checkedItem = 0;
                        for (int i = 0; i < list.size(); i++) {
                            item[i] = list.get(i).getName();
                            if (departmentId.equals(list.get(i).getId())) {
                                checkedItem = i;
                            }
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(EditStaffActivity.this);
                        builder.setTitle("请选择部门：");
                        builder.setSingleChoiceItems(item, checkedItem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes list directly because item was filled in list
                                // order.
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
     * 获取所有角色
     */
    private void getAllRole() {
        // Same flow as getAllDepartment, against the role endpoint and role_id.
        OkGo.<CommonResponse<List<IdNameModel>>>post(Constants.STAFF_ROLE)
                .params("company_id", SPStaticUtils.getString("company_id"))
                .execute(new JsonCallback<CommonResponse<List<IdNameModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<IdNameModel>>> response) {
                        super.onSuccess(response);
                        final List<IdNameModel> list = response.body().data;

                        final String[] item = new String[list.size()];
                        // Defaults to the first entry when role_id matches nothing; for duplicate
                        // ids the last match wins.
                        int checkedItem = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if (role_id.equals(list.get(i).getId())) {
                                checkedItem = i;
                            }
                            item[i] = list.get(i).getName();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(EditStaffActivity.this);
                        builder.setTitle("请选择角色：");
                        builder.setSingleChoiceItems(item, checkedItem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Updates both the id sent on save and the label shown on the
                                // form.
                                role_id = list.get(which).getId();
                                tv_staff_role.setText(list.get(which).getName());
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each switch case flips its "1"/"0" field and icon; any value other than "1", null
        // included, becomes "1" on the first tap.
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
            case R.id.btn_get_code:
                // Reads the box afresh here because mStaffMobile is otherwise only refreshed
                // during a save check.
                mStaffMobile = mEdtStaffMobile.getText().toString();
                if (TextUtils.isEmpty(mStaffMobile)) {
                    ToastUtils.showShort(this, getString(R.string.hint_contact_tel));
                    return;
                }
                getMobileCode();
                break;
            case R.id.iv_is_admin://是否管理员
                if ("1".equals(mIsAdmin)) {
                    mIsAdmin = "0";//0-非管理员
                    mIvIsAdmin.setImageResource(R.mipmap.ico_switch_close);
                } else {
                    mIsAdmin = "1";//1-管理员
                    mIvIsAdmin.setImageResource(R.mipmap.ico_switch_open);
                }
                break;
            case R.id.iv_is_rank://排队插件
                if ("1".equals(mIsRank)) {
                    mIsRank = "0";//0-不可用
                    iv_is_rank.setImageResource(R.mipmap.ico_switch_close);
                } else {
                    mIsRank = "1";//1-可用
                    iv_is_rank.setImageResource(R.mipmap.ico_switch_open);
                }
                break;
            // This row can be tapped only while recording is on, since it is hidden otherwise.
            case R.id.iv_is_updata_vol://是否上传录音
                if ("1".equals(mIsUpdataVol)) {
                    mIsUpdataVol = "0";//0-不可用
                    iv_is_updata_vol.setImageResource(R.mipmap.ico_switch_close);
                } else {
                    mIsUpdataVol = "1";//1-可用
                    iv_is_updata_vol.setImageResource(R.mipmap.ico_switch_open);
                }
                break;
            case R.id.iv_is_vol://录音插件
                // Turning recording off hides the upload row but leaves mIsUpdataVol unchanged,
                // and that value is still sent on save.
                if ("1".equals(mIsVol)) {
                    mIsVol = "0";//操作后变为0-不可用
                    iv_is_vol.setImageResource(R.mipmap.ico_switch_close);
                    rl_is_updata_vol.setVisibility(View.GONE);
                } else {
                    mIsVol = "1";//操作后变为1-可用
                    iv_is_vol.setImageResource(R.mipmap.ico_switch_open);
                    rl_is_updata_vol.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_staff_disable://是否禁用
                // "1" becomes "0" with the open icon; any other value becomes "1" with the closed
                // icon, matching the inverted display set in initView.
                if ("1".equals(mStaffEnable)) {
                    mStaffEnable = "0";
                    mIvStaffDisable.setImageResource(R.mipmap.ico_switch_open);
                } else {
                    mStaffEnable = "1";
                    mIvStaffDisable.setImageResource(R.mipmap.ico_switch_close);
                }
                break;
            // Both pickers hit the server on every tap and open their dialog only after the list
            // arrives.
            case R.id.ll_staff_dapartment:
                getAllDepartment();
                break;
            case R.id.ll_staff_role:
                getAllRole();
                break;
        }
    }
}
