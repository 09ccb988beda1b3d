package cn.mimeria.app.callback;

import android.view.MotionEvent;
import android.view.View;

import com.lzf.easyfloat.interfaces.OnFloatCallbacks;

/**
 * 浮窗回调，按需重写
 */
public abstract class EasyFloatCallback implements OnFloatCallbacks {
    @Override
    public void createdResult(boolean isCreated, String msg, View view) {
    }

    @Override
    public void show(View view) {
    }

    @Override
    public void hide(View view) {
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void touchEvent(View view, MotionEvent event) {
    }

    @Override
    public void drag(View view, MotionEvent event) {
    }

    @Override
    public void dragEnd(View view) {
    }
}
