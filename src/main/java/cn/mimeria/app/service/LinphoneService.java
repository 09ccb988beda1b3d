package cn.mimeria.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.mimeria.app.VoipActivity;
import cn.mimeria.app.helper.SipHelper;
import cn.mimeria.app.models.CallTypeModel;
import cn.mimeria.app.utils.SPStaticUtils;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListener;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络电话服务：持有 Linphone Core，把注册和通话状态转给界面
 */
public class LinphoneService extends Service implements CoreListener {
    private static LinphoneService instance;
    private Core mCore;
    private final List<ILinphoneServiceListener> mListeners = new ArrayList<>();

    public interface ILinphoneServiceListener {
        void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message);

        void onCallStateChanged(Core core, Call call, Call.State state, String message);
    }

    public static boolean isReady() {
        return instance != null;
    }

    public static LinphoneService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCore = new Core();
        mCore.addListener(this);
        mCore.start();
        instance = this;
        register();
    }

    /**
     * 注册 sip_info 中的 SIP 账号：尚未注册，或账号有变（clear_linphone_proxy）时清除原账号后重新注册
     */
    private void register() {
        CallTypeModel.SipInfo sipInfo = SipHelper.getSipInfo();
        if (sipInfo == null || (mCore.getDefaultProxyConfig() != null && !SPStaticUtils.getBoolean("clear_linphone_proxy"))) {
            return;
        }
        mCore.clearProxyConfig();
        mCore.clearAllAuthInfo();
        mCore.addAuthInfo(Factory.instance().createAuthInfo(sipInfo.getUsername(), null, sipInfo.getPassword(), null, null, sipInfo.getDomain()));
        ProxyConfig proxyConfig = mCore.createProxyConfig();
        proxyConfig.setIdentityAddress(Factory.instance().createAddress("sip:" + sipInfo.getUsername() + "@" + sipInfo.getDomain()));
        proxyConfig.setServerAddr("sip:" + sipInfo.getDomain());
        proxyConfig.enableRegister(true);
        mCore.addProxyConfig(proxyConfig);
        mCore.setDefaultProxyConfig(proxyConfig);
        SPStaticUtils.put("clear_linphone_proxy", false);
    }

    @Override
    public void onDestroy() {
        mCore.removeListener(this);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public Core getCore() {
        return mCore;
    }

    public Call getCurrentCall() {
        return mCore.getCurrentCall();
    }

    public void addListener(ILinphoneServiceListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(ILinphoneServiceListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 拨出并打开通话界面
     */
    public void onOutgoingStarted(String number) {
        register();
        mCore.invite(number);
        Intent intent = new Intent(this, VoipActivity.class);
        intent.putExtra("number", number);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
        for (ILinphoneServiceListener listener : new ArrayList<>(mListeners)) {
            listener.onRegistrationStateChanged(core, cfg, state, message);
        }
    }

    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        for (ILinphoneServiceListener listener : new ArrayList<>(mListeners)) {
            listener.onCallStateChanged(core, call, state, message);
        }
    }
}
