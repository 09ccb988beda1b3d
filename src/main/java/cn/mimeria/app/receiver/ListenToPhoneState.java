package cn.mimeria.app.receiver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.mimeria.app.activity.mine.AutomaticActivity;
import cn.mimeria.app.adapter.PrivateResAdapter;
import cn.mimeria.app.helper.CallHelper;
import cn.mimeria.app.models.ResourceModel;
import cn.mimeria.app.utils.Public_parameters;

import java.util.List;

/**
 * 私有资源自动拨打：列表拨出的电话挂断后，标记为已拨打，记下刚拨打的号码和下一个号码，打开自动拨打页；
 * 自动拨打页倒计时结束时，若没有停止、也没有拨出，拨打下一个号码
 */
public class ListenToPhoneState extends PhoneStateListener {
    private Context mContext;
    private List<ResourceModel> mList;
    private PrivateResAdapter mAdapter;
    private boolean mCalling;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCallNext = new Runnable() {
        @Override
        public void run() {
            if (Public_parameters.stopAutoCall == 1 || Public_parameters.callNextNow == 1 || Public_parameters.redialNow == 1
                    || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Public_parameters.callNextNow = 1;  // 同自动拨打页的立即拨打
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Public_parameters.Mnext_call));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    };

    public void setContext(Context context, List<ResourceModel> list, PrivateResAdapter adapter) {
        this.mContext = context;
        this.mList = list;
        this.mAdapter = adapter;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            mCalling = true;
        } else if (state == TelephonyManager.CALL_STATE_IDLE && mCalling) {
            mCalling = false;
            callEnded();
        }
    }

    private void callEnded() {
        mHandler.removeCallbacks(mCallNext);
        if (Public_parameters.callNextNow == 1) {  // 自动拨打页立即拨打了下一个号码
            Public_parameters.callNextNow = 0;
            Public_parameters.calledPosition++;
        } else if (Public_parameters.redialNow == 1) {  // 自动拨打页立即重拨了刚才的号码
            Public_parameters.redialNow = 0;
        } else {  // 从列表拨出：重新开始自动拨打
            Public_parameters.stopAutoCall = 0;
            Public_parameters.calledPosition = -1;
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getContact_mobile().equals(CallHelper.lastCallNumber())) {
                    Public_parameters.calledPosition = i;
                }
            }
        }
        int position = Public_parameters.calledPosition;
        if (position < 0 || position >= mList.size()) {  // 不是列表拨出的电话
            return;
        }
        ResourceModel called = mList.get(position);
        called.setCall_status(2);
        mAdapter.notifyItemChanged(position, called);
        if (position + 1 >= mList.size()) {  // 已是最后一个
            return;
        }
        if (Public_parameters.redialLater == 0) {  // 稍后重拨标记的是自动拨打页上刚拨打的号码
            Public_parameters.redialLaterPosition = position;
        }
        ResourceModel next = mList.get(position + 1);
        Public_parameters.Mthis_number = called.getContact_mobile();
        Public_parameters.Mnext_call = next.getContact_mobile();
        Public_parameters.Mnext_name = next.getContact_name();
        Public_parameters.Mnext_company = next.getContact_company();
        Intent intent = new Intent(mContext, AutomaticActivity.class);
        intent.putExtra("call", called);
        intent.putExtra("call1", next);
        mContext.startActivity(intent);
        mHandler.postDelayed(mCallNext, (3 + 2 * Public_parameters.countdown) * 1000L);  // 倒计时：3、5、7秒
    }
}
