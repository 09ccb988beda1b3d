package cn.mimeria.app.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.WebActivity;
import cn.mimeria.app.activity.login.LoginActivity;
import cn.mimeria.app.base.PermissionActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.AppUtils;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.CustomCenterListPopup;
import cn.mimeria.app.views.DialogCommon;

import com.lxj.xpopup.XPopup;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

/**
 * Settings hub. It opens the sub-screens, switches the audio source and call mode, and logs out.
 */
public class SettingActivity extends PermissionActivity {

    private final String TAG = getClass().getSimpleName();

    private CustomCenterListPopup mCallModePopup;
    private CustomCenterListPopup mAudioPopup;

    private TextView mTvAbout;
    private TextView mTvCurrentVersion;
    private TextView mTvAudioSource;
    private TextView mTvCallType;

    /**
     * Server call-type code, not a position in the display array.
     */
    private int mCallType;
    private String[] mArrCallType;
    private int[] mArrCallTypeCode;

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
        initData();
    }

    @Override
    protected void initView() {
        super.initView();

        this.setTitle(getString(R.string.mine_setting));

        mTvAbout = findViewById(R.id.tv_about);
        mTvAbout.setText(getString(R.string.label_about) + getString(R.string.app_name));

        mTvCurrentVersion = findViewById(R.id.tv_current_version);
        mTvAudioSource = findViewById(R.id.tv_audio_source);
        mTvCallType = findViewById(R.id.tv_call_type);

        applyDebouncingClickListener(
                findViewById(R.id.rl_chang_pwd),
                findViewById(R.id.rl_call_mode),
                findViewById(R.id.rl_call_transfer),
                findViewById(R.id.rl_audio_source),
                findViewById(R.id.rl_recording),
                findViewById(R.id.rl_about),
                findViewById(R.id.rl_app_log),
                findViewById(R.id.rl_feedback),
                findViewById(R.id.rl_exit)
        );
    }

    private void initData() {
        String currentVersion = "v" + AppUtils.getVersionName(this);
        mTvCurrentVersion.setText(currentVersion);

        String sp = SPStaticUtils.getString("audio_source", getString(R.string.audio_source_default));
        mTvAudioSource.setText(sp);

        mArrCallType = getResources().getStringArray(R.array.arr_call_type);
        // Codes are paired by index with the entries of R.array.arr_call_type, so both must keep
        // the same length and order. For example, choosing the second entry sends code 3.
        mArrCallTypeCode = new int[]{
                1,
                3,
                4,
                5,
                6
        };

        getCallType();
    }

    /**
     * Fetches the current call-type code and shows its label, mapped through getCallTypePos.
     */
    private void getCallType() {
        OkGo.<CommonResponse<Integer>>get(Constants.SIP_GET_MODE)
                .execute(new JsonCallback<CommonResponse<Integer>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<Integer>> response) {
                        super.onSuccess(response);
                        mCallType = response.body().data;
                        int pos = getCallTypePos(mCallType);
                        mTvCallType.setText(mArrCallType[pos]);
                    }
                });
    }

    private void switchAudioSource() {
        // The popup is built once on first use and reused afterwards.
        if (null == mAudioPopup) {
            String[] arrAudioSource = getResources().getStringArray(R.array.audio_source);

            // The stored value is the display text, not an index. Only the second entry is
            // recognised as position 1; any other value checks position 0.
            String current = SPStaticUtils.getString("audio_source", arrAudioSource[0]);
            int checkedPosition = 0;
            if (current.equals(arrAudioSource[1])) {
                checkedPosition = 1;
            }

            mAudioPopup = (CustomCenterListPopup) new XPopup.Builder(this)
                    .asCustom(new CustomCenterListPopup(this)
                            .setStringData("请选择" + getString(R.string.label_audio_source), arrAudioSource)
                            .setOptionTextSize(16)
                            .setCheckedPosition(checkedPosition)
                            .setOnSelectListener(new CustomCenterListPopup.OnSelectListener() {
                                @Override
                                public void onSelect(int position, String text) {
                                    SPStaticUtils.put("audio_source", text);
                                    mTvAudioSource.setText(text);
                                    // The chosen text is saved and shown before the services are
                                    // stopped.
                                    stopMyServices();
                                }
                            }));
        }

        mAudioPopup.show();
    }

    private void switchCallMode() {
        if (null == mCallModePopup) {
            mCallModePopup = (CustomCenterListPopup) new XPopup.Builder(this)
                    .asCustom(new CustomCenterListPopup(this)
                            .setStringData("请选择" + getString(R.string.label_call_type), mArrCallType)
                            .setOptionTextSize(16)
                            .setOnSelectListener(new CustomCenterListPopup.OnSelectListener() {
                                @Override
                                public void onSelect(int position, String text) {
                                    int callType = mArrCallTypeCode[position];
                                    setCallType(callType);
                                }
                            }));
        }

        // Set on every show because mCallType may change after the popup was built.
        mCallModePopup.setCheckedPosition(getCallTypePos(mCallType));
        mCallModePopup.show();
    }

    /**
     * mCallType and its label change only after the server accepts the new mode. onFinish
     * dismisses the loading dialog whether the request succeeds or fails.
     */
    private void setCallType(int callType) {
        showLoading("正在切换拨号方式...");

        PostRequest request = OkGo.<CommonResponse<Void>>post(Constants.SIP_SET_MODE)
                .params("call_type", callType);

        request.execute(new JsonCallback<CommonResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<Void>> response) {
                super.onSuccess(response);

                mCallType = callType;
                mTvCallType.setText(mArrCallType[getCallTypePos(mCallType)]);

                ToastUtils.showShort(SettingActivity.this, response.body().msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }
        });
    }

    /**
     * Returns the index of the code in mArrCallTypeCode. Unknown codes fall back to 0, so code 4
     * gives 2 and code 2 gives 0.
     */
    private int getCallTypePos(int callType) {
        int pos = 0;

        for (int i = 0; i < mArrCallTypeCode.length; i++) {
            if (callType == mArrCallTypeCode[i]) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * On success, preferences are cleared through SPStaticUtils.clearExcWhite and services are
     * stopped. Login then starts with CLEAR_TASK | NEW_TASK, which removes the whole back stack,
     * this screen included, so Back cannot return to it.
     */
    protected void logout() {
        PostRequest request = OkGo.<CommonResponse<Void>>post(Constants.STAFF_LOGOUT);

        request.execute(new JsonCallback<CommonResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<Void>> response) {

                SPStaticUtils.clearExcWhite();

                stopMyServices();

                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.rl_chang_pwd: {
                ChangePwdActivity.runActivity(this);
                break;
            }
            case R.id.rl_call_mode: {
                switchCallMode();
                break;
            }
            case R.id.rl_call_transfer: {
                CallTransferActivity.runActivity(this);
                break;
            }
            case R.id.rl_audio_source: {
                switchAudioSource();
                break;
            }
            case R.id.rl_recording: {
                RecordingActivity.runActivity(this);
                break;
            }
            case R.id.rl_about: {
                AboutActivity.runActivity(this);
                break;
            }
            case R.id.rl_app_log: {
                String title = getString(R.string.label_app_log);
                String url = Constants.HOME_LOG_VERSION;
                WebActivity.runActivity(this, title, url);
                break;
            }
            case R.id.rl_feedback: {
                FeedbackActivity.runActivity(this);
                break;
            }
            case R.id.rl_exit: {
                // The confirm dialog is dismissed before logout starts its request.
                new DialogCommon(this, new DialogCommon.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        logout();
                    }
                })
                        .setTitle("退出帐号")
                        .setContent("确定要退出当前帐号吗？")
                        .setContentGravity(Gravity.CENTER_HORIZONTAL)
                        .show();
                break;
            }
            default:
                break;
        }
    }
}
