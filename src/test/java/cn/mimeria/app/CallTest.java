package cn.mimeria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.mimeria.app.activity.clue.DialPadActivity;
import cn.mimeria.app.activity.setting.CallTransferActivity;
import cn.mimeria.app.fragment.ContactFragment;
import cn.mimeria.app.helper.ContactHelper;
import cn.mimeria.app.models.ContactItem;
import cn.mimeria.app.service.CallRecordService;
import cn.mimeria.app.utils.SPStaticUtils;

import io.realm.Realm;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CallTest extends AppTestBase {

    @Test
    public void callsAClueByTheSimRouteAndMarksItCalled() {
        newStaff();
        int clue = BACKEND.clues.add(company, staff, "13800000501", "孙七", "");
        MainActivity main = signIn(mobile);
        allowCalls();
        tap(row(tab(main, 0).findViewById(R.id.recycler_view), 0).findViewById(R.id.iv_call));

        assertEquals(Uri.parse("tel:13800000501"), nextCall().getData());
        assertEquals(CallRecordService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(2, BACKEND.clues.get(clue).get("call_status"));
    }

    @Test
    public void theXTransferRouteCallsTheXNumberSetInTheSettings() {
        newStaff();
        BACKEND.lists.setCallMode(company, 6);
        MainActivity main = signIn(mobile);
        allowCalls();
        View dialer = tab(main, 2);
        tap(dialer.findViewById(R.id.ll_num_1));
        tap(dialer.findViewById(R.id.ll_num_0));
        tap(dialer.findViewById(R.id.ll_num_0));
        tap(dialer.findViewById(R.id.ll_num_8));
        tap(dialer.findViewById(R.id.ll_num_6));
        assertEquals("10086", ((TextView) dialer.findViewById(R.id.tv_number)).getText().toString());
        tap(dialer.findViewById(R.id.ll_call));
        assertEquals("请先在本机畅打中设置X号码", ShadowToast.getTextOfLatestToast());

        tap(tab(main, 4).findViewById(R.id.iv_setting));
        Activity settings = next();
        click(settings, R.id.rl_call_transfer);
        Activity transfer = next();
        assertTrue(transfer instanceof CallTransferActivity);
        type(transfer, R.id.edt_transfer_x, "17000000000");
        click(transfer, R.id.btn_save);
        assertEquals("17000000000", SPStaticUtils.getString("call_transfer_x"));

        tap(tab(main, 2).findViewById(R.id.ll_call));
        assertEquals(Uri.parse("tel:**21*10086%23"), nextCall().getData());
        waitFor(Duration.ofSeconds(5));
        assertEquals(Uri.parse("tel:17000000000"), nextCall().getData());
    }

    @Test
    public void pastesANumberIntoTheKeypad() {
        newStaff();
        MainActivity main = signIn(mobile);
        View dialer = tab(main, 2);
        ((android.content.ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(android.content.ClipData.newPlainText("", "138 0000 0511"));
        dialer.findViewById(R.id.ll_pound_sign).performLongClick();
        assertEquals("138 0000 0511", ((TextView) dialer.findViewById(R.id.tv_number)).getText().toString());
    }

    @Test
    public void theOlderDialPadDialsTypedAndPastedNumbersAndMinimises() {
        newStaff();
        DialPadActivity.runActivity(signIn(mobile));
        Activity pad = next();
        allowCalls();
        click(pad, R.id.ll_num_1);
        click(pad, R.id.ll_num_2);
        click(pad, R.id.ll_call);
        assertEquals(Uri.parse("tel:12"), nextCall().getData());
        assertEquals("", ((TextView) pad.findViewById(R.id.tv_number)).getText().toString());

        ((android.content.ClipboardManager) pad.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(android.content.ClipData.newPlainText("", "13800000512"));
        pad.findViewById(R.id.ll_pound_sign).performLongClick();
        click(pad, R.id.ll_call);
        assertEquals(Uri.parse("tel:13800000512"), nextCall().getData());

        View list = pad.findViewById(R.id.rv_list);
        for (int[] touch : new int[][]{{android.view.MotionEvent.ACTION_DOWN, 0}, {android.view.MotionEvent.ACTION_MOVE, 100}, {android.view.MotionEvent.ACTION_UP, 100}}) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, touch[0], 10, touch[1], 0));
        }
        assertEquals(View.GONE, pad.findViewById(R.id.ll_dialer).getVisibility());
        click(pad, R.id.ll_dialer_min);
        assertEquals(View.VISIBLE, pad.findViewById(R.id.ll_dialer).getVisibility());
        click(pad, R.id.ll_float);
        assertTrue(pad.isFinishing());
    }

    private static ContactItem contact(String name, String... mobiles) {
        ContactItem contact = new ContactItem();
        contact.setContactName(name);
        contact.setMobile(mobiles[0]);
        if (mobiles.length > 1) contact.setMobile1(mobiles[1]);
        return contact;
    }

    @Test
    public void theContactsAreListedByLetterFilteredScrolledToAndShown() {
        ContactHelper.createContact(RuntimeEnvironment.getApplication(), java.util.Arrays.asList(contact("张三", "13800000601"),
                contact("李四", "13800000602", "13800000603"), contact(null, "13800000604"), contact("Alice", "13800000605"),
                contact("刘五", "13800000606")), 0);
        ContactFragment contacts = hold(ContactFragment.newInstance());
        RecyclerView list = contacts.getView().findViewById(R.id.recyclerview);
        List<String> names = new java.util.ArrayList<>();
        for (Object row : rows(list)) names.add(((ContactItem) row).getContactName());
        assertEquals(java.util.Arrays.asList("Alice", "李四", "刘五", "张三", null), names);
        android.graphics.Rect header = new android.graphics.Rect();
        list.getItemDecorationAt(0).getItemOffsets(header, row(list, 1), list, new RecyclerView.State());
        assertTrue(header.top > 0);
        list.getItemDecorationAt(0).getItemOffsets(header, row(list, 2), list, new RecyclerView.State());
        assertEquals(0, header.top);

        tap(row(list, 1));
        Activity shown = next();
        assertEquals("李四", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("13800000602\n13800000603", ((TextView) shown.findViewById(R.id.tv_contact_mobile)).getText().toString());

        EditText filter = contacts.getView().findViewById(R.id.filter_edit);
        filter.setText("张");
        assertEquals("张三", ((ContactItem) rows(list).get(0)).getContactName());
        assertEquals(1, rows(list).size());
        List<String> drawn = new java.util.ArrayList<>();
        row(list, 0);
        list.getItemDecorationAt(0).onDraw(new android.graphics.Canvas() {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                drawn.add(text);
            }
        }, list, new RecyclerView.State());
        assertEquals(java.util.Arrays.asList("Z"), drawn);
        filter.setText("王");
        assertEquals(0, rows(list).size());
        filter.setText("");

        View letterZ = ((ViewGroup) contacts.getView().findViewById(R.id.sideBar)).getChildAt(25);
        letterZ.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 60);
        assertEquals(3, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        Realm.getDefaultInstance().executeTransaction(realm -> realm.where(ContactItem.class).findAll().deleteAllFromRealm());
        ((SwipeRefreshLayout.OnRefreshListener) contacts).onRefresh();
        assertEquals(contacts.getString(R.string.no_contact),
                ((TextView) row(list, 0).findViewById(R.id.tv_no_data)).getText().toString());
        list.getItemDecorationAt(0).getItemOffsets(header, row(list, 0), list, new RecyclerView.State());
        assertEquals(0, header.top);
    }

    @Test
    public void choosesTheCallModeTheRecordingSourceAndTheHangUpSms() {
        newStaff();
        MainActivity main = signIn(mobile);
        tap(tab(main, 4).findViewById(R.id.iv_setting));
        Activity settings = next();
        click(settings, R.id.rl_call_mode);
        tap(option(popup(), "网络电话"));
        assertTrue(BACKEND.lists.callMode(company) == 3);

        click(settings, R.id.rl_audio_source);
        String[] sources = settings.getResources().getStringArray(R.array.audio_source);
        tap(option(popup(), sources[1]));
        assertEquals(sources[1], SPStaticUtils.getString("audio_source"));

        tap(tab(main, 4).findViewById(R.id.ll_sms_hangup));
        Activity sms = next();
        click(sms, R.id.iv_open_sms);
        click(sms, R.id.btn_save);
        assertEquals(sms.getString(R.string.hint_sms_content), ShadowToast.getTextOfLatestToast());
        type(sms, R.id.edt_sms_content, "感谢接听，稍后发您资料");
        click(sms, R.id.btn_save);
        assertEquals("1", SPStaticUtils.getString("open_sms"));
        assertEquals("感谢接听，稍后发您资料", SPStaticUtils.getString("sms_content"));
    }

    @Test
    public void recentCallsAreCalledBackCopiedAndSavedAsClients() {
        newStaff();
        MainActivity main = signIn(mobile);
        allowCalls();
        io.realm.Realm.getDefaultInstance().executeTransaction(realm -> {
            cn.mimeria.app.models.CallGroupItem call = realm.createObject(cn.mimeria.app.models.CallGroupItem.class);
            call.setNumber("13800000521");
            call.setDuration("42");
            call.setCount(2);
        });
        android.support.v7.widget.RecyclerView list = tab(main, 2).findViewById(R.id.recycler_view);
        pullToRefresh(main, 2);
        assertEquals(1, rows(list).size());

        tap(row(list, 0));
        assertEquals(Uri.parse("tel:13800000521"), nextCall().getData());

        row(list, 0).performLongClick();
        settle();
        tap(option(popup(), "复制号码"));
        assertEquals("13800000521", ((android.content.ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        tap(row(list, 0).findViewById(R.id.iv_edit));
        Activity add = next();
        assertTrue(add instanceof cn.mimeria.app.activity.client.AddClientActivity);
        assertEquals("13800000521", ((android.widget.EditText) add.findViewById(R.id.edt_client_mobile)).getText().toString());
    }

    @Test
    public void callsTheConsultantFromTheWorkbench() {
        newStaff();
        BACKEND.accounts.setConsultant(company, "4008001234");
        MainActivity main = signIn(mobile);
        allowCalls();
        tap(tab(main, 4).findViewById(R.id.ll_consultant));
        assertEquals(Uri.parse("tel:4008001234"), nextCall().getData());
    }

    @Test
    public void aVoipCallOpensTheCallScreenAndHangsUp() {
        newStaff();
        BACKEND.lists.setCallMode(company, 2);
        BACKEND.accounts.hideMobiles(company);
        BACKEND.clients.add(staff, "13800000531", "周八", "周记");
        MainActivity main = signIn(mobile);
        tab(main, 4); // the workbench takes the company's settings
        allowCalls();
        tap(row(tab(main, 1).findViewById(R.id.recycler_view), 0).findViewById(R.id.ll_call));
        assertEquals(cn.mimeria.app.service.LinphoneService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        org.robolectric.Robolectric.buildService(cn.mimeria.app.service.LinphoneService.class).create();
        settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // the SIP account the stand-in gave for the staff is registered, and the change it flagged is taken
        org.linphone.core.ProxyConfig account = cn.mimeria.app.service.LinphoneService.getInstance().getCore().getDefaultProxyConfig();
        assertEquals(mobile, account.getIdentityAddress().getUsername());
        assertEquals(org.linphone.core.RegistrationState.Ok, account.getState());
        assertTrue(!SPStaticUtils.getBoolean("clear_linphone_proxy"));

        Activity voip = next();
        assertTrue(voip instanceof VoipActivity);
        assertEquals("周八", ((TextView) voip.findViewById(R.id.tv_client_name)).getText().toString());
        cn.mimeria.app.service.LinphoneService.getInstance().getCurrentCall().accept();
        settle();
        click(voip, R.id.ll_mic);
        assertTrue(!cn.mimeria.app.service.LinphoneService.getInstance().getCore().micEnabled());
        click(voip, R.id.ll_speaker);
        assertTrue(((android.media.AudioManager) voip.getSystemService(android.content.Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        click(voip, R.id.ll_keyboard);
        assertEquals(View.VISIBLE, voip.findViewById(R.id.ll_dialpad).getVisibility());
        click(voip, R.id.ll_add_client);
        Activity addClient = next();
        assertTrue(addClient instanceof cn.mimeria.app.activity.client.AddClientActivity);
        // the new client takes the number called, not the masked one the call screen shows
        assertEquals("138****0531", ((TextView) voip.findViewById(R.id.tv_client_mobile)).getText().toString());
        assertEquals("13800000531", ((cn.mimeria.app.models.CallGroupItem) addClient.getIntent().getSerializableExtra("custom")).getNumber());
        addClient.finish();

        // the call goes on in a float window while the screen closes; tapping the float opens it again
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        click(voip, R.id.iv_float);
        assertTrue(voip.isFinishing());
        android.view.WindowManager windows = (android.view.WindowManager) main.getSystemService(android.content.Context.WINDOW_SERVICE);
        View callFloat = null;
        for (View window : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews()) {
            if (!window.getClass().getName().contains("DecorView") && window.findViewById(R.id.chronometer) != null) callFloat = window;
        }
        tap(callFloat);
        voip = next();
        assertTrue(voip instanceof VoipActivity);
        // with the call screen back, a dial button floats; it opens or closes the keypad of the call tab
        View keypad = tab(main, 2).findViewById(R.id.ll_dialer);
        int shown = keypad.getVisibility();
        View dialButton = null;
        for (View window : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews()) {
            if (window instanceof TextView && main.getString(R.string.action_dialer).equals(((TextView) window).getText().toString())) dialButton = window;
        }
        tap(dialButton);
        assertTrue(keypad.getVisibility() != shown);

        click(voip, R.id.ll_callend);
        waitFor(Duration.ofSeconds(3));
        assertTrue(voip.isFinishing());
    }

    @Test
    public void aSimCallEndingKeepsTheCallLogAndAutoDialsTheRestOfTheClues() {
        newStaff();
        BACKEND.clues.add(company, staff, "13800000542", "下一个", "");
        BACKEND.clues.add(company, staff, "13800000541", "第一个", "");
        BACKEND.lists.setAutoUpload(company);
        MainActivity main = signIn(mobile);
        allowCalls();
        tap(row(tab(main, 0).findViewById(R.id.recycler_view), 0).findViewById(R.id.iv_call));
        assertEquals(Uri.parse("tel:13800000541"), nextCall().getData());
        org.robolectric.Robolectric.buildService(CallRecordService.class).create();

        org.robolectric.fakes.RoboCursor log = new org.robolectric.fakes.RoboCursor();
        log.setColumnNames(java.util.Arrays.asList(android.provider.CallLog.Calls._ID, android.provider.CallLog.Calls.NUMBER,
                android.provider.CallLog.Calls.CACHED_NORMALIZED_NUMBER, android.provider.CallLog.Calls.CACHED_NAME,
                android.provider.CallLog.Calls.DATE, android.provider.CallLog.Calls.DURATION, android.provider.CallLog.Calls.TYPE,
                android.provider.CallLog.Calls.VOICEMAIL_URI, android.provider.CallLog.Calls.GEOCODED_LOCATION,
                android.provider.CallLog.Calls.COUNTRY_ISO, android.provider.CallLog.Calls.PHONE_ACCOUNT_ID));
        log.setResults(new Object[][]{{9, "13800000541", "+8613800000541", "", String.valueOf(System.currentTimeMillis()), "35", "2", "", "北京", "CN", "1"}});
        shadowOf(main.getContentResolver()).setCursor(android.provider.CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter("limit", "3").build(), log);

        android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager) main.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(android.telephony.TelephonyManager.CALL_STATE_OFFHOOK);
        // what the phone's recorder writes while the call goes on
        for (java.io.File recorded : new java.io.File(SPStaticUtils.getString("audio_path")).listFiles()) {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(recorded)) {
                out.write(new byte[]{1, 2, 3});
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(telephony).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
        // the call log is read on a thread of its own, then the recording is uploaded
        settleUntil(() -> io.realm.Realm.getDefaultInstance().where(cn.mimeria.app.models.CallAudioItem.class).equalTo("uploaded", 1).count() == 1);

        cn.mimeria.app.models.CallLogItem kept = io.realm.Realm.getDefaultInstance().where(cn.mimeria.app.models.CallLogItem.class).findFirst();
        assertEquals("35", kept.getDuration());
        assertEquals("13800000541", io.realm.Realm.getDefaultInstance().where(cn.mimeria.app.models.CallGroupItem.class).findFirst().getNumber());
        cn.mimeria.app.models.CallAudioItem recording = io.realm.Realm.getDefaultInstance().where(cn.mimeria.app.models.CallAudioItem.class).findFirst();
        assertEquals("13800000541", recording.getNumber());
        assertTrue(new java.io.File(recording.getFile()).exists());
        assertEquals(1, io.realm.Realm.getDefaultInstance().where(cn.mimeria.app.models.CallAudioItem.class).findFirst().getUploaded());
        Activity auto = next();
        assertTrue(auto instanceof cn.mimeria.app.activity.clue.AutoCallActivity);
        assertEquals("13800000542", ((TextView) auto.findViewById(R.id.tv_next_mobile)).getText().toString());
        waitFor(Duration.ofSeconds(6));
        assertEquals(Uri.parse("tel:13800000542"), nextCall().getData());
    }

    @Test
    public void recordingsArePlayedAndUploaded() throws java.io.IOException {
        newStaff();
        MainActivity main = signIn(mobile);
        java.io.File file = new java.io.File(main.getCacheDir(), "13800000551_1700000000.aac");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        io.realm.Realm.getDefaultInstance().executeTransaction(realm -> {
            cn.mimeria.app.models.CallAudioItem audio = realm.createObject(cn.mimeria.app.models.CallAudioItem.class);
            audio.setCallId("77");
            audio.setNumber("13800000551");
            audio.setDate(1700000000L);
            audio.setFile(file.getAbsolutePath());
            audio.setType("sim");
        });
        tap(tab(main, 4).findViewById(R.id.iv_setting));
        Activity settings = next();
        click(settings, R.id.rl_recording);
        Activity recordings = next();
        android.support.v7.widget.RecyclerView list = recordings.findViewById(R.id.rv_list);
        assertEquals(1, rows(list).size());

        tap(row(list, 0));
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());

        click(recordings, R.id.tv_action);
        settleUntil(() -> io.realm.Realm.getDefaultInstance().where(cn.mimeria.app.models.CallAudioItem.class).equalTo("callId", "77").findFirst().getUploaded() == 1);
        assertEquals(1, io.realm.Realm.getDefaultInstance().where(cn.mimeria.app.models.CallAudioItem.class).equalTo("callId", "77").findFirst().getUploaded());
    }

    @Test
    public void callsABusinessContactAndMarksItCalled() {
        newStaff();
        int business = BACKEND.businesses.add(staff, "癸公司");
        BACKEND.businesses.addToDirectory("癸公司", "13800000561", "癸经理");
        MainActivity main = signIn(mobile);
        allowCalls();
        android.support.v7.widget.RecyclerView list = tab(main, 3).findViewById(R.id.recyclerView);
        tap(row(list, 0).findViewById(R.id.btn_get_contacts));
        tap(row(row(list, 0).findViewById(R.id.rv_contacts), 0));
        assertEquals(Uri.parse("tel:13800000561"), nextCall().getData());
        assertEquals(1, BACKEND.businesses.get(business).get("call_status"));
    }

    @Test
    public void theAxbRouteCallsTheMiddleNumberAndTheSmsReportIsShown() {
        newStaff();
        BACKEND.lists.setCallMode(company, 4);
        BACKEND.clients.add(staff, "13800000571", "吴九", "吴记");
        MainActivity main = signIn(mobile);
        allowCalls();
        android.support.v7.widget.RecyclerView clients = tab(main, 1).findViewById(R.id.recycler_view);
        tap(row(clients, 0).findViewById(R.id.ll_call));
        assertEquals("中间号不能为空", ShadowToast.getTextOfLatestToast());
        BACKEND.lists.setAxbNumber(company, "17100000000");
        tap(row(clients, 0).findViewById(R.id.ll_call));
        assertEquals(Uri.parse("tel:17100000000"), nextCall().getData());

        // back on the SIM route, a hang-up SMS to a recent caller, and the SMS service's report of it
        BACKEND.lists.setCallMode(company, 1);
        SPStaticUtils.put("open_sms", "1");
        SPStaticUtils.put("sms_content", "感谢接听");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        shadowOf(main.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        io.realm.Realm.getDefaultInstance().executeTransaction(realm -> {
            cn.mimeria.app.models.CallGroupItem call = realm.createObject(cn.mimeria.app.models.CallGroupItem.class);
            call.setNumber("13800000572");
            call.setDuration("10");
        });
        pullToRefresh(main, 2);
        android.support.v7.widget.RecyclerView recent = tab(main, 2).findViewById(R.id.recycler_view);
        settle();
        row(recent, 0).performLongClick();
        settle();
        tap(option(popup(), "发送短信"));
        assertEquals("13800000572", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        main.sendOrderedBroadcast(new Intent(cn.mimeria.app.utils.SmsUtils.SMS_SEND_ACTION).setPackage(main.getPackageName()),
                null, null, null, Activity.RESULT_OK, null, null);
        settle();
        assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
    }
}
