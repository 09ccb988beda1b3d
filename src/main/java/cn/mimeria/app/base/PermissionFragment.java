/*
 * Base fragment that checks runtime permissions before a phone action and then carries it out:
 * placing a call, sending an SMS, or deleting a calendar reminder. Callers put the target in the
 * shared number field, or pass calendar values to the calendar overload, and then call callNumber,
 * checkSmsPermission or checkCalendarPermission. Each check either acts at once or asks
 * EasyPermissions, which re-invokes the annotated check method once the forwarded result grants
 * everything. callNumber lets SipHelper pick a VoIP path (LinphoneService) or a SIM path (dialler
 * intents shaped by the stored call_type). Each path that completes a call clears number and then
 * calls the afterCall hook.
 */
package cn.mimeria.app.base;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import cn.mimeria.app.R;
import cn.mimeria.app.helper.CallHelper;
import cn.mimeria.app.helper.SipHelper;
import cn.mimeria.app.interfaces.ISipHelperCallback;
import cn.mimeria.app.service.CallRecordService;
import cn.mimeria.app.service.LinphoneService;
import cn.mimeria.app.service.ServiceWaitThread;
import cn.mimeria.app.service.ServiceWaitThreadListener;
import cn.mimeria.app.utils.AppUtils;
import cn.mimeria.app.utils.CalendarUtils;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.SmsUtils;
import cn.mimeria.app.utils.ToastUtils;

