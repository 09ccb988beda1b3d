package cn.mimeria.app.models;

import io.realm.CallAudioItemRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * One call recording stored in Realm. Accessors go through the realmGet$/realmSet$ methods so that
 * a managed proxy subclass can override them. Reading the fields directly would skip the stored
 * values.
 */
public class CallAudioItem extends RealmObject implements CallAudioItemRealmProxyInterface {

    private String callId;

    private String number;
    private long date;
    private String file;
    private String type; // 录音类型

    /**
     * A plain int, so it reads 0 until set.
     */
    private int uploaded ;

    /**
     * Realm creates proxy subclasses through this constructor, and only then is the object context
     * injected. A plain new instance skips this and stays unmanaged.
     */
    public CallAudioItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getCallId() {
        return realmGet$callId();
    }

    public void setCallId(String callId) {
        realmSet$callId(callId);
    }

    public String getNumber() {
        return realmGet$number();
    }

    public void setNumber(String number) {
        realmSet$number(number);
    }

    public long getDate() {
        return realmGet$date();
    }

    public void setDate(long date) {
        realmSet$date(date);
    }

    public String getFile() {
        return realmGet$file();
    }

    public void setFile(String file) {
        realmSet$file(file);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public int getUploaded() {
        return realmGet$uploaded();
    }

    public void setUploaded(int uploaded) {
        realmSet$uploaded(uploaded);
    }

    @Override
    public String realmGet$callId() {
        return callId;
    }

    @Override
    public long realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$file() {
        return file;
    }

    @Override
    public String realmGet$number() {
        return number;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public int realmGet$uploaded() {
        return uploaded;
    }

    @Override
    public void realmSet$callId(String callId) {
        this.callId = callId;
    }

    @Override
    public void realmSet$date(long date) {
        this.date = date;
    }

    @Override
    public void realmSet$file(String file) {
        this.file = file;
    }

    @Override
    public void realmSet$number(String number) {
        this.number = number;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$uploaded(int uploaded) {
        this.uploaded = uploaded;
    }
}
