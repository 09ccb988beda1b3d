package cn.mimeria.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.mimeria.standin.Backend;

import com.lzy.okgo.OkGo;

import io.realm.Realm;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** Lets the main thread's clock run on, with the requests that come due on the way. */
    protected static void waitFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        T started = Robolectric.buildActivity(activity).setup().get();
        settle();
        return started;
    }

    /** The activity the app started last, opened as the user would see it. */
    protected static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
