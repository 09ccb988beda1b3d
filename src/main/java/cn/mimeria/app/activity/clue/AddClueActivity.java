/*
 * Form screen for adding a sales lead. The layout's cancel, save and type rows go to onClick,
 * which closes the screen, saves, or opens the type picker. Saving first copies the four text
 * fields into member strings through checkFields, which refuses an empty mobile number. It then
 * posts those strings and the chosen priority code to the add endpoint. On success it shows the
 * server message, broadcasts a list refresh, and closes.
 */
package cn.mimeria.app.activity.clue;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.EventBusHelper;
import cn.mimeria.app.event.RefreshListEvent;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.CustomCenterListPopup;

import com.lxj.xpopup.XPopup;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.Arrays;

public class AddClueActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();

    private EditText mEdtMobile;
    private EditText mEdtName;
    private EditText mEdtCompany;
    private EditText mEdtRemark;
    private TextView mTvClueType;

    private String mClueMobile;
    private String mClueName;
    private String mClueCompany;
    private String mClueRemark;
    private CustomCenterListPopup mClueTypePopup;
    /**
     * Priority code sent to the server. It is 1 or 2 and starts at 1; the picker maps it to list
     * positions 0 and 1.
     */
    private int mClueType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_clue);

        initView();
    }

    @Override
    public void initView() {
        super.initView();

        setTitle(getString(R.string.title_add_clue));

        mEdtMobile = findViewById(R.id.edt_clue_mobile);
        mEdtName = findViewById(R.id.edt_clue_name);
        mEdtCompany = findViewById(R.id.edt_clue_company);
        mEdtRemark = findViewById(R.id.edt_clue_remark);
        mTvClueType = findViewById(R.id.tv_clue_type);

        // These three rows get the base class's debounced listener, so their clicks arrive in
        // onClick below.
        applyDebouncingClickListener(
                findViewById(R.id.ll_cancel), findViewById(R.id.ll_save), findViewById(R.id.rl_clue_type));
    }

    private void showClueTypePopup() {
        // The popup is built once and reused, so its labels and first checked row are fixed on
        // first open.
        if (mClueTypePopup == null) {
            // Takes entries 1 and 2 of the priority array and skips entry 0. Their order must
            // match the codes in onSelect.
            final String[] arrClueType =
                    Arrays.copyOfRange(getResources().getStringArray(R.array.arr_clue_priority), 1, 3);
            mClueTypePopup = (CustomCenterListPopup)
                    new XPopup.Builder(this).asCustom(
                            new CustomCenterListPopup(this)
                                    .setStringData("请选择" + getString(R.string.label_clue_type), arrClueType)
                                    .setCheckedPosition(mClueType - 1)
                                    .setOnSelectListener(new CustomCenterListPopup.OnSelectListener() {
                                        @Override
                                        public void onSelect(int position, String text) {
                                            // Turns the chosen row into a code: row 0 gives 1 and
                                            // row 1 gives 2.
                                            int[] arrTypeCode = {1, 2};
                                            mClueType = arrTypeCode[position];
                                            mTvClueType.setText(arrClueType[position]);
                                        }
                                    }));
        }
        mClueTypePopup.show();
    }

    private void save() {
        // Nothing is sent when validation fails; checkFields has already shown the reason.
        if (checkFields()) {
            OkGo.<CommonResponse<String>>post(Constants.CLUE_ADD)
                    .params("contact_mobile", mClueMobile)
                    .params("contact_name", mClueName)
                    .params("contact_company", mClueCompany)
                    .params("priority", mClueType)
                    .params("remark", mClueRemark)
                    .execute(new JsonCallback<CommonResponse<String>>(this) {
                        @Override
                        public void onSuccess(Response<CommonResponse<String>> response) {
                            super.onSuccess(response);
                            ToastUtils.showShort(AddClueActivity.this, response.body().msg);
                            // The "clue" tag tells subscribed list screens to reload, so the new
                            // lead appears there.
                            EventBusHelper.getInstance().postMsg(new RefreshListEvent("clue"));
                            delayFinish();
                        }
                    });
        }
    }

    private boolean checkFields() {
        // All four inputs are stored even when validation fails, so save() always posts the latest
        // text. Only the mobile number is required; name, company and remark may be empty strings.
        mClueMobile = mEdtMobile.getText().toString();
        mClueName = mEdtName.getText().toString();
        mClueCompany = mEdtCompany.getText().toString();
        mClueRemark = mEdtRemark.getText().toString();
        if (TextUtils.isEmpty(mClueMobile)) {
            ToastUtils.showShort(this, getString(R.string.hint_contact_tel));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.ll_cancel:
                finish();
                break;
            case R.id.ll_save:
                save();
                break;
            case R.id.rl_clue_type:
                showClueTypePopup();
                break;
            default:
                break;
        }
    }
}
