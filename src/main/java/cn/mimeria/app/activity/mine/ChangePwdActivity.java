/*
 * Lets the signed-in staff member change their password. checkFields reads and validates the three
 * inputs, and save posts the old and new password. When the reply holds exactly one staff record,
 * that record replaces the stored user preferences and the screen closes a second later. save
 * sends the strings that checkFields stores in fields, so checkFields must run first.
 */
package cn.mimeria.app.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.StaffModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.SPUtils;
import cn.mimeria.app.utils.ToastUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 修改密码
 *
 * @Package cn.mimeria.app.activity.mine
 */

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "ChangePwdActivity";

    private EditText mEdtOldPwd;
    private EditText mEdtNewPwd;
    private EditText mEdtRepeatPwd;

    /**
     * Set by checkFields on each save attempt; save reads them only after validation passes.
     */
    private String mOldPwd;
    private String mNewPwd;
    private String mRepeatPwd;


    public static void runActivity(Context context) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initView();
    }


    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.mine_change_pwd));
        mEdtOldPwd = findViewById(R.id.edt_old_pwd);
        mEdtNewPwd = findViewById(R.id.edt_new_pwd);
        mEdtRepeatPwd = findViewById(R.id.edt_repeat_pwd);

        findViewById(R.id.btn_save).setOnClickListener(this);
    }


    private void save() {
        if (checkFields()) {
            // Sends only the old and new password; the repeated entry is checked locally and never
            // posted.
            OkGo.<CommonResponse<List<StaffModel>>>post(Constants.MINE_CHANGE_PWD)
                    .params("old_pwd", mOldPwd)
                    .params("new_pwd", mNewPwd)
                    .execute(new JsonCallback<CommonResponse<List<StaffModel>>>(this) {


                        @Override
                        public void onSuccess(Response<CommonResponse<List<StaffModel>>> response) {
                            super.onSuccess(response);
                            // The server message is shown for every successful reply, whatever the
                            // data holds.
                            ToastUtils.showShort(ChangePwdActivity.this, response.body().msg);
                            List<StaffModel> data = response.body().data;
                            // Only a single-record list leads to caching and closing; any other
                            // size leaves the screen open with just the message shown.
                            if (data.size() == 1) {
                                cacheUserInfo(data.get(0));
                                // The one-second delay keeps the screen open while the toast
                                // appears.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);
                            }
                        }
                    });
        }
    }


    /**
     * Checks run in order and the first failure shows its hint and returns false. The repeat must
     * equal the new password exactly; nothing compares the old and new passwords.
     */
    private boolean checkFields() {
        mOldPwd = mEdtOldPwd.getText().toString();
        mNewPwd = mEdtNewPwd.getText().toString();
        mRepeatPwd = mEdtRepeatPwd.getText().toString();

        if (TextUtils.isEmpty(mOldPwd)) {
            ToastUtils.showShort(this, getString(R.string.hint_old_pwd));
            return false;
        } else if (TextUtils.isEmpty(mNewPwd)) {
            ToastUtils.showShort(this, getString(R.string.hint_new_pwd));
            return false;
        } else if (TextUtils.isEmpty(mRepeatPwd)) {
            ToastUtils.showShort(this, getString(R.string.hint_repeat_pwd));
            return false;
        } else if (!mRepeatPwd.equals(mNewPwd)) {
            ToastUtils.showShort(this, getString(R.string.hint_repeat_pwd_error));
            return false;
        }
        return true;
    }


    /**
     * 缓存用户信息
     */
    protected void cacheUserInfo(StaffModel staffModel) {
        if (null != staffModel) {
            // Clearing first removes every stored key, so any value not rewritten below is gone
            // afterwards; the stored pwd is the one in the server's reply.
            SPUtils.clear(this);
            SPUtils.put(this, "mobile", staffModel.getMobile());
            SPUtils.put(this, "pwd", staffModel.getPwd());
            SPUtils.put(this, "staff_id", staffModel.getId());
            SPUtils.put(this, "company_id", staffModel.getCompany_id());
            SPUtils.put(this, "company_name", staffModel.getCompany_name());
            SPUtils.put(this, "staff_name", staffModel.getStaff_name());
            SPUtils.put(this, "is_admin", staffModel.getIs_admin());
            SPUtils.put(this, "is_audio", staffModel.getIs_audio());
        } else {
            ToastUtils.showShort(this, "获取用户信息失败");
        }
    }


    @Override
    public void onClick(View view) {
        // Only the save button is wired to this listener.
        switch (view.getId()) {
            case R.id.btn_save:
                save();
                break;
        }
    }
}
