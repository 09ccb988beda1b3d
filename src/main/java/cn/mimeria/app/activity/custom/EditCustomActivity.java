/*
 * Edit form for an existing customer that reuses the add-customer layout. It preloads status,
 * level, name, company and remark from the item passed in, hides the mobile field, and posts the
 * edited values to the edit endpoint. On success it copies the server's returned fields into the
 * item and writes them to the local Realm record with the same number. After one second it returns
 * the item and its list position with result 100, the code the detail screen checks for.
 */
package cn.mimeria.app.activity.custom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import io.realm.Realm;

import java.util.Arrays;
import java.util.List;

public class EditCustomActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = EditCustomActivity.class.getSimpleName();
    private CallGroupItem mCustom;
    private LabelsView mLabelsStatus, mLabelsLevel;
    private EditText mEdtAddLog, mEdtCustomName, mEdtCustomMobile, mEdtCompany, mEdtRemark;
    private TextView mTvShowInfo;
    private LinearLayout mLlCustomInfo;
    private int mStatus, mLevel, mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the add screen's layout; below, the mobile field and the info panel are hidden
        // so the number is not editable and the panel starts collapsed.
        setContentView(R.layout.activity_add_custom);
        mCustom = (CallGroupItem) getIntent().getSerializableExtra("custom");
        mPosition = getIntent().getIntExtra("position", 0);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(mCustom.getNumber());
        initLabelsStatus();
        initLabelsLevel();
        mEdtAddLog = findViewById(R.id.edt_add_log);
        mLlCustomInfo = findViewById(R.id.ll_custom_info);
        // The panel starts collapsed to match the show-info text set below.
        mLlCustomInfo.setVisibility(View.GONE);
        mEdtCustomName = findViewById(R.id.edt_custom_name);
        mEdtCustomName.setText(mCustom.getName());
        mEdtCustomMobile = findViewById(R.id.edt_custom_mobile);
        mEdtCustomMobile.setText(mCustom.getNumber());
        mEdtCustomMobile.setVisibility(View.GONE);
        mEdtCompany = findViewById(R.id.edt_custom_company);
        mEdtCompany.setText(mCustom.getCompany());
        mEdtRemark = findViewById(R.id.edt_custom_remark);
        mEdtRemark.setText(mCustom.getRemark());
        mTvShowInfo = findViewById(R.id.tv_show_info);
        mTvShowInfo.setText(getString(R.string.label_show_info));
        mTvShowInfo.setOnClickListener(this);
        findViewById(R.id.ll_cancel).setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);
    }

    private void initLabelsStatus() {
        List<String> statusLabels = Arrays.asList(getResources().getStringArray(R.array.custom_status));
        mLabelsStatus = findViewById(R.id.labels_status);
        mLabelsStatus.setLabels(statusLabels);

        // The stored status is mapped to a label index: -1 selects label 5, and 0 to 4 select
        // themselves. Any other value, such as 7, is reset to 0 and selects label 0, so mStatus
        // matches a visible label at start.
        mStatus = mCustom.getStatus();

        if (mStatus == -1) {
            int[] defArr = new int[]{5};
            mLabelsStatus.setSelects(defArr);
        } else if (mStatus >= 0 && mStatus <= 4) {
            int[] defArr = new int[]{mStatus};
            mLabelsStatus.setSelects(defArr);
        } else {
            mStatus = 0;
            int[] defArr = new int[]{0};
            mLabelsStatus.setSelects(defArr);
        }

        mLabelsStatus.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {

                // This is the same reverse mapping as the add screen: label 5 is sent as -1 and
                // other positions unchanged. The value follows every select-change callback,
                // because isSelect is not checked.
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

        mLevel = mCustom.getLevel();

        // A level outside 1 to 3, including 0, selects label 0 and sets mLevel to 0.
        if (mLevel >= 1 && mLevel <= 3) {
            int[] defArr = new int[]{mLevel};
            mLabelsLevel.setSelects(defArr);
        } else {
            mLevel = 0;
            int[] defArr = new int[]{0};
            mLabelsLevel.setSelects(defArr);
        }

        mLabelsLevel.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                mLevel = position;
            }
        });
    }

    private void save() {
        // Chat log, name, company and remark come from the fields. The mobile comes from the item
        // rather than the hidden edit field, and the same number later keys the Realm lookup.
        OkGo.<CommonResponse<CallGroupItem>>post(Constants.HOST + "/api/callchat/editinfo")
                .params("status", mStatus)
                .params("level", mLevel)
                .params("chatlog", mEdtAddLog.getText().toString())
                .params("client_name", mEdtCustomName.getText().toString())
                .params("client_mobile", mCustom.getNumber())
                .params("client_company", mEdtCompany.getText().toString())
                .params("client_remark", mEdtRemark.getText().toString())
                .execute(new JsonCallback<CommonResponse<CallGroupItem>>(this) {

                    @Override
                    public void onSuccess(Response<CommonResponse<CallGroupItem>> response) {
                        super.onSuccess(response);
                        ToastUtils.showShort(EditCustomActivity.this, response.body().msg);
                        // Only these fields are copied into the item passed in, so the number and
                        // all other fields stay as received. last_log is kept unless the server
                        // returns an empty one.
                        CallGroupItem customResponse = response.body().data;
                        mCustom.setName(customResponse.getName());
                        mCustom.setCompany(customResponse.getCompany());
                        mCustom.setStatus(customResponse.getStatus());
                        mCustom.setLevel(customResponse.getLevel());
                        mCustom.setRemark(customResponse.getRemark());
                        if (!TextUtils.isEmpty(customResponse.getLast_log())) {
                            mCustom.setLast_log(customResponse.getLast_log());
                        }

                        // Realm is updated before the delayed finish, so the local copy already
                        // matches the server reply when the detail screen gets the result.
                        updateCallGroup();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.putExtra("custom", mCustom);
                                intent.putExtra("position", mPosition);
                                setResult(100, intent);
                                finish();
                            }
                        }, 1000);

                    }
                });
    }

    private void updateCallGroup() {
        Realm realm = Realm.getDefaultInstance();
        // This matches the first stored item with the same number. With no match nothing is
        // written, but the instance is still closed.
        CallGroupItem call = realm.where(CallGroupItem.class)
                .equalTo("number", mCustom.getNumber())
                .findFirst();
        if (call != null) {
            realm.beginTransaction();
            call.setName(mCustom.getName());
            call.setCompany(mCustom.getCompany());
            call.setStatus(mCustom.getStatus());
            call.setLevel(mCustom.getLevel());
            call.setRemark(mCustom.getRemark());
            // An empty last log never overwrites the stored one, which matches the rule used when
            // the server reply was copied.
            if (!TextUtils.isEmpty(mCustom.getLast_log())) {
                call.setLast_log(mCustom.getLast_log());
            }
            realm.commitTransaction();
        }
        realm.close();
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
                // Toggles the info panel, and the link text names the action the next tap will
                // take.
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
