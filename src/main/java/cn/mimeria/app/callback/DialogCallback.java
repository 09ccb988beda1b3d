/*
 * Wraps a JSON request callback with a loading popup, shown when a request starts and dismissed
 * when it finishes; one popup is built lazily and reused.
 */
package cn.mimeria.app.callback;

import android.content.Context;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lzy.okgo.request.base.Request;

public abstract class DialogCallback<T> extends JsonCallback<T> {

    protected LoadingPopupView loadingPopup;

    public DialogCallback(Context context) {
        super(context);
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        showLoading(null);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        dismissLoading();
    }

    /**
     * The text is used only when the popup is first built; later calls reuse it and ignore str.
     */
    public void showLoading(String str) {
        if (loadingPopup == null) {
            loadingPopup = new XPopup.Builder(context).asLoading(str);
        }

        if (!loadingPopup.isShow()) {
            loadingPopup.show();
        }
    }

    public void dismissLoading() {
        // Does nothing if the popup was never built or is already hidden.
        if (loadingPopup != null && loadingPopup.isShow()) {
            loadingPopup.dismiss();
        }
    }

}
