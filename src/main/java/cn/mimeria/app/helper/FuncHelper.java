/*
 * Static helpers shared across screens: device identifiers, clipboard access, navigation after the
 * login steps, mapping of network and server exceptions to user messages, file upload to Qiniu
 * storage, WebView cookie syncing, MD5 hashing and caching of the signed-in staff record. Most
 * shared state lives in SPStaticUtils preferences. Navigation reads and writes init_select and
 * init_timestamp, the upload path keeps cloud_token and cloud_token_expires, and cacheStaffInfo
 * writes company_id and staff_id, which getQiNiuFileKey later reads. An upload starts at
 * uploadFileToQiNiu, which fetches a token through getQiNiuCloudToken when the cached one has
 * expired and is entered again once the token arrives. Upload results go out as UploadEvent
 * messages, not return values.
 */
package cn.mimeria.app.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;

import cn.mimeria.app.MainActivity;
import cn.mimeria.app.R;
import cn.mimeria.app.activity.login.CompanyInfoActivity;
import cn.mimeria.app.activity.login.LoginActivity;
import cn.mimeria.app.activity.login.SelectActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.EventBusHelper;
import cn.mimeria.app.event.UploadEvent;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.StaffModel;
import cn.mimeria.app.models.TokenModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.ExpirePopup;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.lxj.xpopup.XPopup;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.store.CookieStore;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.Response;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.json.JSONObject;

/**
 * 功能集合-通用
 */
public class FuncHelper {

    /**
     * Log tag used by handleExceptions and syncWebCookies.
     */
    private static String TAG = FuncHelper.class.getSimpleName();

