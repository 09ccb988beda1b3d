/*
 * Gates phone actions behind runtime permissions and then runs them: a SIM or VoIP call, an SMS,
 * saving a bitmap to the gallery, reading contacts, and adding, editing or deleting a system
 * calendar event. Each checkX method either runs its action at once when the permissions are
 * already held, or asks EasyPermissions using its own request code. onRequestPermissionsResult
 * passes the answer to EasyPermissions, and onPermissionsGranted maps that code back to the same
 * action. Actions read their input from protected fields filled in beforehand. Call paths clear
 * number and then invoke the afterCall hook.
 */
package cn.mimeria.app.base;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.mimeria.app.R;
import cn.mimeria.app.helper.CallHelper;
import cn.mimeria.app.helper.ContactHelper;
import cn.mimeria.app.helper.SipHelper;
import cn.mimeria.app.interfaces.IResolverHelper;
import cn.mimeria.app.interfaces.ISipHelperCallback;
import cn.mimeria.app.resolver.ContactsHelper;
import cn.mimeria.app.service.CallRecordService;
import cn.mimeria.app.service.LinphoneService;
import cn.mimeria.app.service.ServiceWaitThread;
import cn.mimeria.app.service.ServiceWaitThreadListener;
import cn.mimeria.app.utils.AppUtils;
import cn.mimeria.app.utils.CalendarUtils;
import cn.mimeria.app.utils.ImgUtils;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.SmsUtils;
import cn.mimeria.app.utils.ToastUtils;

