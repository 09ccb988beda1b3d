package cn.mimeria.app.helper;

import android.content.Context;

import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.interfaces.IQiNiuTokenCallback;
import cn.mimeria.app.models.CallAudioItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.TokenModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.SPStaticUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashSet;
import java.util.Set;

import io.realm.Realm;

/**
 * 通话助手：记下本机拨出的号码，读取通话记录时只保留这些号码；录音上传
 */
public class CallHelper {

    private static final Set<String> callNumSet = new HashSet<>();
    private static String lastCallNumber = "";

    public static void cacheCallNumber(String number) {
        callNumSet.add(number);
        lastCallNumber = number;
    }

    /**
     * 最近一次本机拨出的号码（录音文件以它命名）
     */
    public static String lastCallNumber() {
        return lastCallNumber;
    }

    public static boolean inCallNumSet(String number) {
        return callNumSet.contains(number);
    }

    public static void removeCallNumber(String number) {
        callNumSet.remove(number);
    }

    /**
     * 获取上传录音的七牛token
     */
    public static void getQiNiuToken(Context context, final IQiNiuTokenCallback callback) {
        OkGo.<CommonResponse<TokenModel>>post(Constants.QINIU_AUDIO_TOKEN).execute(new JsonCallback<CommonResponse<TokenModel>>(context) {
            @Override
            public void onSuccess(Response<CommonResponse<TokenModel>> response) {
                super.onSuccess(response);
                TokenModel model = response.body().data;
                SPStaticUtils.put("audio_token", model.getToken());
                SPStaticUtils.put("audio_token_expires", model.getExpires());
                callback.onSuccess();
            }
        });
    }

    /**
     * 标记录音已上传
     */
    public static void setAudioUploaded(CallAudioItem callAudio) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        CallAudioItem item = realm.where(CallAudioItem.class).equalTo("callId", callAudio.getCallId()).findFirst();
        if (item != null) {
            item.setUploaded(1);
        }
        realm.commitTransaction();
        realm.close();
    }
}