    /**
     * 获取手机IMEI
     *
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The permission is checked before getDeviceId is called, and an empty string is returned
        // instead when it is missing.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        } else {
            return telephonyManager.getDeviceId();
        }
    }

    /**
     * 复制文本到剪切板
     *
     * @param context context
     * @param text    文本
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is the only item in the clip, which is the item pasteFromClipboard reads back
        // at index 0.
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
        ToastUtils.showShort(context, context.getString(R.string.toast_copy));
    }

    /**
     * 剪切板粘贴文本
     *
     * @param context Context
     * @return 剪切板数据
     */
    public static String pasteFromClipboard(Context context) {
        // Starts empty, so a missing clipboard, an empty clip or any exception below all yield "".
        String clipboardText = "";
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip()) { //检查剪切板是否有值
                ClipData clip = clipboard.getPrimaryClip(); //获取剪切板数据
                if (clip != null && clip.getItemCount() > 0) { //检查剪切板的数据项的数量是否大于0
                    // If the first item carries no text, getText() returns null and toString()
                    // throws; the catch below turns that into the empty result.
                    clipboardText = clip.getItemAt(0).getText().toString(); //获取剪切板的值
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clipboardText;
    }

    /**
     * 路由跳转
     *
     * @param activity activity
     * @param routeid  跳转类型，0=首次登录时的个人或公司选择；1=正常登录；2=更新公司信息
     */
    public static void routeIntent(Activity activity, int routeid) {
        // The keyboard is hidden first because the current activity is finished at the end of
        // every branch.
        KeyboardUtils.hideSoftInput(activity);
        switch (routeid) {
            case 0:
                // init_select is set to "1" by case 1. On the first run the default "0" opens
                // SelectActivity; on later runs login opens directly, using the overload that
                // takes no activity.
                if ("1".equals(SPStaticUtils.getString("init_select", "0"))) {
                    ActivityUtils.startActivity(LoginActivity.class);
                } else {
                    ActivityUtils.startActivity(activity, SelectActivity.class);
                }
                break;

            case 1:
                ActivityUtils.startActivity(activity, MainActivity.class);
                //标记选择页已显示过，后续不再显示
                SPStaticUtils.put("init_select", "1");
                // init_timestamp is written only when it is still 0, so it keeps the time of the
                // first pass through case 1, and later logins leave it alone.
                if (SPStaticUtils.getLong("init_timestamp", 0L) == 0) {
                    SPStaticUtils.put("init_timestamp", DateUtils.currentTimeMillis());
                }
                break;

            case 2:
                ActivityUtils.startActivity(activity, CompanyInfoActivity.class);
                break;

            // An unknown routeid opens nothing, but the activity is still finished below.
            default:
                break;
        }
        ActivityUtils.finishActivity(activity, true);
    }

    /**
     * 处理错误信息，返回true表示已处理，否则由单独进行处理
     *
     * @param context   context
     * @param throwable 异常信息
     * @param illegal   是否处理 IllegalStateException 异常
     * @return 是否处理
     */
    public static boolean handleExceptions(final Context context, Throwable throwable, boolean illegal) {
        // Checks run in order and return true only when a message or popup was shown; connection
        // failures come first, then timeouts, then HTTP errors.
        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException) {
            ToastUtils.showShort(context, "网络连接失败，请连接网络");
            return true;
        } else if (throwable instanceof SocketTimeoutException) {
            ToastUtils.showShort(context, "网络请求超时");
            return true;
        } else if (throwable instanceof HttpException) {
            ToastUtils.showShort(context, "系统紧急维护中，请稍候再试");
            return true;
        } else if (throwable instanceof ErrCodeException) {
            ErrCodeException codeException = ((ErrCodeException) throwable);
            int errcode = codeException.getCode(); //错误代码
            // For codes in logoutErrCode the server message is toasted, and 1000 ms later
            // preferences are cleared through clearExcWhite and login is opened.
            if (ErrCodeException.logoutErrCode.contains(errcode)) {
                ToastUtils.showShort(context, throwable.getMessage());
                // new Handler() binds to the calling thread's Looper, so this branch must run on a
                // thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SPStaticUtils.clearExcWhite();
                        Activity activity = ActivityUtils.getTopActivity();
                        Log.i(TAG, "topActivity:" + activity);
                        // Skips the restart when LoginActivity is already on top, which avoids
                        // stacking a second login screen.
                        if (activity == null || activity.getClass() != LoginActivity.class) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            // NEW_TASK is needed because context may not be an Activity;
                            // CLEAR_TASK drops the existing back stack, so Back cannot return to
                            // signed-in screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            ActivityUtils.startActivity(intent);
                        }
                    }
                }, 1000);
                return true;
            }

            // Code -4 shows the response message in an ExpirePopup instead of a toast; every other
            // ErrCodeException code falls through to false.
            if (errcode == -4) {
                CommonResponse response = codeException.getResponse();
                new XPopup.Builder(context).asCustom(new ExpirePopup(context).setContent(response.msg)).show();
                return true;
            }
        } else if (illegal && throwable instanceof IllegalStateException) {
            ToastUtils.showShort(context, throwable.getMessage());
            return true;
        }
        // false tells the caller that nothing was shown and it must handle the error itself.
        return false;
    }

    /**
     * 获取七牛云存储的token
     */
    private static void getQiNiuCloudToken(final Context context, final File file, final String key) {
        // Requests a fresh token, stores it with its expiry, and then either resumes the upload or
        // reports failure for this key.
        OkGo.post(Constants.QINIU_CLOUD_TOKEN).execute(new JsonCallback<CommonResponse<TokenModel>>(context) {
            @Override
            public void onSuccess(Response<CommonResponse<TokenModel>> response) {
                super.onSuccess(response);
                TokenModel model = response.body().data;
                if (model != null) {
                    SPStaticUtils.put("cloud_token", model.getToken()); //七牛云存储token
                    SPStaticUtils.put("cloud_token_expires", model.getExpires());
                }
                // 没有拿到未过期的token时上传失败，不再反复获取
                if (DateUtils.currentTimestamp() > SPStaticUtils.getLong("cloud_token_expires", 0)) {
                    EventBusHelper.getInstance().postMsg(new UploadEvent(key, -1));
                } else {
                    uploadFileToQiNiu(context, file, key);
                }
            }
        });
    }

    /**
     * 上传文件到七牛云存储
     */
    public static void uploadFileToQiNiu(final Context context, final File file, final String key) {
        // A missing expiry defaults to 0, so the first upload always fetches a token before
        // uploading.
        long expires = SPStaticUtils.getLong("cloud_token_expires", 0);
        if (DateUtils.currentTimestamp() > expires) {
            getQiNiuCloudToken(context, file, key);
            return;
        }

        String token = SPStaticUtils.getString("cloud_token", "");
        // A new UploadManager is built per call from Constants.QINIU_CONFIG; the trailing null
        // passed to put means no extra upload options.
        UploadManager uploadManager = new UploadManager(Constants.QINIU_CONFIG);
        uploadManager.put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                //res包含hash、key等信息，具体字段取决于上传策略的设置
                if (info.isOK()) {
                    // Status 1 means success and -1 failure; listeners match the event to their
                    // file by the key, which is also the storage object name.
                    EventBusHelper.getInstance().postMsg(new UploadEvent(key, 1));
                    Log.i("uploadFileToQiNiu", "Upload Success");
                } else {
                    EventBusHelper.getInstance().postMsg(new UploadEvent(key, -1));
                    Log.i("uploadFileToQiNiu", "Upload Fail");
                }
                Log.i("uploadFileToQiNiu", key + ",\r\n " + info + ",\r\n " + res);
            }
        }, null);
    }

    /**
     * 生成Filekey
     *
     * @param context
     * @param file
     * @return
     */
    public static String getQiNiuFileKey(Context context, String file, boolean withStaffId) {
        // Builds company_id + "_" + [staff_id + "_"] + file from values cacheStaffInfo stored.
        // Example: company "12", staff "7", file "a.jpg" gives "12_7_a.jpg" with withStaffId,
        // "12_a.jpg" without.
        String companyid = SPStaticUtils.getString("company_id");
        String staffid = SPStaticUtils.getString("staff_id");

        StringBuffer keybuf = new StringBuffer(companyid + "_");
        if (withStaffId) {
            keybuf.append(staffid + "_");
        }
        keybuf.append(file);
        return keybuf.toString();
    }

    /**
     * 弹出键盘
     *
     * @param activity activity
     * @param editText 输入框
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        // The field is made focusable and focused before the window is told to keep the soft input
        // visible, so the keyboard attaches to this field.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); //弹出键盘
    }

    /**
     * 网络访问时把cookies带上
     *
     * @param url url
     */
    public static void syncWebCookies(Context context, String url) {
        // Before Lollipop, CookieSyncManager must be created before getInstance() is used for the
        // sync at the end.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // All existing WebView cookies are removed first, so afterwards the WebView holds only the
        // cookies OkGo has for this url.
        cookieManager.removeSessionCookie();//移除
        cookieManager.removeAllCookie();

        //设置访问域名的cookie信息
        CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();
        Log.e(TAG, "url:" + url);
        // Cookies come from OkGo's cookie jar for the parsed url; each is set on the WebView in
        // its Set-Cookie string form.
        List<Cookie> cookies = cookieStore.getCookie(HttpUrl.parse(url));
        for (Cookie cookie : cookies) {
            cookieManager.setCookie(url, cookie.toString());
        }

        // As the changes in the CookieManager are not synchronous, we
        // force a sync here.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 字符串MD5计算
     *
     * @param text
     * @return
     */
    public static String md5(String text) {
        // Null or empty text returns "" without hashing.
        if (TextUtils.isEmpty(text)) return "";

        byte[] hash;
        try {
            // getBytes() uses the platform default charset, so non-ASCII text hashes according to
            // that charset.
            hash = MessageDigest.getInstance("MD5").digest(text.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // Masking with 0xFF turns the signed byte into 0..255; for example, byte -1 becomes
            // 255, printed as "ff".
            int i = b & 0xFF;
            String byteHex = Integer.toHexString(i);
            // A single hex digit is left-padded, so 10 gives "0a" rather than "a" and the result
            // is always 32 characters.
            if (byteHex.length() == 1) {
                byteHex = "0" + byteHex;
            }
            hex.append(byteHex);
        }
        return hex.toString();
    }


    /**
     * 判断是否为wifi环境
     *
     * @param context
     * @return
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        // False when there is no active network at all, not only when the active one is mobile.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 打开微信
     *
     * @param context
     */
    public static void openWxApp(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Launches a fixed package's launcher activity by explicit component; NEW_TASK is
            // added because context may not be an Activity, and a missing app raises
            // ActivityNotFoundException, handled with a toast.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(context, "检查到您手机没有安装微信，请安装后使用该功能");
        }
    }


    /**
     * 获取manifest参数
     *
     * @return 参数值，获取不到时为"0"
     */
    public static String getMetaData(Context context, String paramName) {
        try {
            // metaData is null when the manifest declares no meta-data, and the resulting
            // exception is caught; a missing key and a key whose value is "0" both return "0".
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get(paramName);
            if (value != null) {
                return value.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * 获取设备的唯一标识符
     *
     * @return 设备唯一ID
     */
    public static String getUniqueId(Context context) {
        // ANDROID_ID and Build.SERIAL are concatenated and hashed with md5; the raw concatenation
        // is returned only if md5 gives "" for it.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serial = Build.SERIAL;

        //android_id+serial组合后取MD5
        String deviceUniqueId = androidId + serial;
        return md5(deviceUniqueId) != "" ? md5(deviceUniqueId) : deviceUniqueId;
    }

    /**
     * 员工信息写入系统内存--静态
     *
     * @param staffModel 员工信息
     */
    public static void cacheStaffInfo(StaffModel staffModel) {
        // Preferences are cleared through clearExcWhite before the new values are written, the
        // same call the logout path in handleExceptions makes; company_id and staff_id written
        // here feed getQiNiuFileKey.
        SPStaticUtils.clearExcWhite();
        SPStaticUtils.put("staff_id", staffModel.getId()); //用户ID
        SPStaticUtils.put("staff_name", staffModel.getStaff_name()); //用户姓名
        SPStaticUtils.put("mobile", staffModel.getMobile()); //手机号
        SPStaticUtils.put("pwd", staffModel.getPwd()); //登录密码
        SPStaticUtils.put("token", staffModel.getToken()); //token
        SPStaticUtils.put("company_id", staffModel.getCompany_id()); //公司id
        SPStaticUtils.put("company_name", staffModel.getCompany_name()); //公司名称
        SPStaticUtils.put("is_admin", staffModel.getIs_admin()); //是否管理员
    }

    public static List<Object> convert(List list) {
        // Returns the same list instance through an unchecked raw-type conversion; nothing is
        // copied or checked.
        return list;
    }
}
