package cn.mimeria.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.robolectric.shadows.ShadowDialog;
import android.os.Looper;

import cn.mimeria.app.activity.login.LoginActivity;
import cn.mimeria.standin.Backend;

import com.lzy.okgo.OkGo;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the backend stand-in once, points the app's host setting at it, and starts each test from an empty
 * Realm and empty preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final Backend BACKEND = new Backend();

    static {
        try {
            System.setProperty("mimeria.host", BACKEND.start(0));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void clearStores() {
        Realm.getDefaultInstance().deleteAll();
        com.blankj.utilcode.util.SPStaticUtils.clear();
    }

    /** Lets every request reach the stand-in and every callback run on the main thread. */
    protected static void settle() {
        Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
        for (int round = 0; round < 100; round++) {
            CountDownLatch idle = new CountDownLatch(1);
            dispatcher.setIdleCallback(idle::countDown);
            try {
                if (dispatcher.runningCallsCount() > 0) idle.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // a call's callbacks are posted before it stops counting as running
            if (dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) return;
        }
    }

    /** Settles until the condition holds: for work on threads that OkGo does not run (the Qiniu SDK's uploads). */
    protected static void settleUntil(BooleanSupplier condition) {
        for (int round = 0; round < 500 && !condition.getAsBoolean(); round++) {
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
    }

    /** Lets the main thread's clock run on, with the requests that come due on the way. */
    protected static void waitFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /**
     * Lets a last click's debouncing run out (it is global) and closes the screens a test opened, so that none
     * stays on top for the next test's ActivityUtils.
     */
    @After
    public void closeScreens() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (ActivityController<?> screen : SCREENS) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        SCREENS.clear();
    }

    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    private static <T extends Activity> T open(ActivityController<T> screen) {
        SCREENS.add(screen);
        return screen.setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        T started = open(Robolectric.buildActivity(activity));
        settle();
        return started;
    }

    /** The phone lets the app place calls and record them. */
    protected static void allowCalls() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CALL_LOG,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
    }

    /** The call the app placed next. */
    protected static Intent nextCall() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !Intent.ACTION_CALL.equals(intent.getAction()));
        return intent;
    }

    /** Puts a fragment that no screen holds in a plain FragmentActivity. */
    protected static <T extends Fragment> T hold(T fragment) {
        android.support.v4.app.FragmentActivity activity = open(Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return fragment;
    }

    /** The screen comes to the front again after another covered it. */
    protected static void returnTo(Activity activity) {
        for (ActivityController<?> screen : SCREENS) {
            if (screen.get() == activity) screen.pause().stop().restart().start().resume();
        }
        settle();
    }

    /** The activity the app started last, opened as the user would see it: with its own copy of the extras, as the system hands them on. */
    protected static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = open(Robolectric.buildActivity(type, intent));
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static int mobiles = 0;

    /** The staff a test signs in as, with its company. */
    protected String mobile;
    protected String staff;
    protected String company;

    /** A staff of a company in service; the test adds its rows, then signs in. */
    protected void newStaff() {
        mobile = staffInService("");
        staff = (String) BACKEND.accounts.staffByMobile(mobile).get("id");
        company = (String) BACKEND.accounts.staff(staff).get("company_id");
    }

    /** An admin, who may edit and delete, of a company in service for thirty days. */
    protected void newAdmin() {
        company = BACKEND.accounts.addCompany("米墨科技");
        BACKEND.accounts.setServiceEnd(company, System.currentTimeMillis() / 1000 + 30 * 86400);
        mobile = "1360000" + String.format("%04d", ++mobiles);
        staff = BACKEND.accounts.addStaff(company, mobile, "管理员", "", true);
    }

    /** The user pulls the tab's list down. */
    protected static void pullToRefresh(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) pager.getAdapter().instantiateItem(pager, index)).onRefresh();
        settle();
    }

    /** Picks an item of the single-choice dialog shown last. */
    protected static void choose(int index) {
        android.widget.ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        settle();
    }

    /** A company in service, with one staff; returns the staff's mobile. */
    protected static String staffInService(String pwd) {
        String mobile = "1390000" + String.format("%04d", ++mobiles);
        String company = BACKEND.accounts.addCompany("米墨科技");
        BACKEND.accounts.setServiceEnd(company, System.currentTimeMillis() / 1000 + 3600);
        BACKEND.accounts.addStaff(company, mobile, "张三", pwd, false);
        return mobile;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Signs the staff in from the app's start, as a user would, and returns the main screen. */
    protected static MainActivity signIn(String mobile) {
        com.blankj.utilcode.util.SPStaticUtils.clear();
        com.blankj.utilcode.util.SPStaticUtils.put("init_select", "1");
        start(SplashActivity.class);
        waitFor(Duration.ofSeconds(2));
        LoginActivity login = (LoginActivity) next();
        type(login, R.id.edit_tel, mobile);
        click(login, R.id.btn_get_code);
        type(login, R.id.edit_code, BACKEND.accounts.smsCode(mobile));
        click(login, R.id.iv_agree);
        click(login, R.id.btn_login);
        return (MainActivity) next();
    }

    protected static String staffId(String mobile) {
        return (String) BACKEND.accounts.staffByMobile(mobile).get("id");
    }

    protected static View tab(MainActivity main, int index) {
        main.setViewPager(index);
        settle();
        ViewPager pager = main.findViewById(R.id.view_pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    protected static List<?> rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps as a user does, not within the debouncing time of the last click. */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        settle();
    }

    /** Holds a finger on the view past the long-press time, then lifts it, as a user does. */
    protected static void longPress(View view) {
        long down = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    protected static View popup() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The view in the popup that shows this text: the row (or the text itself) that takes the tap. */
    protected static View option(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View tapped = root;
            while (!tapped.isClickable() && tapped.getParent() instanceof View) tapped = (View) tapped.getParent();
            return tapped;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = option(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A PNG whose text chunk holds these lines, as a photographed list would show them. */
    protected static File picture(Context context, String text) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] image = png.toByteArray();
        byte[] data = ("Comment\0" + text).getBytes(StandardCharsets.UTF_8);
        ByteBuffer chunk = ByteBuffer.allocate(12 + data.length);
        chunk.putInt(data.length).put("tEXt".getBytes(StandardCharsets.ISO_8859_1)).put(data);
        CRC32 crc = new CRC32();
        crc.update(chunk.array(), 4, 4 + data.length);
        chunk.putInt((int) crc.getValue());
        File file = new File(context.getCacheDir(), "list.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image, 0, 33);
            out.write(chunk.array());
            out.write(image, 33, image.length - 33);
        }
        return file;
    }

    /** The picker the screen started for a result, answered as the user's choice. */
    protected static class ShadowActivityResult {
        private final Activity activity;
        private final org.robolectric.shadows.ShadowActivity.IntentForResult started;

        ShadowActivityResult(Activity activity) {
            this.activity = activity;
            this.started = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        Intent intent() {
            return started.intent;
        }

        void answer(int resultCode, Intent data) {
            shadowOf(activity).receiveResult(started.intent, resultCode, data);
            settle();
        }
    }

    private static final java.util.Map<Activity, Object[]> FOR_RESULT = new java.util.HashMap<>();

    /** Opens the screen the parent started for a result. */
    protected static Activity nextForResult(Activity parent) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        Activity child = next();
        FOR_RESULT.put(child, new Object[]{parent, started});
        return child;
    }

    /** Hands the result the screen finished with back to the screen that started it. */
    protected static void returnResult(Activity child) {
        Object[] from = FOR_RESULT.remove(child);
        Intent started = ((org.robolectric.shadows.ShadowActivity.IntentForResult) from[1]).intent;
        shadowOf((Activity) from[0]).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** Confirms the date and time the picker shows. */
    protected static void pickDate() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
