package cn.mimeria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.mimeria.app.activity.login.LoginActivity;
import cn.mimeria.app.activity.login.SelectActivity;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CallLogItem;
import cn.mimeria.app.utils.SPStaticUtils;

import io.realm.Realm;

import java.time.Duration;

import org.junit.Test;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void firstRunGoesToTheChoiceThenToLogin() {
        SplashActivity splash = start(SplashActivity.class);
        assertEquals("v2.0.0", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        waitFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());

        SelectActivity select = (SelectActivity) next();
        select.findViewById(R.id.btn_company).performClick();
        LoginActivity login = (LoginActivity) next();
        assertTrue(login.findViewById(R.id.ll_login_pwd).isShown());
    }

    @Test
    public void withoutTokenAfterTheChoiceGoesToLogin() {
        SPStaticUtils.put("init_select", "1");
        start(SplashActivity.class);
        waitFor(Duration.ofSeconds(2));
        LoginActivity login = (LoginActivity) next();
        assertTrue(login.findViewById(R.id.rl_login_code).isShown());
    }

    @Test
    public void prunesCallLogsOlderThanThreeMonths() {
        long now = System.currentTimeMillis() / 1000;
        Realm realm = Realm.getDefaultInstance();
        CallLogItem old = realm.createObject(CallLogItem.class);
        old.setNumber("13800000001");
        old.setDate(now - 100L * 24 * 3600);
        CallLogItem recent = realm.createObject(CallLogItem.class);
        recent.setNumber("13800000001");
        recent.setDate(now - 24 * 3600);
        CallLogItem lone = realm.createObject(CallLogItem.class);
        lone.setNumber("13800000002");
        lone.setDate(now - 200L * 24 * 3600);
        realm.createObject(CallGroupItem.class).setNumber("13800000001");
        realm.where(CallGroupItem.class).findFirst().setCount(2);
        realm.createObject(CallGroupItem.class).setNumber("13800000002");
        realm.where(CallGroupItem.class).equalTo("number", "13800000002").findFirst().setCount(1);

        start(SplashActivity.class);

        assertEquals(1, realm.where(CallLogItem.class).count());
        assertEquals(now - 24 * 3600, realm.where(CallLogItem.class).findFirst().getDate());
        assertEquals(1, realm.where(CallGroupItem.class).equalTo("number", "13800000001").findFirst().getCount());
        assertNull(realm.where(CallGroupItem.class).equalTo("number", "13800000002").findFirst());
    }
}
