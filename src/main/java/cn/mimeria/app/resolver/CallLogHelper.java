package cn.mimeria.app.resolver;

import android.content.Context;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.mimeria.app.helper.CallHelper;
import cn.mimeria.app.models.CallAudioItem;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CallLogItem;
import cn.mimeria.app.models.ContactItem;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.SPStaticUtils;

import com.blankj.utilcode.util.GsonUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public final class CallLogHelper extends ResolverHelperImpl<List<CallLogItem>> {

    private final static String TAG = "CallLogHelper";
    private int mLatestId;
    private long mInitTimestamp;
    private final String PHONE_ACCOUNT_ADDRESS = "phone_account_address";

    public CallLogHelper(Context context, Handler handler) {
        super(context, handler);
        mData = new ArrayList<>();
    }

    @Override
    protected void initParams() {
        // The "limit" query parameter asks the call log provider for at most 3 rows per query.
        contentUri = CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter("limit", "3").build();
        mColumns = new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.CACHED_NORMALIZED_NUMBER,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION,
                CallLog.Calls.TYPE,
                CallLog.Calls.VOICEMAIL_URI,
                CallLog.Calls.GEOCODED_LOCATION,
                CallLog.Calls.COUNTRY_ISO,
                CallLog.Calls.PHONE_ACCOUNT_ID
        };
        // Only rows newer than the highest id already stored, and dated after the saved init
        // timestamp, are read. With an empty store, mLatestId stays 0, so every id qualifies.
        mCondition = "_id > ? AND date > ?";
        getLatestId();
        mInitTimestamp = SPStaticUtils.getLong("init_timestamp", 0);
        mArgs = new String[]{String.valueOf(mLatestId), String.valueOf(mInitTimestamp)};
        mSort = CallLog.Calls.DEFAULT_SORT_ORDER;
    }

    @Override
    protected void parseData() {
        // A null cursor from a failed query means no rows are parsed, and an empty list is
        // reported.
        while (mCursor != null && mCursor.moveToNext()) {
            try {
                int id = mCursor.getInt(mCursor.getColumnIndex(CallLog.Calls._ID));
                String number = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.NUMBER));
                String formatNumber = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.CACHED_NORMALIZED_NUMBER));
                String name = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                // DATE is milliseconds since the epoch. Its first 10 digits give whole seconds,
                // e.g. "1700000000123" becomes 1700000000. This seconds value is used for the
                // item, the group and the recording file name.
                String date = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.DATE)).substring(0, 10);
                String duration = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.DURATION));
                String type = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.TYPE));
                String voicemailUri = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.VOICEMAIL_URI));
                String geocodedLocation = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION));
                String countryIso = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.COUNTRY_ISO));
                String phoneAccountId = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID));
                //过滤不在呼叫集合中的外呼
                if ("2".equals(type)) {
                    if (!CallHelper.inCallNumSet(number)) {
                        continue;
                    }
                }
                CallLogItem item = new CallLogItem();
                item.setId(id);
                item.setNumber(number);
                item.setFormatNumber(formatNumber);
                item.setName(name);
                item.setDate(Long.valueOf(date));
                item.setDuration(duration);
                item.setType(type);
                item.setVoicemailUri(voicemailUri);
                item.setGeocodedLocation(geocodedLocation);
                item.setCountryIso(countryIso);
                item.setPhoneAccountId(phoneAccountId);
                item.setHasUpload(0);
                // The item goes into mData even when it is already stored. Only the Realm writes
                // below are skipped for known ids.
                mData.add(item);

                //存储到本地
                if (!findCallLogById(id)) {
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(item);

                    CallHelper.removeCallNumber(number);

                    String path = SPStaticUtils.getString("audio_path");
                    // A recording is expected to be named "<number>_<seconds>.aac". The saved
                    // seconds can differ from the log date, so date+0..+3 is tried first, then
                    // date-1..-3.
                    if (!TextUtils.isEmpty(path)) {
                        //存储录音文件
                        String aacName = number + "_";
                        File file = null;
                        for (int i = 0; i < 4; i++) {
                            file = new File(path, aacName + (Long.valueOf(date) + i) + ".aac");
                            if (file.exists()) {
                                break;
                            }
                        }
                        if (file == null || !file.exists()) {
                            for (int i = 1; i < 4; i++) {
                                file = new File(path, aacName + (Long.valueOf(date) - i) + ".aac");
                                if (file.exists()) {
                                    break;
                                }
                            }
                        }
                        if (file != null && file.exists()) {
                            CallAudioItem callAudioItem = new CallAudioItem();
                            callAudioItem.setCallId(String.valueOf(id));
                            callAudioItem.setNumber(number);
                            callAudioItem.setDate(Long.valueOf(date));
                            callAudioItem.setFile(file.getAbsoluteFile().toString());
                            callAudioItem.setType("sim");
                            callAudioItem.setUploaded(0);
                            Log.i(TAG, "add sim audio:" + GsonUtils.toJson(callAudioItem));
                            realm.copyToRealm(callAudioItem);
                        }
                        // audio_path is cleared whether or not a file matched, so it applies to
                        // one new call log only.
                        SPStaticUtils.remove("audio_path");
                    }

                    // There is one CallGroupItem per number. Count grows by one per new log, and
                    // the fields below always take the latest call's values.
                    CallGroupItem groupItem = realm.where(CallGroupItem.class).equalTo("number", number).findFirst();
                    if (groupItem != null) {
                        groupItem.setCount(groupItem.getCount() + 1);
                    } else {
                        groupItem = realm.createObject(CallGroupItem.class);
                        groupItem.setNumber(number);
                        groupItem.setName("");
                        groupItem.setCompany("");
                        groupItem.setStatus(0);
                        groupItem.setLevel(1);
                        groupItem.setRemark("");
                        groupItem.setLast_log("");
                        groupItem.setCount(1);
                    }
                    groupItem.setType(type);
                    groupItem.setGeocodedLocation(geocodedLocation);
                    groupItem.setDate(Long.valueOf(date));
                    groupItem.setDuration(duration);

                    // The call log, the recording entry and the group update are committed
                    // together in one transaction.
                    realm.commitTransaction();
                    realm.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets mLatestId to the largest stored CallLogItem id. It leaves the field unchanged when
     * nothing is stored.
     */
    private void getLatestId() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<CallLogItem> callLogItems = realm.where(CallLogItem.class).findAll();
        if (null != callLogItems && callLogItems.size() > 0) {
            CallLogItem item = callLogItems.sort("id", Sort.DESCENDING).first();
            if (item != null) {
                mLatestId = item.getId();
            }
        }
        realm.close();
    }

    /**
     * Looks the number up in mobile, mobile1 and mobile2. Returns the first match's name, or ""
     * when nothing matches.
     */
    private String findNameByMobile(String mobile) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<ContactItem> contactItems = realm.where(ContactItem.class)
                .equalTo("mobile", mobile)
                .or()
                .equalTo("mobile1", mobile)
                .or()
                .equalTo("mobile2", mobile)
                .findAll();

        if (null != contactItems && contactItems.size() > 0) {
            ContactItem item = contactItems.first();
            if (item != null) {
                String contactName = item.getContactName();
                realm.close();
                return contactName;
            }
        }
        realm.close();
        return "";
    }


    private boolean findCallLogById(int id) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<CallLogItem> callLogItems = realm.where(CallLogItem.class).equalTo("id", id).findAll();
        boolean found = null != callLogItems && callLogItems.size() > 0;
        realm.close();
        return found;
    }

    /**
     * Requires either phone-state permission and returns null without one. Otherwise it returns
     * getLine1Number for the slot, which is null if the reflective call fails.
     */
    public String getSimPhoneNumber(Context context, int slot) {
        if (!EasyPermissions.hasPermissions(context, "android.permission.READ_PHONE_STATE") && !EasyPermissions.hasPermissions(context, "android.permission.READ_PRIVILEGED_PHONE_STATE")) {
            Log.i(TAG, "READ_PHONE_STATE permission has NOT been granted to getSimPhoneNumber().");
            return null;
        } else {
            Log.i(TAG, "READ_PHONE_STATE permission has BEEN granted to getSimPhoneNumber().");
            Object phoneNumber = getSimByMethod(context, "getLine1Number", slot);
            return (String) phoneNumber;
        }
    }


    /**
     * Looks up a one-int-argument method by name on the runtime TelephonyManager class. Any lookup
     * or invoke failure is logged and yields null.
     */
    public Object getSimByMethod(Context context, String methodName, int slotID) {
        Object phoneNumber = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); //取得相关系统服务
        Class<?> telephonyClass;
        try {
            telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Method method = telephonyClass.getMethod(methodName, int.class);
            phoneNumber = method.invoke(telephonyManager, slotID);
            if (phoneNumber == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    /**
     * Returns the first subscription id for the slot through the reflective getSubId. It returns
     * -1 on a null result or any failure, including an empty array.
     */
    public static int getSubIdBySlotId(Context context, int slotId) {
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        Class<?> subscriptionManagerClass;
        try {
            subscriptionManagerClass = Class.forName(subscriptionManager.getClass().getName());
            Method method = subscriptionManagerClass.getMethod("getSubId", int.class);
            Object result = method.invoke(subscriptionManager, slotId);
            int[] subId;
            if (result != null) {
                subId = (int[]) result;
                Log.i(TAG, "slotId:" + slotId + ";" + subId[0]);
                return subId[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected int getMsgWhat() {
        return 100002;
    }
}