import com.blankj.utilcode.util.ServiceUtils;
import com.google.android.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Set by the callNumber callbacks: 2 when the number routes to VoIP, 1 when it routes to the
     * SIM dialer.
     */
    protected int callType;
    /**
     * Shared input for calling and SMS. Each completed call path and a sent SMS reset it to "", so
     * a later action cannot reuse a stale number.
     */
    protected String number;

    /**
     * The calendar fields are stored before the permission request, so that case 500 in
     * onPermissionsGranted can still act on them after the asynchronous grant.
     */
    protected String calendarContent;
    protected long calendarTimestamp;

    protected Bitmap bitmap;

    protected String calendarAction;

    /**
     * Built in onCreate, so sim() must not run before onCreate or it would start a null intent.
     */
    protected Intent mService;

    protected IResolverHelper iResolverHelper;

    /**
     * Passed to ContactsHelper in readContacts, which is how contact results can reach
     * handleMessage below.
     */
    private final MyHandler mHandler = new MyHandler(this);

    protected static class MyHandler extends Handler {
        /**
         * The activity is held only weakly, so a queued message does not keep a finished activity
         * reachable; if it has been collected, the message is dropped, including the super call.
         */
        private final WeakReference<PermissionActivity> mActivity;

        public MyHandler(PermissionActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PermissionActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 100000:
                        // Message 100000 carries a List in obj that is handed to
                        // ContactHelper.createContact with 0 as its third argument; every other
                        // message is ignored.
                        ContactHelper.createContact(activity, (List) msg.obj, 0);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mService = new Intent(this, CallRecordService.class);
    }

    /**
     * 检查读取通讯录权限
     */
    protected void checkContactsPermission() {
        String[] perms = {Manifest.permission.READ_CONTACTS};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Request code 200 is matched in onPermissionsGranted/onPermissionsDenied to resume
            // readContacts or explain the denial.
            EasyPermissions.requestPermissions(this, "为了正常使用，请允许读取通讯录权限!", 200, perms);
        } else {
            readContacts();
        }
    }

    /**
     * 读取通讯录
     */
    protected void readContacts() {
        // A new helper is created on every read and replaces the previous one held in
        // iResolverHelper.
        iResolverHelper = new ContactsHelper(this, mHandler);
        iResolverHelper.readData();
    }

    /**
     * 呼叫号码
     */
    protected void callNumber() {
        // SipHelper decides the route for the current number; each branch records callType and
        // then runs its own permission check, which leads to voip() or sim(). onFinish does
        // nothing here.
        SipHelper.getCallType(this, number, new ISipHelperCallback() {
            @Override
            public void isVoip() {
                callType = 2;
                checkMicroPhonePermission();
            }

            @Override
            public void isSim() {
                callType = 1;
                checkCallPermission();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 检查打电话权限
     */
    protected void checkCallPermission() {
        List<String> list = Lists.newArrayList(
                Manifest.permission.READ_PHONE_STATE,//读取手机状态
                Manifest.permission.CALL_PHONE,//拨打电话权限
                Manifest.permission.READ_CALL_LOG,//读取通话记录权限
                Manifest.permission.RECORD_AUDIO,//录音权限
                Manifest.permission.READ_EXTERNAL_STORAGE,//读取本地文件权限
                Manifest.permission.WRITE_EXTERNAL_STORAGE);//写入本地存储权限

        // READ_PHONE_STATE is dropped from the request only when AppUtils.isHarmonyOS() is false
        // and the API level is above P; otherwise all six permissions are requested.
        if (!AppUtils.isHarmonyOS() && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            list.remove(Manifest.permission.READ_PHONE_STATE);
        }

        String[] perms = list.toArray(new String[0]);
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "为了正常使用，请允许拨打电话、读取通话记录、录音、读写本地存储权限!", 100, perms);
        } else {
            sim();
        }
    }

    /**
     * 拨打普通电话
     */
    protected void sim() {
        // The call-record service is started before number is checked, so it starts even when the
        // toast below aborts the call. From Android O on, startForegroundService is required to
        // start a service from the background.
        if (!ServiceUtils.isServiceRunning(CallRecordService.class)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(mService);
            } else {
                startService(mService);
            }
        }

        if (TextUtils.isEmpty(number)) {
            ToastUtils.showShort(this, getString(R.string.toast_no_mobile));
            return;
        }

        // Mode is read from SharedPreferences and defaults to 1. Any value other than 6, 4 or 5
        // falls through to a plain dial of number.
        int mode = SPStaticUtils.getInt("call_type", 1);
        if (mode == 6) {

            showLoading("正在绑定X号码...");

            // Dials a tel URI built from "**21*", the number and "%23" (the percent-encoded '#').
            // After 5000 ms the runnable dials the stored call_transfer_x number.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "**21*" + number + "%23"));
            startActivity(intent);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();

                    String transferX = SPStaticUtils.getString("call_transfer_x", "");
                    Intent transferIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + transferX));
                    startActivity(transferIntent);
                    CallHelper.cacheCallNumber(transferX);
                    // In mode 6, number is cleared only inside the delayed runnable, so for those
                    // 5 seconds it still holds the original value.
                    number = "";

                    afterCall();
                }
            }, 5000);
        } else if (mode == 4) {
            // Mode 4 ignores the caller's number and dials the stored call_axb_x value instead.
            // That value is not cached through CallHelper, unlike modes 6 and the default.
            number = SPStaticUtils.getString("call_axb_x");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
            number = "";
            afterCall();
        } else if (mode == 5) {
            // Mode 5 places no call at all; it only clears number and runs afterCall.
            number = "";
            afterCall();
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
            CallHelper.cacheCallNumber(number);
            number = "";
            afterCall();
        }
    }

    /**
     * 检查麦克风权限
     */
    protected void checkMicroPhonePermission() {
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "为了正常使用，请允许通话录音、读写本地存储权限!", 600, perms);
        } else {
            voip();
        }
    }

    /**
     * 网络电话
     */
    protected void voip() {
        // If the service is not ready, it is started and a ServiceWaitThread waits for it, then
        // calls voipCalling once onServiceReady fires. number stays set until then.
        if (!LinphoneService.isReady()) {
            Log.i("LinphoneService", "LinphoneService is not running");
            showLoading(getString(R.string.voip_service));

            Intent intent = new Intent(this, LinphoneService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

            ServiceWaitThread serviceWaitThread = new ServiceWaitThread(new ServiceWaitThreadListener() {
                @Override
                public void onServiceReady() {
                    dismissLoading();
                    voipCalling();
                }
            });
            serviceWaitThread.start();
        } else {
            voipCalling();
        }
    }

    /**
     * VoIP前的准备
     */
    protected void voipCalling() {
        // Hands the number to the running LinphoneService to start the outgoing call, then clears
        // number and runs the afterCall hook.
        LinphoneService.getInstance().onOutgoingStarted(number);
        number = "";

        afterCall();
    }

    protected void checkStoragePermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "为了保存图片，请允许读写本地存储权限!", 300, perms);
        } else {
            saveImage();
        }
    }

    protected void saveImage() {
        // A null bitmap only shows a toast. Otherwise the toast reflects the boolean returned by
        // ImgUtils.saveImageToGallery.
        if (bitmap != null) {
            if (ImgUtils.saveImageToGallery(this, bitmap)) {
                ToastUtils.showShort(this, "已保存到系统相册");
            } else {
                ToastUtils.showShort(this, "保存到系统相册失败，请稍后重试");
            }
        } else {
            ToastUtils.showShort(this, "没有需要保存的图片");
        }
    }

    /**
     * 检查短信权限
     */
    protected void checkSmsPermission() {
        String[] perms = {Manifest.permission.SEND_SMS};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "为了正常使用，请允许发送短信权限!", 400, perms);
        } else {
            sendSMS();
        }
    }

    protected void sendSMS() {
        // The checks run in order: an empty number shows the no-mobile toast, then an empty stored
        // sms_content is refused. number is cleared only after sendMultiMsg is called.
        if (!TextUtils.isEmpty(number)) {
            String content = SPStaticUtils.getString("sms_content");
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showShort(this, "短信内容不能为空！");
            } else {
                SmsUtils.getInstance(this).sendMultiMsg(number, content);
                number = "";
            }
        } else {
            ToastUtils.showShort(this, getString(R.string.toast_no_mobile));
        }
    }

    /**
     * 检查日历权限
     */
    protected void checkCalendarPermission(String calendarContent, long calendarTimestamp, String action) {
        this.calendarContent = calendarContent;
        this.calendarTimestamp = calendarTimestamp;
        this.calendarAction = action;

        String[] perms = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "为了正常使用，请允许读写系统日历!", 500, perms);
        } else {
            // Only the actions "add", "del" and "edit" do anything; any other action string is
            // stored but ignored, both here and in case 500 of onPermissionsGranted.
            if ("add".equals(calendarAction)) {
                addCalendar(1);
            } else if ("del".equals(calendarAction)) {
                delCalendar();
            } else if ("edit".equals(calendarAction)) {
                addCalendar(2);
            }
        }
    }

    protected void addCalendar(int type) {
        // Titles of up to 10 characters are kept whole; longer ones are cut to 9. For example, a
        // 12-character text becomes its first 9 characters. Throws if calendarContent is null.
        String title = calendarContent.length() <= 10 ? calendarContent : calendarContent.substring(0, 9);
        // The event ends 600000 ms (10 minutes) after calendarTimestamp. type 1 reports "添加" and
        // type 2 reports "修改"; on success the activity is closed through delayFinish with a 200
        // delay.
        CalendarUtils.addCalendarEventRemind(this, title, calendarContent, calendarTimestamp, calendarTimestamp + 600000, 5, new CalendarUtils.onCalendarRemindListener() {

            @Override
            public void onSuccess() {
                ToastUtils.showShort(PermissionActivity.this, (type == 1 ? "添加" : "修改") + "成功");
                delayFinish(new Intent(), 200);
            }

            @Override
            public void onFailed(CalendarUtils.onCalendarRemindListener.Status status) {
                ToastUtils.showShort(PermissionActivity.this, "系统日历添加失败:" + status);
            }
        });
    }

    protected void delCalendar() {
        // Uses the same title truncation as addCalendar, so the title and content given here match
        // those of an event that addCalendar created.
        String title = calendarContent.length() <= 10 ? calendarContent : calendarContent.substring(0, 9);
        CalendarUtils.deleteCalendarEventRemind(this, title, calendarContent, calendarTimestamp, new CalendarUtils.onCalendarRemindListener() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed(CalendarUtils.onCalendarRemindListener.Status status) {
                ToastUtils.showShort(PermissionActivity.this, "系统日历删除失败:" + status);
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Each request code resumes the action that requested it. Any unknown code is ignored.
        switch (requestCode) {
            case 100://拨打电话
                sim();
                break;
            case 200://查询通讯录权限
                readContacts();
                break;
            case 400://短信权限
                sendSMS();
                break;
            case 500://日历权限
                if ("add".equals(calendarAction)) {
                    addCalendar(1);
                } else if ("del".equals(calendarAction)) {
                    delCalendar();
                } else if ("edit".equals(calendarAction)) {
                    addCalendar(2);
                }
                break;
            case 300://SD卡权限
                saveImage();
                break;
            case 600://VoIP权限
                voip();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // reason stays empty for any unlisted request code, which suppresses the dialog below.
        String reason = "";
        switch (requestCode) {
            case 100:
                reason = "拨打电话、读取通话记录、录音、读写本地存储";
                break;
            case 200:
                reason = "读取通讯录";
                break;
            case 400:
                reason = "发送短信";
                break;
            case 500:
                reason = "读写日历";
                break;
            case 300:
                reason = "读写SD卡";
                break;
            case 600:
                reason = "通话录音、读写本地存储";
                break;
        }

        if (!TextUtils.isEmpty(reason)) {
            // The settings dialog appears only when at least one permission was permanently
            // denied; a plain denial just returns silently.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this).setTitle("授权申请").setRationale("此功能需要允许" + reason + "权限，否则无法正常使用，是否打开设置").setPositiveButton("好").setNegativeButton("不行").build().show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions must receive the raw result, or neither onPermissionsGranted nor
        // onPermissionsDenied would be called.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 手动停止以下所有服务
     */
    protected void stopMyServices() {
        Log.i(TAG, "stopMyServices");
        // Stops both the call-record service and the VoIP service, whether or not they are
        // running.
        ServiceUtils.stopService(CallRecordService.class);
        ServiceUtils.stopService(LinphoneService.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver held by the SmsUtils instance obtained with this activity.
        SmsUtils.getInstance(this).unregisterReceiver();
    }

    /**
     * An empty hook that runs after each call path in sim() and in voipCalling(), once number has
     * been cleared. Subclasses can override it to react to a placed call.
     */
    protected void afterCall() {

    }

}
