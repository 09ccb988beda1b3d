package cn.mimeria.app;

import android.app.Application;
import android.webkit.CookieSyncManager;

import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;
import com.tencent.bugly.Bugly;

import io.realm.Realm;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        Realm.init(this);
        OkGo.getInstance().init(this);
        Bugly.init(this, getString(R.string.bugly_app_id), false);
        CookieSyncManager.createInstance(this);
    }
}
