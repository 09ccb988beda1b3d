package cn.mimeria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cn.mimeria.app.activity.login.CompanyInfoActivity;
import cn.mimeria.app.activity.login.LoginActivity;
import cn.mimeria.app.activity.login.RegisterActivity;
import cn.mimeria.app.activity.mine.ChangePwdActivity;
import cn.mimeria.app.fragment.WebFragment;
import cn.mimeria.app.fragment.WebViewFragment;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.SPStaticUtils;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {
    private static LoginActivity loginScreen() {
        SPStaticUtils.put("init_select", "1");
        start(SplashActivity.class);
        waitFor(Duration.ofSeconds(2));
        return (LoginActivity) next();
    }

    @Test
    public void logsInWithSmsCode() {
        String mobile = staffInService("");
        LoginActivity login = loginScreen();
        type(login, R.id.edit_tel, mobile);
        click(login, R.id.btn_get_code);
        type(login, R.id.edit_code, BACKEND.accounts.smsCode(mobile));
        click(login, R.id.iv_agree);
        click(login, R.id.btn_login);

        assertTrue(next() instanceof MainActivity);
        assertEquals(mobile, SPStaticUtils.getString("mobile"));
        assertFalse(SPStaticUtils.getString("token").isEmpty());
    }

    @Test
    public void logsInWithPasswordAndRefusesAWrongOne() {
        String mobile = staffInService("secret");
        LoginActivity login = loginScreen();
        click(login, R.id.btn_login_type);
        View popup = ShadowDialog.getLatestDialog().findViewById(R.id.stv_login_pwd);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.stv_login_phone_auth).getVisibility());
        popup.performClick();
        settle();
        assertTrue(login.findViewById(R.id.ll_login_pwd).isShown());

        type(login, R.id.edit_tel, mobile);
        type(login, R.id.edit_pwd, "wrong");
        click(login, R.id.iv_agree);
        click(login, R.id.btn_login);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        type(login, R.id.edit_pwd, "secret");
        click(login, R.id.btn_login);
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void checksTheFormBeforeSending() {
        LoginActivity login = loginScreen();
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.hint_tels), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_tel, "13900000000");
        type(login, R.id.edit_code, "123456");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.hint_agree_protocol), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unregisteredPhoneRegistersACompanyAndCompletesItsProfile() {
        LoginActivity login = loginScreen();
        type(login, R.id.edit_tel, "13700000001");
        click(login, R.id.btn_get_code);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit).performClick();
        RegisterActivity register = (RegisterActivity) next();
        assertEquals("13700000001", ((EditText) register.findViewById(R.id.edit_tel)).getText().toString());
        assertEquals(View.GONE, register.findViewById(R.id.btn_phone_auth).getVisibility());

        click(register, R.id.btn_get_code);
        type(register, R.id.edit_code, BACKEND.accounts.smsCode("13700000001"));
        click(register, R.id.iv_agree);
        click(register, R.id.btn_register);
        CompanyInfoActivity info = (CompanyInfoActivity) next();

        type(info, R.id.edit_company, "米墨贸易");
        type(info, R.id.edit_contact, "李四");
        type(info, R.id.edit_password, "pw");
        click(info, R.id.btn_perfect_info);
        assertTrue(next() instanceof MainActivity);
        assertEquals("米墨贸易", SPStaticUtils.getString("company_name"));
        Map<String, Object> staff = BACKEND.accounts.staff(SPStaticUtils.getString("staff_id"));
        assertEquals("李四", staff.get("staff_name"));
        assertEquals("1", staff.get("is_admin"));
    }

    @Test
    public void callsTheConsultant() {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_consultant);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + login.getString(R.string.consultant_tel), dial.getDataString());
    }

    @Test
    public void refusedTokenSendsBackToLogin() {
        SPStaticUtils.put("init_select", "1");
        SPStaticUtils.put("token", "no-longer-valid");
        start(SplashActivity.class);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        waitFor(Duration.ofSeconds(1));
        assertTrue(next() instanceof LoginActivity);
        assertEquals("", SPStaticUtils.getString("token"));
        assertEquals("1", SPStaticUtils.getString("init_select"));
    }

    @Test
    public void endedServiceShowsTheExpiryPopup() {
        String mobile = staffInService("secret");
        BACKEND.accounts.setServiceEnd(String.valueOf(BACKEND.accounts.staffByMobile(mobile).get("company_id")),
                System.currentTimeMillis() / 1000 - 60);
        LoginActivity login = loginScreen();
        click(login, R.id.btn_login_type);
        ShadowDialog.getLatestDialog().findViewById(R.id.stv_login_pwd).performClick();
        type(login, R.id.edit_tel, mobile);
        type(login, R.id.edit_pwd, "secret");
        click(login, R.id.iv_agree);
        click(login, R.id.btn_login);
        next();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content));
    }

    @Test
    public void changesThePasswordFromTheSettings() {
        String mobile = staffInService("old-pwd");
        signIn(mobile);
        tab(MainActivity.instance, 4).findViewById(R.id.iv_setting).performClick();
        Activity settings = next();
        click(settings, R.id.rl_chang_pwd);
        Activity change = next();
        type(change, R.id.edt_old_pwd, "wrong");
        type(change, R.id.edt_new_pwd, "new-pwd");
        type(change, R.id.edt_repeat_pwd, "other");
        click(change, R.id.btn_save);
        assertEquals(change.getString(R.string.hint_repeat_pwd_error), ShadowToast.getTextOfLatestToast());

        refusesTheWrongOldPasswordThenChangesIt(change, mobile);
    }

    /** With "wrong" typed as the old password and "new-pwd" as the new one: refused, then changed from "old-pwd". */
    private static void refusesTheWrongOldPasswordThenChangesIt(Activity change, String mobile) {
        type(change, R.id.edt_repeat_pwd, "new-pwd");
        click(change, R.id.btn_save);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

        type(change, R.id.edt_old_pwd, "old-pwd");
        click(change, R.id.btn_save);
        assertEquals("密码已修改", ShadowToast.getTextOfLatestToast());
        assertEquals("new-pwd", BACKEND.accounts.staffByMobile(mobile).get("pwd"));
    }

    @Test
    public void logsOutFromTheSettings() {
        signIn(staffInService(""));
        tab(MainActivity.instance, 4).findViewById(R.id.iv_setting).performClick();
        Activity settings = next();
        click(settings, R.id.rl_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit).performClick();
        settle();

        assertTrue(next() instanceof LoginActivity);
        assertEquals("", SPStaticUtils.getString("token"));
        assertEquals("1", SPStaticUtils.getString("init_select"));
    }

    @Test
    public void theOlderScreenChangesThePasswordAndRefusesAWrongOne() {
        String mobile = staffInService("old-pwd");
        ChangePwdActivity.runActivity(signIn(mobile));
        Activity change = next();
        type(change, R.id.edt_old_pwd, "wrong");
        type(change, R.id.edt_new_pwd, "new-pwd");
        refusesTheWrongOldPasswordThenChangesIt(change, mobile);
        assertEquals("new-pwd", SPStaticUtils.getString("pwd"));
        assertEquals("1", SPStaticUtils.getString("init_select"));
    }

    @Test
    public void theWebFragmentsLoadTheirPageAndLogOutFromItsLink() {
        String mobile = staffInService("");
        signIn(mobile);
        String token = SPStaticUtils.getString("token");
        WebFragment web = hold(WebFragment.newInstance(Constants.INDEX_ROBOT));
        WebView page = web.getView().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(Constants.INDEX_ROBOT + "?token=" + token));
        followsLinksAndGoesBack(web, page);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "logout:");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit));
        assertTrue(next() instanceof LoginActivity);
        assertEquals("", SPStaticUtils.getString("token"));

        signIn(mobile);
        WebViewFragment older = hold(WebViewFragment.newInstance(Constants.INDEX_ROBOT));
        page = older.getView().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(Constants.INDEX_ROBOT + "?mobile=" + mobile));
        // the page learns who is signed in from the session's token, never from the password
        assertFalse(shadowOf(page).getLastLoadedUrl().contains("pwd="));
        followsLinksAndGoesBack(older, page);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "logout:");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(next() instanceof LoginActivity);
        assertEquals("", SPStaticUtils.getString("token"));
    }

    /**
     * The app's own pages get the session's parameters once, after any query of their own, other hosts none; the
     * page's back link goes to the page before the current one, which a refresh loads again.
     */
    private static void followsLinksAndGoesBack(android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener web, WebView page) {
        String loaded = shadowOf(page).getLastLoadedUrl();
        String params = loaded.substring(loaded.indexOf('?') + 1);
        android.webkit.WebViewClient links = shadowOf(page).getWebViewClient();
        links.shouldOverrideUrlLoading(page, Constants.INDEX_SMS + "?type=1");
        assertEquals(Constants.INDEX_SMS + "?type=1&" + params, shadowOf(page).getLastLoadedUrl());
        links.shouldOverrideUrlLoading(page, "https://example.com/help");
        assertEquals("https://example.com/help", shadowOf(page).getLastLoadedUrl());

        for (String visited : new String[]{Constants.INDEX_ROBOT, Constants.INDEX_SMS, Constants.INDEX_RESOURCE}) {
            shadowOf(page).pushEntryToHistory(visited + "?" + params);
        }
        links.shouldOverrideUrlLoading(page, "back:");
        links.shouldOverrideUrlLoading(page, "back:");
        web.onRefresh();
        assertEquals(Constants.INDEX_ROBOT + "?" + params, shadowOf(page).getLastLoadedUrl());
    }
}
