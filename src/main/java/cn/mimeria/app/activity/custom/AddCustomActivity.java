/*
 * Form screen for creating a customer record. Two label groups pick a status and a level, text
 * fields hold a chat log, and optional client details sit in a collapsible panel; the save button
 * posts them all to the server. On success the returned item is kept, a toast shows the server
 * message, and after one second the screen finishes with result code 200.
 */
package cn.mimeria.app.activity.custom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.ToastUtils;

import com.donkingliang.labels.LabelsView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.Arrays;
import java.util.List;

public class AddCustomActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = AddCustomActivity.class.getSimpleName();
    private CallGroupItem mCustom;
    private LabelsView mLabelsStatus, mLabelsLevel;
    private EditText mEdtAddLog, mEdtCustomName, mEdtCustomMobile, mEdtCompany, mEdtRemark;
    private TextView mTvShowInfo;
    private LinearLayout mLlCustomInfo;
    /**
     * Each is updated from the label position on every select-change callback, whether the label
     * was selected or deselected, because isSelect is never checked.
     */
    private int mStatus, mLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.title_add_custom));
        initLabelsStatus();
        initLabelsLevel();
        mEdtAddLog = findViewById(R.id.edt_add_log);
        mLlCustomInfo = findViewById(R.id.ll_custom_info);
        mEdtCustomName = findViewById(R.id.edt_custom_name);
        mEdtCustomMobile = findViewById(R.id.edt_custom_mobile);
        mEdtCompany = findViewById(R.id.edt_custom_company);
        mEdtRemark = findViewById(R.id.edt_custom_remark);
        mTvShowInfo = findViewById(R.id.tv_show_info);
        mTvShowInfo.setOnClickListener(this);
        findViewById(R.id.ll_cancel).setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);
    }

    private void initLabelsStatus() {
        List<String> statusLabels = Arrays.asList(getResources().getStringArray(R.array.custom_status));
        mLabelsStatus = findViewById(R.id.labels_status);
        mLabelsStatus.setLabels(statusLabels);
        // Status starts at 1 with label 1 preselected, so the field and the view agree before the
        // user touches anything.
        mStatus = 1;
        int[] defArr = new int[]{1};
        mLabelsStatus.setSelects(defArr);
        mLabelsStatus.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {

                // Label position 5 is sent as status -1, and positions 0 to 4 are sent unchanged;
                // for example, tapping the fourth label sends 3.
                if (position == 5) {
                    mStatus = -1;
                } else {
                    mStatus = position;
                }

            }
        });
    }

    private void initLabelsLevel() {
        List<String> levelLabels = Arrays.asList(getResources().getStringArray(R.array.custom_level));
        mLabelsLevel = findViewById(R.id.labels_level);
        mLabelsLevel.setLabels(levelLabels);
        // Level defaults to 0 but no label is preselected, so an untouched form sends level 0 with
        // nothing highlighted.
        mLevel = 0;
        mLabelsLevel.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                mLevel = position;
            }
        });
    }

    private void save() {
        // The text fields are read when save is pressed. Empty fields go out as empty strings, and
        // the input is not checked here.
        OkGo.<CommonResponse<CallGroupItem>>post(Constants.HOST + "/api/callchat/addinfo")
                .params("status", mStatus)
                .params("level", mLevel)
                .params("chatlog", mEdtAddLog.getText().toString())
                .params("client_name", mEdtCustomName.getText().toString())
                .params("client_mobile", mEdtCustomMobile.getText().toString())
                .params("client_company", mEdtCompany.getText().toString())
                .params("client_remark", mEdtRemark.getText().toString())
                .execute(new JsonCallback<CommonResponse<CallGroupItem>>(this) {

                    @Override
                    public void onSuccess(Response<CommonResponse<CallGroupItem>> response) {
                        super.onSuccess(response);
                        ToastUtils.showShort(AddCustomActivity.this, response.body().msg);
                        mCustom = response.body().data;

                        // Finishing is delayed by 1000 ms, so the toast appears while the screen
                        // is still open. Result code 200 comes with an empty intent, so the caller
                        // learns only that the save succeeded.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent resultIntent = new Intent();
                                setResult(200, resultIntent);
                                finish();
                            }
                        }, 1000);

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cancel:
                finish();
                break;
            case R.id.ll_save:
                save();
                break;
            case R.id.tv_show_info:
                // isShown checks this panel together with its ancestors. The link text flips
                // between show and hide to match the panel's new state.
                if (mLlCustomInfo.isShown()) {
                    mTvShowInfo.setText(getString(R.string.label_show_info));
                    mLlCustomInfo.setVisibility(View.GONE);
                } else {
                    mTvShowInfo.setText(getString(R.string.label_hide_info));
                    mLlCustomInfo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
