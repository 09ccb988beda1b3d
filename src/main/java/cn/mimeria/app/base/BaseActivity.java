/*
 * Base activity that screens extend for a shared header, dialogs, delayed finishing and click
 * handling. After setContentView it styles the system bars and binds ButterKnife views. initView
 * then finds the optional header views and routes their clicks through an 800 ms debounced
 * listener to onClick. onClick finishes on back, calls actionClick or actionTextClick for the
 * action views, and passes any other debounced view to onDebouncingClick. initView also sends a
 * request whose result fills actionCodeModel later, so initView must be called after
 * setContentView.
 */
package cn.mimeria.app.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.mimeria.app.R;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.EventBusHelper;
import cn.mimeria.app.event.NoPermessionEvent;
import cn.mimeria.app.models.ActionCodeModel;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.LogFileUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.bytedance.applog.AppLog;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = BaseActivity.class.getSimpleName();
    protected LoadingPopupView loadingPopup;
    protected ProgressDialog mDialog;
    protected RelativeLayout mRlHeader;
    protected TextView mTvTitle;
    protected LinearLayout mLlBack;
    protected LinearLayout mLlAction;
    protected ImageView mIvAction;
    protected TextView mTvAction;

    /**
     * Stays null until the request in CheckClickPermission succeeds, so code reading it right
     * after initView may still see null.
     */
    public ActionCodeModel actionCodeModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the current activity stack each time any subclass is created.
        Log.i(TAG, "ActivityList:" + ActivityUtils.getActivityList());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppLog gets this resume and the onPause call below, so every subclass is reported per
        // page without extra code.
        AppLog.onResume(this); // 统计页面 OnResume
        LogFileUtils.e("系统", ActivityUtils.getTopActivity().getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.onPause(this); // 统计页面 OnPause
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Status bar styling runs before binding, and both run after super.setContentView, because
        // ButterKnife can only find views once the layout is inflated.
        setStatusBar();
        ButterKnife.bind(this);
    }

    /**
     * 设置状态栏
     * 默认白底黑字
     */
    protected void setStatusBar() {
        ImmersionBar.with(this)
                .barColor(R.color.colorWhite)   //修改状态栏背景色
                .statusBarDarkFont(true, 0.2f)  //修改状态栏字体颜色
                .navigationBarDarkIcon(true)    //修改导航栏图标颜色
                .fitsSystemWindows(true)    //避免与系统栏重叠
                .keyboardEnable(true)        //与输入法的兼容性
                .init();                    //设置状态栏
    }

    /**
     * Header views are looked up by id; any id missing from the layout leaves its field null, and
     * setTitle then has no title view to write to.
     */
    protected void initView() {
        mRlHeader = findViewById(R.id.rl_header);
        mTvTitle = findViewById(R.id.tv_title);
        mLlBack = findViewById(R.id.ll_back);
        mLlAction = findViewById(R.id.ll_action);
        mIvAction = findViewById(R.id.iv_action);
        mTvAction = findViewById(R.id.tv_action);

        initClickListener();

        // Sends a network request on every initView call; the result arrives later on its
        // callback.
        CheckClickPermission();
    }

    private void initClickListener() {
        // The null checks let layouts without a header, or with only some header views, still call
        // initView.
        if (mLlBack != null) {
            applyDebouncingClickListener(mLlBack);
        }
        if (mLlAction != null) {
            applyDebouncingClickListener(mLlAction);
        }
        if (mTvAction != null) {
            applyDebouncingClickListener(mTvAction);
        }
    }

    protected void showLoading(String msg) {
        // The popup is built once with the first message; later calls reuse it and only set a new
        // title when it is not already showing, so a message sent while it is visible is ignored.
        if (loadingPopup == null) {
            loadingPopup = new XPopup.Builder(this).asLoading(msg);
        }
        if (!loadingPopup.isShow()) {
            loadingPopup.setTitle(msg);
            loadingPopup.show();
        }
    }

    protected void dismissLoading() {
        if (loadingPopup != null && loadingPopup.isShow()) {
            loadingPopup.dismiss();
        }
    }

    protected void dismissLoading(Runnable runnable) {
        if (loadingPopup != null && loadingPopup.isShow()) {
            // dismissWith runs the runnable after the popup closes; if the popup is null or
            // hidden, the runnable never runs.
            loadingPopup.dismissWith(runnable);
        }
    }

    protected void showProgressDialog(String msg) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            // The window feature is requested before the dialog is first shown, since Android
            // rejects this request once the dialog's content exists.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        }
        // When the dialog is already visible the call returns early, so its message is not
        // replaced.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        mDialog.setMessage(msg);
        mDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    protected void loading() {
        loading("请求中...");
    }

    protected void loading(String msg) {
        showLoading(msg);
    }

    protected void setTitle(String title) {
        mTvTitle.setText(title);
    }

    protected void delayFinish(int seconds, final Intent data, final int code) {
        // The delay is given in seconds, so 2 becomes a 2000 ms post. The Handler uses the calling
        // thread's Looper, so this should be called from the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toFinish(data, code);
            }
        }, seconds * 1000);
    }

    protected void delayFinish(final Intent data, final int code) {
        delayFinish(1, data, code);
    }

    protected void delayFinish(final int code) {
        delayFinish(1, null, code);
    }

    protected void delayFinish() {
        // Finishes after one second with RESULT_CANCELED and no data.
        delayFinish(1, null, RESULT_CANCELED);
    }

    protected void toFinish(Intent data, int code) {
        // The result is set before finish so the calling activity receives it.
        setResult(code, data);
        finish();
    }

    /**
     * 注册eventbus
     */
    public void registerEventBus() {
        EventBusHelper.getInstance().register(this);
    }

    /**
     * 无权限
     */
    public void showNoPermession(final NoPermessionEvent noPermessionEvent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage(noPermessionEvent.getMsg()).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only type 3 closes the activity, both when OK is pressed and when the dialog is
                // dismissed in any other way; other types just close the dialog.
                if (noPermessionEvent.getType() == 3) {
                    finish();
                }
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (noPermessionEvent.getType() == 3) {
                    finish();
                }
            }
        });
        builder.show();
    }

    /**
     * 无权限，不可点击
     */
    public void showNoPDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage("暂无权限，不能进行此操作").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        builder.show();
    }

    /**
     * 取消注册eventbus
     */
    public void unregisterEventBus() {
        EventBusHelper.getInstance().unregister(this);
    }

    /*
    防抖控件
     */
    public void applyDebouncingClickListener(View... views) {
        // Uses ClickUtils' global debouncing with an 800 ms window and this activity as the
        // listener, so debounced clicks arrive in onClick below.
        ClickUtils.applyGlobalDebouncing(views, 800, this);
    }

    @Override
    public void onClick(View v) {
        // Header ids are handled here; any other view registered through
        // applyDebouncingClickListener goes to onDebouncingClick for the subclass to handle.
        int viewId = v.getId();
        if (viewId == R.id.ll_back) {
            finish();
        } else if (viewId == R.id.ll_action) {
            actionClick();
        } else if (viewId == R.id.tv_action) {
            actionTextClick();
        } else {
            //防抖事件
            onDebouncingClick(v);
        }
    }

    /**
     * Empty by default; subclasses override it for their own debounced views.
     */
    public void onDebouncingClick(View view) {
    }

    /**
     * Empty hook for a click on the ll_action header area.
     */
    protected void actionClick(){

    };

    /**
     * Empty hook for a click on the tv_action header text.
     */
    protected void actionTextClick(){

    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///                             权限接口
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void CheckClickPermission() {
        // The GET goes to Constants.ACTIONCODE with this activity passed to JsonCallback. On
        // success the response data replaces actionCodeModel, and on failure the field keeps its
        // old value.
        OkGo.<CommonResponse<ActionCodeModel>>get(Constants.ACTIONCODE).execute(new JsonCallback<CommonResponse<ActionCodeModel>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<ActionCodeModel>> response) {
                super.onSuccess(response);
                actionCodeModel = response.body().data;
            }
        });
    }
}
