/*
 * Shows the splash screen with the app version, prunes call-log records older than three months
 * from the default Realm, clears stored thumbnails, and after a two-second delay routes onward
 * depending on whether a saved token exists. initView does all of this cleanup synchronously on
 * the main thread inside onCreate, so the delayed checkAuth runs only after it has finished.
 */
package cn.mimeria.app;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CallLogItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.StaffModel;
import cn.mimeria.app.utils.AppUtils;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.ImgUtils;
import cn.mimeria.app.utils.SPStaticUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;

public class SplashActivity extends BaseActivity {

    private final String TAG = this.getClass().getSimpleName();

    private TextView mTvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();

        // The Handler is created on the main thread, so checkAuth runs there 2000 ms after
        // onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAuth();
            }
        }, 2000);//延迟2秒进入应用
    }

    @Override
    protected void initView() {
        super.initView();
        mTvVersion = findViewById(R.id.tv_version);
        mTvVersion.setText("v" + AppUtils.getVersionName(this));

        Realm realm = Realm.getDefaultInstance();

        // The cutoff is now minus three months, converted to whole seconds because the query
        // compares it against the date field; for example, 90,500 ms becomes 90.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -3);
        long time = calendar.getTimeInMillis() / 1000;
        RealmResults<CallLogItem> results = realm.where(CallLogItem.class).lessThan("date", time).findAll();
        // One transaction covers every deletion and counter change, so the log rows and their
        // group counts are committed together.
        realm.beginTransaction();
        for (CallLogItem callLogItem : results) {
            // The number is read before deleteFromRealm because a deleted Realm object can no
            // longer be accessed.
            String number = callLogItem.getNumber();
            callLogItem.deleteFromRealm();

            CallGroupItem callGroupItem = realm.where(CallGroupItem.class)
                    .equalTo("number", number).findFirst();
            // Each removed log lowers its group's count by one, and a group at count 1 or less is
            // deleted instead. For example, count 3 becomes 2, while count 1 removes the group. A
            // log with no matching group is simply deleted.
            if (callGroupItem != null) {
                int count = callGroupItem.getCount();
                if (count > 1) {
                    callGroupItem.setCount(count - 1);
                } else {
                    callGroupItem.deleteFromRealm();
                }
            }
        }
        realm.commitTransaction();
        realm.close();

        ImgUtils.clearAllThumb();
    }

    private void login() {
        OkGo.<CommonResponse<StaffModel>>post(Constants.STAFF_LOGIN)
                .execute(new JsonCallback<CommonResponse<StaffModel>>(SplashActivity.this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<StaffModel>> response) {
                        FuncHelper.cacheStaffInfo(response.body().data);
                    }

                    @Override
                    public void onError(Response<CommonResponse<StaffModel>> response) {
                        Throwable e = response.getException();
                        if (FuncHelper.handleExceptions(SplashActivity.this, e, false)) {
                            return;
                        }
                        if (e instanceof IllegalStateException) {
                            FuncHelper.routeIntent(SplashActivity.this, 0);
                        }
                    }
                });
    }

    private void checkAuth() {
        // A missing or empty token leads to route code 0 and any non-empty token to route code 1.
        // The token itself is not checked with the server here.
        String token = SPStaticUtils.getString("token");
        if (TextUtils.isEmpty(token)) {
            FuncHelper.routeIntent(this, 0);
        } else {
            FuncHelper.routeIntent(this, 1);
        }
    }
}