import com.blankj.utilcode.util.ServiceUtils;
import com.google.android.collect.Lists;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class PermissionFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Target of the next call or SMS, shared by every action path; a completed send or call resets
     * it to empty, so callers must set it again before the next action.
     */
    protected String number;
    protected String calendarContent;
    protected long calendarTimestamp;
    protected String calendarAction;
    /**
     * Created lazily by the first showLoading call and reused for every later one.
     */
    protected LoadingPopupView loadingPopup;

    /**
     * The popup is built only once; if it is already visible, the new message is ignored and the
     * old title stays on screen.
     */
    protected void showLoading(String message) {
        if (loadingPopup == null) {
            loadingPopup = (LoadingPopupView) new XPopup.Builder(mContext).asLoading(message).show();
        } else {
            if (!loadingPopup.isShow()) {
                loadingPopup.setTitle(message).show();
            }
        }
    }

    /**
     * Does nothing when no popup was ever built or when it is already hidden.
     */
    protected void dismissLoading() {
        if (loadingPopup != null) {
            if (loadingPopup.isShow()) {
                loadingPopup.dismiss();
            }
        }
    }

    /**
     * SipHelper decides the route for number: VoIP goes through the microphone and storage check
     * to voip(), SIM goes through the call check to sim().
     */
    protected void callNumber() {
        SipHelper.getCallType(mContext, number, new ISipHelperCallback() {
            @Override
            public void isVoip() {
                checkMicroPhonePermission();
            }

            @Override
            public void isSim() {
                checkCallPermission();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Maps each request code to a permission name for the settings prompt; codes without a name,
     * such as the calendar code 500, never show the dialog.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        String permissionName = "";
        switch (requestCode) {
            case 100:
                permissionName = "拨打电话、读取通话记录、录音、读写手机存储";
                break;
            case 400:
                permissionName = "短信";
                break;
            case 600:
                permissionName = "录音、读写手机存储";
                break;
            default:
                break;
        }
        // 用户点击了拒绝授权并且不再提示
        if (!TextUtils.isEmpty(permissionName) && EasyPermissions.somePermissionPermanentlyDenied(getActivity(), list)) {
            new AppSettingsDialog.Builder(getActivity())
                    .setTitle("授权申请")
                    .setRationale("需要您开启" + permissionName + "权限，否则无法正常使用，是否打开设置")
                    .setPositiveButton("去开启")
                    .setNegativeButton("暂不")
                    .build()
                    .show();
        }
    }

    /**
     * Request code 400 ties this method to onPermissionsDenied and to the automatic re-run after
     * SEND_SMS is granted.
     */
    @AfterPermissionGranted(400)
    protected void checkSmsPermission() {
        String perm = Manifest.permission.SEND_SMS;
        if (!EasyPermissions.hasPermissions(mContext, perm)) {
            EasyPermissions.requestPermissions(getActivity(), "为了正常使用，请允许发送短信权限!",
                    400, perm);
        } else {
            sendSMS();
        }
    }

    /**
     * Needs both a non-empty number and a stored sms_content. number is cleared only after a send,
     * so a missing content leaves it set for a retry.
     */
    protected void sendSMS() {
        if (!TextUtils.isEmpty(number)) {
            // 发送短信
            String content = SPStaticUtils.getString("sms_content");
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showShort(mContext, "短信内容不能为空！");
            } else {
                SmsUtils.getInstance(mContext).sendMultiMsg(number, content);
                number = "";
            }
        } else {
            ToastUtils.showShort(mContext, getString(R.string.toast_no_mobile));
        }
    }

    /**
     * Request code 100; all listed permissions must be held before sim() runs, otherwise the
     * request is made and this method runs again on grant.
     */
    @AfterPermissionGranted(100)
    protected void checkCallPermission() {
        List<String> permissions = Lists.newArrayList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only non-HarmonyOS devices above API 28 (Android 10+) drop READ_PHONE_STATE, leaving
        // five permissions; HarmonyOS devices always ask for all six.
        if (!AppUtils.isHarmonyOS()) {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
                // android 10及以上拨打电话时需要去掉电话状态权限
                permissions.remove(Manifest.permission.READ_PHONE_STATE);
            }
        }
        String[] permissionArray = permissions.toArray(new String[0]);
        if (!EasyPermissions.hasPermissions(mContext, permissionArray)) {
            EasyPermissions.requestPermissions(getActivity(), "为了正常使用，请允许拨打电话、读取通话记录、录音、读写本地存储权限!",
                    100, permissionArray);
        } else {
            sim();
        }
    }

    /**
     * Makes sure the call-record service is running, then places the call according to the stored
     * call_type, which defaults to 1 and so falls through to plain SIM dialling.
     */
    protected void sim() {
        if (!ServiceUtils.isServiceRunning(CallRecordService.class)) {
            Intent service = new Intent(mContext, CallRecordService.class);
            // From API 26 (Oreo) a background start must use startForegroundService.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(service);
            } else {
                mContext.startService(service);
            }
        }
        if (!TextUtils.isEmpty(number)) {
            int callType = SPStaticUtils.getInt("call_type", 1);
            if (callType == 6) {
                showLoading("正在绑定X号码...");
                // X呼叫B模式
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:**21*" + number + "%23"));
                startActivity(intent);
                // The second dial waits 5000 ms after the service-code dial, and number stays set
                // during that wait; the Handler posts to the looper of the thread that calls
                // sim().
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        String xaxb = SPStaticUtils.getString("call_transfer_x", "");
                        // A detached fragment has no activity, so the dial is skipped, but the
                        // cache, the reset and afterCall still run.
                        if (getActivity() != null) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + xaxb));
                            getActivity().startActivity(intent);
                        }
                        CallHelper.cacheCallNumber(xaxb);
                        number = "";
                        afterCall();
                    }
                }, 5000);
            } else if (callType == 4) {
                // AxB模式
                number = SPStaticUtils.getString("call_axb_x");
                if (getActivity() != null) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                    getActivity().startActivity(intent);
                }
                number = "";
                afterCall();
            } else if (callType == 5) {
                // voip模式
                number = "";
                afterCall();
            } else {
                // sim卡呼叫模式
                if (getActivity() != null) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                    getActivity().startActivity(intent);
                }
                // The dialled number is cached before it is cleared, so CallHelper still has it
                // once the call starts.
                CallHelper.cacheCallNumber(number);
                number = "";
                afterCall();
            }
        } else {
            ToastUtils.showShort(mContext, getString(R.string.toast_no_mobile));
        }
    }

    @AfterPermissionGranted(600)
    protected void checkMicroPhonePermission() {
        // 录音、读写存储权限检测
        String[] permissions = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(mContext, permissions)) {
            EasyPermissions.requestPermissions(getActivity(), "为了正常使用，请允许录音、读写手机存储权限!",
                    600, permissions);
        } else {
            voip();
        }
    }

    /**
     * If LinphoneService is not ready, it is started and a loading popup stays up until
     * ServiceWaitThread reports readiness; only then does voipCalling run.
     */
    protected void voip() {
        if (!LinphoneService.isReady()) {
            Log.i("LinphoneService", "LinphoneService is not running");
            showLoading(getString(R.string.voip_service));
            Intent service = new Intent(mContext, LinphoneService.class);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(service);
            } else {
                mContext.startService(service);
            }
            new ServiceWaitThread(new ServiceWaitThreadListener() {
                @Override
                public void onServiceReady() {
                    dismissLoading();
                    voipCalling();
                }
            }).start();
        } else {
            voipCalling();
        }
    }

    /**
     * Reads number at the moment of the call, so it must still hold the target when the service
     * becomes ready.
     */
    protected void voipCalling() {
        LinphoneService.getInstance().onOutgoingStarted(number);
        number = "";
        afterCall();
    }

    /**
     * Hook run after each call path that consumes number; the base version does nothing.
     */
    protected void afterCall() {
        // 子类自己实现
    }

    /**
     * Stores the values first, because the no-argument version may later be re-run by
     * EasyPermissions with no arguments and then reads these fields.
     */
    protected void checkCalendarPermission(String calendarContent, long calendarTimestamp, String action) {
        this.calendarContent = calendarContent;
        this.calendarTimestamp = calendarTimestamp;
        this.calendarAction = action;
        checkCalendarPermission();
    }

    /**
     * Request code 500. Only the "del" action does anything after permission is granted, and it
     * needs a non-null calendarContent.
     */
    @AfterPermissionGranted(500)
    protected void checkCalendarPermission() {
        String[] perms = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        if (!EasyPermissions.hasPermissions(mContext, perms)) {
            EasyPermissions.requestPermissions(getActivity(), "为了正常使用，请允许读写系统日历!", 500, perms);
        } else if ("del".equals(calendarAction)) {
            // Content of 10 characters or fewer is the whole title; longer content is cut to its
            // first 9, so a 12-character text gives a 9-character title.
            String title = calendarContent.length() <= 10 ? calendarContent : calendarContent.substring(0, 9);
            CalendarUtils.deleteCalendarEventRemind(mContext, title, calendarContent, calendarTimestamp, new CalendarUtils.onCalendarRemindListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed(CalendarUtils.onCalendarRemindListener.Status status) {
                    ToastUtils.showShort(mContext, "系统日历删除失败:" + status);
                }
            });
        }
    }

}
