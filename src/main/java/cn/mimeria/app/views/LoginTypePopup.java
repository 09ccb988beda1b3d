package cn.mimeria.app.views;

import android.content.Context;
import android.view.View;

import cn.mimeria.app.R;

import com.lxj.xpopup.core.BottomPopupView;

import java.util.List;

/**
 * 选择登录方式，hideIds 中的方式不显示
 */
public class LoginTypePopup extends BottomPopupView {
    private final List<Integer> hideIds;
    private final OnClickListener listener;

    public LoginTypePopup(Context context, List<Integer> hideIds, OnClickListener listener) {
        super(context);
        this.hideIds = hideIds;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_login_type;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        for (int id : new int[]{R.id.stv_login_sms, R.id.stv_login_pwd, R.id.stv_login_phone_auth}) {
            View view = findViewById(id);
            view.setVisibility(hideIds.contains(id) ? GONE : VISIBLE);
            view.setOnClickListener(v -> dismissWith(() -> listener.onClick(v)));
        }
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    public interface OnClickListener {
        void onClick(View view);
    }
}
