/*
 * Lets a user change their password. A click on the save button reaches onClick, which calls save.
 * save runs checkFields to read and validate the three fields, then posts the old and new
 * passwords. On a reply it shows the server message, and it caches the staff record and calls
 * delayFinish only when the reply's data list holds exactly one record. checkFields fills the
 * m-prefixed string fields that save reads, so it must run before the request is built.
 */
package cn.mimeria.app.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.StaffModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.ToastUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

public class ChangePwdActivity extends BaseActivity {

    private final String TAG = ChangePwdActivity.class.getSimpleName();

    private EditText mEdtOldPwd;
    private EditText mEdtNewPwd;
    private EditText mEdtRepeatPwd;

    private String mOldPwd;
    private String mNewPwd;
    private String mRepeatPwd;

    /**
     * Starts this screen from any context. It puts no extras on the intent.
     */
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

        this.setTitle(getString(R.string.label_change_pwd));

        mEdtOldPwd = findViewById(R.id.edt_old_pwd);
        mEdtNewPwd = findViewById(R.id.edt_new_pwd);
        mEdtRepeatPwd = findViewById(R.id.edt_repeat_pwd);

        // Only btn_save gets a listener here, and onClick dispatches on its id.
        applyDebouncingClickListener(findViewById(R.id.btn_save));
    }

    private void save() {
        if (checkFields()) {
            // The repeat field is only checked on the device. The server receives just old_pwd and
            // new_pwd.
            PostRequest request = OkGo.<CommonResponse<List<StaffModel>>>post(Constants.MINE_CHANGE_PWD)
                    .params("old_pwd", mOldPwd)
                    .params("new_pwd", mNewPwd);

            request.execute(new JsonCallback<CommonResponse<List<StaffModel>>>(this) {
                @Override
                public void onSuccess(Response<CommonResponse<List<StaffModel>>> response) {
                    super.onSuccess(response);

                    ToastUtils.showShort(ChangePwdActivity.this, response.body().msg);

                    List<StaffModel> userList = response.body().data;
                    // A list with zero or several entries leaves the screen open after the toast,
                    // and nothing is cached.
                    if (userList.size() == 1) {
                        cacheUserInfo(userList.get(0));
                        delayFinish();
                    }
                }
            });
        }
    }

    /**
     * Copies the three fields into the string fields, then checks them in order and stops at the
     * first failure with that check's own hint toast. The old, new and repeat fields must each be
     * non-empty, and then repeat must equal new. For example, new "abc" with repeat "abd" passes
     * all three empty checks and fails only the match check. Whitespace counts as content, because
     * isEmpty only tests for zero length.
     */
    private boolean checkFields() {
        mOldPwd = mEdtOldPwd.getText().toString();
        mNewPwd = mEdtNewPwd.getText().toString();
        mRepeatPwd = mEdtRepeatPwd.getText().toString();

        if (TextUtils.isEmpty(mOldPwd)) {
            ToastUtils.showShort(this, getString(R.string.hint_old_pwd));
            return false;
        }
        if (TextUtils.isEmpty(mNewPwd)) {
            ToastUtils.showShort(this, getString(R.string.hint_new_pwd));
            return false;
        }
        if (TextUtils.isEmpty(mRepeatPwd)) {
            ToastUtils.showShort(this, getString(R.string.hint_repeat_pwd));
            return false;
        }
        if (!mRepeatPwd.equals(mNewPwd)) {
            ToastUtils.showShort(this, getString(R.string.hint_repeat_pwd_error));
            return false;
        }

        return true;
    }

    /**
     * A null record is not cached, and a toast is shown instead.
     */
    protected void cacheUserInfo(StaffModel staffModel) {
        if (null != staffModel) {
            FuncHelper.cacheStaffInfo(staffModel);
        } else {
            ToastUtils.showShort(this, "获取用户信息失败");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
            default:
                break;
        }
    }
}
