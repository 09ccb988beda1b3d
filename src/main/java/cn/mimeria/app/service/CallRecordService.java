package cn.mimeria.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.mimeria.app.R;
import cn.mimeria.app.event.CallEndedEvent;
import cn.mimeria.app.event.CallLogEvent;
import cn.mimeria.app.event.EventBusHelper;
import cn.mimeria.app.receiver.CallEndedReceiver;
import cn.mimeria.app.helper.CallHelper;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.CallAudioItem;
import cn.mimeria.app.resolver.CallLogHelper;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.FileUtils;
import cn.mimeria.app.utils.SPStaticUtils;

import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import io.realm.Realm;

/**
 * 本机通话监听：接通后录音（公司开启录音时），挂断后读取系统通话记录存入本地，并通知界面；开启自动上传时上传录音
 */
public class CallRecordService extends Service {
    private TelephonyManager mTelephonyManager;
    private boolean mOffHook;
    private MediaRecorder mRecorder;

    private final PhoneStateListener mListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                mOffHook = true;
                if (SPStaticUtils.getInt("is_record") == 1) {
                    startRecording();
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE && mOffHook) {
                mOffHook = false;
                stopRecording();
                onCallEnded();
            }
        }
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            EventBusHelper.getInstance().postMsg(new CallLogEvent(1));
            if (SPStaticUtils.getInt("record_auto_upload") == 1) {
                if (DateUtils.currentTimestamp() > SPStaticUtils.getLong("audio_token_expires", 0)) {
                    CallHelper.getQiNiuToken(CallRecordService.this, CallRecordService.this::uploadRecordings);
                } else {
                    uploadRecordings();
                }
            }
        }
    };

    /**
     * 自动上传未上传的录音
     */
    private void uploadRecordings() {
        Realm realm = Realm.getDefaultInstance();
        List<CallAudioItem> audios = realm.copyFromRealm(realm.where(CallAudioItem.class).equalTo("uploaded", 0).findAll());
        realm.close();
        UploadManager uploadManager = new UploadManager(Constants.QINIU_CONFIG);
        for (CallAudioItem audio : audios) {
            File file = new File(audio.getFile());
            String key = FuncHelper.getQiNiuFileKey(this, audio.getNumber() + "_" + audio.getDate() + FileUtils.getFileExtName(file, true), true);
            uploadManager.put(file, key, SPStaticUtils.getString("audio_token"), (k, info, res) -> {
                if (info.isOK()) {
                    CallHelper.setAudioUploaded(audio);
                }
            }, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 通话录音：号码_时间戳.aac，目录记在 audio_path，读取通话记录时与通话关联
     */
    private void startRecording() {
        File dir = getExternalFilesDir("record");
        File file = new File(dir, CallHelper.lastCallNumber() + "_" + System.currentTimeMillis() / 1000 + ".aac");
        try {
            dir.mkdirs();
            file.createNewFile();
            String source = SPStaticUtils.getString("audio_source", getString(R.string.audio_source_default));
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(source.equals(getResources().getStringArray(R.array.audio_source)[1])
                    ? MediaRecorder.AudioSource.VOICE_CALL : MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(file.getPath());
            mRecorder.prepare();
            mRecorder.start();
            SPStaticUtils.put("audio_path", dir.getPath());
        } catch (IOException | RuntimeException e) {
            if (mRecorder != null) mRecorder.release();
            mRecorder = null;
        }
    }

    private void stopRecording() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // 录音过短时无数据
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void onCallEnded() {
        EventBusHelper.getInstance().postMsg(new CallEndedEvent());
        sendBroadcast(new Intent(CallEndedReceiver.CALL_ENDED_BROADCAST).setPackage(getPackageName()));
        new CallLogHelper(this, mHandler).readData();
    }

    @Override
    public void onDestroy() {
        mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
