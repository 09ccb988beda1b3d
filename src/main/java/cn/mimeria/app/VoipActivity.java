/*
 * Runs the in-call screen for an outgoing VoIP call handled by LinphoneService. It shows the
 * masked number and client details, drives a call-duration timer and status text from SIP
 * registration and call-state callbacks, and offers mic, speaker, keypad, add-client and hang-up
 * controls. It listens to the service only between onResume and onPause, and each resume re-syncs
 * the timer from the live call's duration. The screen can be swapped for a floating EasyFloat
 * window tagged SIP: creating that window finishes the activity, and tapping it relaunches the
 * activity, whose onCreate dismisses the window again.
 */
package cn.mimeria.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.activity.client.AddClientActivity;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.EasyFloatCallback;
import cn.mimeria.app.enums.EasyFloatTagEnum;
import cn.mimeria.app.event.CallLogEvent;
import cn.mimeria.app.helper.DialerOverlayHelper;
import cn.mimeria.app.helper.SipHelper;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CallTypeModel;
import cn.mimeria.app.service.LinphoneService;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.ToastUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.anim.AppFloatDefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.lzf.easyfloat.permission.PermissionUtils;

import org.greenrobot.eventbus.EventBus;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

public class VoipActivity extends BaseActivity implements LinphoneService.ILinphoneServiceListener {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * The keypad button swaps visibility between mLlClient and mLlDialPad, while mLlMic,
     * mLlSpeaker, mLlRecord and mLlKeyboard only carry their buttons' selected states.
     */
    private LinearLayout mLlRecord, mLlMic, mLlSpeaker, mLlKeyboard, mLlClient, mLlDialPad;
    private TextView mTvMobile;
    private TextView mTvName;
    private TextView mTvCompany;
    private Chronometer mChronometer;
    private AudioManager mAudioManager;
    /**
     * Set once the chronometer has been started for a connected call; callEnd stops and relabels
     * the timer only when it is true.
     */
    private boolean isCount;
    /**
     * The dialed number from the launching intent's "number" extra, reused for adding a client and
     * for the float window's relaunch intent.
     */
    private String number;
    private CallTypeModel.Client mCallClient;
    private CallTypeModel.SipInfo mSipInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voip);
        init();
        // Coming back from the floating window removes it, so the float and this screen are not
        // shown together.
        EasyFloat.dismissAppFloat(EasyFloatTagEnum.SIP.toString());
        // Each new call screen starts with the speakerphone off.
        closeSpeaker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The re-sync runs on every resume, including returns from the float window or from
        // another activity.
        isGoBackCalling();
        // Registering here and unregistering in onPause means SIP callbacks update this screen
        // only while it is in the foreground.
        LinphoneService.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LinphoneService.getInstance().removeListener(this);
    }

    @Override
    protected void setStatusBar() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorBlue6)
                .fitsSystemWindows(true)
                .init();
    }

    protected void init() {
        // uploadDebug reads mSipInfo without a null check, so SipHelper.getSipInfo is expected to
        // return a value here.
        super.initView();

        number = getIntent().getStringExtra("number");
        mSipInfo = SipHelper.getSipInfo();
        mCallClient = SipHelper.getCallClient();

        mLlClient = findViewById(R.id.ll_action_line1);
        mLlDialPad = findViewById(R.id.ll_dialpad);
        mLlMic = findViewById(R.id.ll_mic);
        mLlSpeaker = findViewById(R.id.ll_speaker);
        mLlRecord = findViewById(R.id.ll_record);
        // The record button's selected state reflects only the stored is_record flag; tapping it
        // just shows a toast.
        mLlRecord.setSelected(SPStaticUtils.getInt("is_record") == 1);
        mLlKeyboard = findViewById(R.id.ll_keyboard);
        mTvMobile = findViewById(R.id.tv_client_mobile);
        // Displays the number masked through SipHelper.encryptMobile with argument 3. The float
        // relaunch and add-client still use the raw number.
        mTvMobile.setText(SipHelper.encryptMobile(number, 3));
        mChronometer = findViewById(R.id.chronometer);
        mTvName = findViewById(R.id.tv_client_name);
        mTvCompany = findViewById(R.id.tv_client_company);
        if (mCallClient != null) {
            mTvName.setText(mCallClient.getName());
            mTvCompany.setText(mCallClient.getCompany());
        }

        // Each listed view goes to onClick below through the base class's debouncing listener.
        applyDebouncingClickListener(findViewById(R.id.ll_mic), findViewById(R.id.ll_speaker),
                findViewById(R.id.ll_record), findViewById(R.id.ll_add_client)
                , findViewById(R.id.ll_callend), findViewById(R.id.ll_keyboard),
                findViewById(R.id.iv_float));
    }

    private void callEnd(boolean delay) {

        Log.i(TAG, "callEnd");

        // Posts a CallLogEvent with 1 every time the call screen ends, before it closes.
        EventBus.getDefault().post(new CallLogEvent(1));
        if (isCount){
            mChronometer.stop();
            // The label change is posted 500 ms after stop(), so the end text replaces the frozen
            // elapsed time.
            mChronometer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mChronometer.setText(getString(R.string.voip_call_end));
                }
            }, 500);
        }

        // The delayed path hands off to delayFinish with 2 and RESULT_CANCELED so the last status
        // stays readable. A user hang-up finishes at once.
        if (delay) {
            delayFinish(2, null, RESULT_CANCELED);
        } else {
            finish();
        }
    }

    /**
     * Maps the SIP reason phrase to a message: two known phrases get their own text, and anything
     * else falls back to a generic line-busy message. The code is prefixed in brackets; for
     * example, 486 with "Busy Here" shows "[486]" followed by the busy-line text.
     */
    private void showErrMsg(int errorCode, String errorText) {
        String desc = "";
        if ("Request timeout".equals(errorText)) {
            desc = "请求超时";
        } else if ("Busy Here".equals(errorText)) {
            desc = "对方忙线中";
        } else {
            desc = "线路忙，请稍后再拨";
        }
        String prefix = "[" + errorCode + "]";
        mChronometer.setText(prefix + desc);
    }

    private void uploadDebug(String msg) {
        // Uploads happen only when the SIP info's sip_debug flag equals 1. They send the masked
        // number currently shown on screen with the message.
        if (mSipInfo.getSip_debug() == 1) {
            SipHelper.uploadDebug(this, mTvMobile.getText().toString(), msg);
        }
    }

    private void toggleSpeaker() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        // Turning the speaker off also resets the audio mode to MODE_NORMAL, while turning it on
        // leaves the mode as is. The button's selected state is read back from AudioManager, so it
        // shows the actual routing.
        if (mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            mAudioManager.setSpeakerphoneOn(true);
        }
        mLlSpeaker.setSelected(mAudioManager.isSpeakerphoneOn());
    }

    /**
     * Same off path as toggleSpeaker, but it never turns the speaker on and does not touch the
     * button state.
     */
    private void closeSpeaker() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        if (mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    private void toggleRecording() {
        Call call = LinphoneService.getInstance().getCurrentCall();
        if (call == null) {
            return;
        }
        if (call.isRecording()) {
            call.stopRecording();
        } else {
            call.startRecording();
        }
        mLlRecord.setSelected(call.isRecording());
        ToastUtils.showShort(this, call.isRecording() ? "录音开启" : "录音关闭");
    }

    private void toggleMic() {
        // The mic button is selected when the mic is disabled, so a selected button means muted.
        Core core = LinphoneService.getInstance().getCore();
        core.enableMic(!core.micEnabled());
        mLlMic.setSelected(!core.micEnabled());
    }

    /**
     * Prefills the add-client screen with the dialed number and, when a client is known, its name
     * and company. The item is passed as the "custom" extra.
     */
    private void addClient() {
        CallGroupItem customItem = new CallGroupItem();
        customItem.setNumber(number);
        if (mCallClient != null) {
            customItem.setName(mCallClient.getName());
            customItem.setCompany(mCallClient.getCompany());
        }
        Intent intent = new Intent(this, AddClientActivity.class);
        intent.putExtra("custom", customItem);
        startActivity(intent);
    }

    private void isGoBackCalling() {
        Call call = LinphoneService.getInstance().getCurrentCall();
        // finish() does not return from this method, so with no call it still falls through to the
        // else branch and sets the proceeding text.
        if (call == null) finish();
        // A positive duration means the call is already connected, so the timer resumes from it.
        // Otherwise the call is still being set up.
        if (call != null && call.getDuration() > 0) {
            updateCurrentCallTimer(call);
        } else {
            mChronometer.setText(getString(R.string.voip_proceeding));
        }
    }

    private void updateCurrentCallTimer(Call call) {
        isCount = true;
        // The base is moved back by duration × 1000 ms. For example, a 65-second call sets the
        // base 65,000 ms before now, and the chronometer shows 01:05.
        mChronometer.setBase(SystemClock.elapsedRealtime() - call.getDuration() * 1000);
        mChronometer.start();
    }

    @Override
    public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
        // Only a failed registration is reported: its text replaces the timer and is uploaded when
        // debugging is on.
        if (state == RegistrationState.Failed) {
            String errorText = getString(R.string.voip_reg_fail) + message;
            mChronometer.setText(errorText);
            uploadDebug(errorText);
        }
    }

    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        // Connected starts the timer, and the three outgoing states show the proceeding text.
        if (state == Call.State.Connected) {
            updateCurrentCallTimer(call);
        } else if (state == Call.State.OutgoingInit || state == Call.State.OutgoingProgress || state == Call.State.OutgoingEarlyMedia) {
            mChronometer.setText(getString(R.string.voip_proceeding));
        } else if (state == Call.State.End) {
            // A declined call only changes the label here; the screen closes later, when the call
            // reaches Released.
            if ("Call declined".equals(message)) {
                mChronometer.setText(getString(R.string.voip_forbid));
            }
        } else if (state == Call.State.Released) {
            // Ended calls close the screen here, through the delayed path.
            callEnd(true);
        } else if (state == Call.State.Error) {
            // The SIP protocol code from the error info goes into both the debug upload, as
            // "code:message", and the on-screen message.
            int errorCode = call.getErrorInfo().getProtocolCode();
            String errorText = errorCode + ":" + message;

            uploadDebug(errorText);

            showErrMsg(errorCode, message);
        }
    }

    private void checkFloatPermission() {
        // Without overlay permission, a dialog warns first; its only button still calls
        // showFloatView.
        if (PermissionUtils.checkPermission(this)) {
            showFloatView();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("你的手机没有授权" + getString(R.string.app_name) + "获得浮窗权限，浮窗不能正常使用")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            showFloatView();
                        }
                    })
                    .show();
        }
    }

    private void showFloatView() {
        EasyFloat.with(this).setTag(EasyFloatTagEnum.SIP.toString())
                .setLayout(R.layout.float_voip, new OnInvokeView() {
                    @Override
                    public void invoke(View view) {
                        // Tapping the float relaunches this activity with the same number.
                        // REORDER_TO_FRONT brings an existing instance forward instead of stacking
                        // a new one, and the dialer overlay is shown again.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), VoipActivity.class);
                                intent.putExtra("number", number);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                                DialerOverlayHelper.show();
                            }
                        });
                        Chronometer chronometer = view.findViewById(R.id.chronometer);
                        Call call = LinphoneService.getInstance().getCurrentCall();
                        // The float's own chronometer is synced from the call duration the same
                        // way as the screen timer, or shows the outgoing text before the call
                        // connects.
                        if (call != null && call.getDuration() > 0) {
                            chronometer.setBase(SystemClock.elapsedRealtime() - call.getDuration() * 1000);
                            chronometer.start();
                        } else {
                            chronometer.setText(getString(R.string.voip_notif_outgoing));
                        }
                    }
                }).setShowPattern(ShowPattern.FOREGROUND)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setGravity(Gravity.END | Gravity.CENTER_VERTICAL).setAppFloatAnimator(new AppFloatDefaultAnimator())
                .registerCallbacks(new EasyFloatCallback() {
                    @Override
                    public void createdResult(boolean isCreated, String msg, View view) {
                        // The activity finishes and the dialer overlay hides only once the float
                        // has been created, so a float that fails to appear leaves the call screen
                        // open.
                        if (isCreated) {
                            finish();
                            DialerOverlayHelper.hide();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_keyboard:
                // The keypad button swaps the client actions row and the dial pad; its selected
                // state marks the dial pad as showing.
                if (mLlClient.getVisibility() == View.VISIBLE) {
                    mLlClient.setVisibility(View.GONE);
                    mLlDialPad.setVisibility(View.VISIBLE);
                    mLlKeyboard.setSelected(true);
                } else {
                    mLlClient.setVisibility(View.VISIBLE);
                    mLlDialPad.setVisibility(View.GONE);
                    mLlKeyboard.setSelected(false);
                }
                break;
            case R.id.ll_speaker:
                toggleSpeaker();
                break;
            case R.id.ll_record:
                // Recording is not switched from here. The toast text depends only on the stored
                // is_record flag.
                if (SPStaticUtils.getInt("is_record") == 1) {
                    ToastUtils.showShort(this, "请联系管理员关闭通话录音");
                } else {
                    ToastUtils.showShort(this, "请联系管理员开启通话录音");
                }
                break;
            case R.id.ll_mic:
                toggleMic();
                break;
            case R.id.ll_add_client:
                addClient();
                break;
            case R.id.ll_callend:
                Core core = LinphoneService.getInstance().getCore();
                // Hangs up the current call, or the first call in the list if none is current.
                // callEnd(false) then finishes right away, even when there was no call to end.
                if (core.getCallsNb() > 0) {
                    Call call = core.getCurrentCall();
                    if (call == null) {
                        call = core.getCalls()[0];
                    }
                    call.terminate();
                }
                callEnd(false);
                break;
            case R.id.iv_float:
                checkFloatPermission();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so it cannot leave the call screen. Every other key
        // returns false without going to super.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
