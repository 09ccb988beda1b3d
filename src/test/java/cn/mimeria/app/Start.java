package cn.mimeria.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

/**
 * The program's start (README): the backend stand-in and the app together, SplashActivity first, then the screen
 * it routes to, printed with the texts it shows.
 */
public class Start extends AppTestBase {

    @Test
    public void start() {
        Activity splash = start(SplashActivity.class);
        print(splash);
        waitFor(Duration.ofSeconds(2));
        print(next());
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.append(" [").append(text).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
