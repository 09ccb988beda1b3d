package cn.mimeria.app.models;

import io.realm.CallLogItemRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * One call-log entry stored in Realm. Every field has a realmGet$/realmSet$ pair, and every public
 * accessor goes through it, so a managed proxy subclass can supply the stored values.
 */
public class CallLogItem extends RealmObject implements CallLogItemRealmProxyInterface {

    // 联系人id
    private int id;

    // 联系人电话号码
    private String number;

    // 格式化后的号码
    private String formatNumber;

    // 联系人名称
    private String name;

    // 联系人的通话时间
    private long date;
    // 联系人的通话时长
    private String duration;

    // 联系人的通话类型
    private String type;

    // 语音留言 URI
    private String voicemailUri;

    // 基于通话记录的地理编码位置数据库查找得到的位置 default: null
    private String geocodedLocation;

    // 联系人的国家/地区ISO
    private String countryIso;

    // 与通话电话账号相关的唯一URI
    private String phoneAccountId;

    // 是否已上传
    private int hasUpload;

    /**
     * Realm creates proxy subclasses through this constructor, and only then is the object context
     * injected. A plain new instance skips this and stays unmanaged.
     */
    public CallLogItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getNumber() {
        return realmGet$number();
    }

    public void setNumber(String number) {
        realmSet$number(number);
    }

    public String getFormatNumber() {
        return realmGet$formatNumber();
    }

    public void setFormatNumber(String formatNumber) {
        realmSet$formatNumber(formatNumber);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public long getDate() {
        return realmGet$date();
    }

    public void setDate(long date) {
        realmSet$date(date);
    }

    /**
     * Duration and type are both kept as Strings. Parse them before doing arithmetic or numeric
     * comparison.
     */
    public String getDuration() {
        return realmGet$duration();
    }

    public void setDuration(String duration) {
        realmSet$duration(duration);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getVoicemailUri() {
        return realmGet$voicemailUri();
    }

    public void setVoicemailUri(String voicemailUri) {
        realmSet$voicemailUri(voicemailUri);
    }

    public String getGeocodedLocation() {
        return realmGet$geocodedLocation();
    }

    public void setGeocodedLocation(String geocodedLocation) {
        realmSet$geocodedLocation(geocodedLocation);
    }

    public String getCountryIso() {
        return realmGet$countryIso();
    }

    public void setCountryIso(String countryIso) {
        realmSet$countryIso(countryIso);
    }

    public String getPhoneAccountId() {
        return realmGet$phoneAccountId();
    }

    public void setPhoneAccountId(String phoneAccountId) {
        realmSet$phoneAccountId(phoneAccountId);
    }

    /**
     * An int, so an item never marked reads 0.
     */
    public int getHasUpload() {
        return realmGet$hasUpload();
    }

    public void setHasUpload(int hasUpload) {
        realmSet$hasUpload(hasUpload);
    }

    /**
     * Reads through realmGet$ so that a managed proxy prints its stored values. Leaves out
     * formatNumber, date, type, voicemailUri and countryIso.
     */
    @Override
    public String toString() {
        return "CallLogItem{" +
                "id=" + realmGet$id() +
                ", number='" + realmGet$number() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", duration='" + realmGet$duration() + '\'' +
                ", geocodedLocation='" + realmGet$geocodedLocation() + '\'' +
                ", phoneAccountId='" + realmGet$phoneAccountId() + '\'' +
                ", hasUpload=" + realmGet$hasUpload() +
                '}';
    }

    @Override
    public String realmGet$countryIso() {
        return countryIso;
    }

    @Override
    public long realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$duration() {
        return duration;
    }

    @Override
    public String realmGet$formatNumber() {
        return formatNumber;
    }

    @Override
    public String realmGet$geocodedLocation() {
        return geocodedLocation;
    }

    @Override
    public int realmGet$hasUpload() {
        return hasUpload;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$number() {
        return number;
    }

    @Override
    public String realmGet$phoneAccountId() {
        return phoneAccountId;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$voicemailUri() {
        return voicemailUri;
    }

    @Override
    public void realmSet$countryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    @Override
    public void realmSet$date(long date) {
        this.date = date;
    }

    @Override
    public void realmSet$duration(String duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$formatNumber(String formatNumber) {
        this.formatNumber = formatNumber;
    }

    @Override
    public void realmSet$geocodedLocation(String geocodedLocation) {
        this.geocodedLocation = geocodedLocation;
    }

    @Override
    public void realmSet$hasUpload(int hasUpload) {
        this.hasUpload = hasUpload;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$number(String number) {
        this.number = number;
    }

    @Override
    public void realmSet$phoneAccountId(String phoneAccountId) {
        this.phoneAccountId = phoneAccountId;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$voicemailUri(String voicemailUri) {
        this.voicemailUri = voicemailUri;
    }
}
