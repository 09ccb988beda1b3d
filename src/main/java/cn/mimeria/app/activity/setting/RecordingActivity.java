/*
 * Lists call recordings stored in Realm, plays one when tapped, and uploads the ones not yet
 * uploaded to Qiniu storage. onRefresh loads all CallAudioItem rows newest first into the adapter
 * and shows the action text when any row has uploaded equal to 0. Tapping that action first makes
 * sure the stored upload token is still valid, fetching a new one if it is not. uploadAudio then
 * puts each pending file. mMapAudio links each upload key to its adapter position, because the
 * progress and completion callbacks receive only the key and need it to find the row to update.
 */
package cn.mimeria.app.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.RecordingAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.helper.CallHelper;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.interfaces.IQiNiuTokenCallback;
import cn.mimeria.app.models.CallAudioItem;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.FileUtils;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.SPStaticUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecordingActivity extends RecyclerViewActivity {
    private final String TAG = getClass().getSimpleName();

    private UploadManager mUploadManager;

    /**
     * Maps each upload key to its adapter position. uploadAudio fills it, and the upload callbacks
     * read it.
     */
    private Map<String, Integer> mMapAudio = new HashMap<>();

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, RecordingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);

        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();

        setTitle(getString(R.string.mine_recording));
        mTvAction.setText(getString(R.string.action_upload));

        mUploadManager = new UploadManager(Constants.QINIU_CONFIG);

        // The adapter starts with no data, and rows arrive in onRefresh.
        mAdapter = new RecordingAdapter(null);

        mIsLoadMore = false;
    }

    @Override
    protected void initData() {
        super.initData();

        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    @Override
    protected void itemClick(BaseQuickAdapter adapter, View view, int position) {
        CallAudioItem callAudio = (CallAudioItem) adapter.getItem(position);
        if (null == callAudio) return;
        Log.i(TAG, "play audio : " + callAudio.getFile());

        // Tapping a row whose file no longer exists does nothing.
        File file = new File(callAudio.getFile());
        if (!file.exists()) return;

        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "audio/*");
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<CallAudioItem> results = realm.where(CallAudioItem.class)
                .findAll()
                .sort("date", Sort.DESCENDING);

        if (results.isLoaded()) {
            mAdapter.removeAllFooterView();
            setRefreshing(false);

            // copyFromRealm returns detached objects, which stay usable after realm.close() below.
            List<CallAudioItem> data = realm.copyFromRealm(results);
            if (null != data && data.size() > 0) {

                // Counts the rows whose uploaded flag is 0. The action is shown only when this
                // count is above zero.
                long notUploadedCount = results.where()
                        .equalTo("uploaded", 0)
                        .count();
                if (notUploadedCount > 0) {
                    mTvAction.setVisibility(View.VISIBLE);
                }

                mAdapter.setNewData(data);
            } else {
                mAdapter.setNewData(null);
                showEmpty("");
            }
        }
        realm.close();
    }

    @Override
    protected void actionTextClick() {
        // A missing expiry reads as 0, so the first upload always fetches a token. After that, a
        // new token is fetched whenever the current timestamp passes the stored expiry.
        long qiNiuTokenExpires = SPStaticUtils.getLong("audio_token_expires", 0);
        if (DateUtils.currentTimestamp() > qiNiuTokenExpires) {
            CallHelper.getQiNiuToken(RecordingActivity.this, new IQiNiuTokenCallback() {
                @Override
                public void onSuccess() {
                    uploadAudio();
                }
            });
        } else {
            uploadAudio();
        }
    }

    private void uploadAudio() {
        List<CallAudioItem> data = mAdapter.getData();

        // Items already marked with uploaded 1 are skipped.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            CallAudioItem callAudio = data.get(i);
            if (callAudio.getUploaded() == 1) {
                continue;
            }

            File file = new File(callAudio.getFile());

            String fileExt = FileUtils.getFileExtName(file, true);

            // The raw key joins number, date and extension. For example, number 100 and date 5
            // give "100_5" followed by the extension. getQiNiuFileKey then turns this into the key
            // used for storage.
            String key = callAudio.getNumber()
                    + "_" + callAudio.getDate()
                    + fileExt;
            key = FuncHelper.getQiNiuFileKey(this, key, true);

            String token = SPStaticUtils.getString("audio_token");
            mMapAudio.put(key, i);

            mUploadManager.put(file, key, token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            Log.i(TAG, key + ",\r\n " + info + ",\r\n " + res);

                            // On success the row is marked uploaded both through CallHelper and on
                            // the in-memory item. Only that row is then redrawn, with the item
                            // passed as payload.
                            if (info.isOK()) {
                                Log.i(TAG, "upload success");
                                CallHelper.setAudioUploaded(callAudio);
                                callAudio.setUploaded(1);
                                mAdapter.notifyItemChanged(mMapAudio.get(key), callAudio);
                            } else {
                                Log.i(TAG, "upload fail");
                            }
                        }
                    },
                    new UploadOptions(null, null, false,
                            new UpProgressHandler() {
                                @Override
                                public void progress(String key, double percent) {
                                    Log.i(TAG, "qiniu " + key + ": " + percent);
                                    refreshUpProgress(key, percent);
                                }
                            }, null));
        }
    }

    /**
     * The percent arrives as a fraction and is multiplied by 100 for the bar. For example, 0.42 is
     * set as 42.
     */
    private void refreshUpProgress(String key, double percent) {
        int position = mMapAudio.get(key);
        ProgressBar pb = (ProgressBar) mAdapter.getViewByPosition(position, R.id.pb_upload);
        // the item may be scrolled off screen and have no bound view
        if (pb == null) return;
        pb.setVisibility(View.VISIBLE);
        pb.setProgress((int) (percent * 100));
    }
}
