package cn.mimeria.app.models;

import io.realm.CallGroupItemRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.util.List;

/**
 * 拨打记录分组
 */
public class CallGroupItem extends RealmObject implements Serializable, CallGroupItemRealmProxyInterface {
    /**
     * Fields up to count belong to the grouped call record. The fields from id onward hold clue
     * data kept alongside it.
     */
    private String number;
    private String organize_name;

    private long date;            // 时间戳
    private String duration;      // 拨打时长
    private String type;          // 拨打类型

    private String geocodedLocation;  // 归属地省份
    private String name;
    private String company;       // 拨打客户的企业

    private int status;           // 线索status
    private int level;            // 跟进level
    private String remark;
    private String last_log;      // 线索跟进最后一条跟进

    private int count;            // 呼叫次数

    // 线索数据
    private int id;
    private long followtime;      // 跟进时间
    private long next_followtime; // 下次跟进时间
    private String creator;       // 创建人
    private long addtime;         // 创建时间

    // 线索标签集合
    private List<ClientCateSelModel> category;

    //联系人信息
    private List<ClientContactModel> contacts;

    // 名片相关
    private String card_key;      // 名片Key
    private String card_url;      // 名片URL

    //公海相关
    private long recover_time;    // 流转给公海时间
    private String recover_name;  // 拨打记录最新的操作人

    private int call_count;       // 拨打数
    private int receive_count;    // 接听数
    private int follow_count;     // 跟进数

    private int staff_id;         // 员工id

    /**
     * Realm creates proxy subclasses through this constructor, and only then is the object context
     * injected. A plain new instance skips this and stays unmanaged.
     */
    public CallGroupItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * organize_name has no realmGet$/realmSet$ pair, so this getter and setter use only the field.
     */
    public String getOrganize_name() {
        return organize_name;
    }

    public void setOrganize_name(String organize_name) {
        this.organize_name = organize_name;
    }

    /**
     * From here through count, accessors delegate to realmGet$/realmSet$, which a Realm proxy
     * subclass can override to reach the stored row.
     */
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

    /**
     * Duration is a String, not a number. Parse it before summing or comparing.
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

    public String getGeocodedLocation() {
        return realmGet$geocodedLocation();
    }

    public void setGeocodedLocation(String geocodedLocation) {
        realmSet$geocodedLocation(geocodedLocation);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getCompany() {
        return realmGet$company();
    }

    public void setCompany(String company) {
        realmSet$company(company);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    public int getLevel() {
        return realmGet$level();
    }

    public void setLevel(int level) {
        realmSet$level(level);
    }

    public String getRemark() {
        return realmGet$remark();
    }

    public void setRemark(String remark) {
        realmSet$remark(remark);
    }

    public String getLast_log() {
        return realmGet$last_log();
    }

    public void setLast_log(String last_log) {
        realmSet$last_log(last_log);
    }

    public int getCount() {
        return realmGet$count();
    }

    public void setCount(int count) {
        realmSet$count(count);
    }

    /**
     * From id down, fields are read and written directly. None of them has a realmGet$/realmSet$
     * counterpart in this class.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getFollowtime() {
        return followtime;
    }

    public void setFollowtime(long followtime) {
        this.followtime = followtime;
    }

    public long getNext_followtime() {
        return next_followtime;
    }

    public void setNext_followtime(long next_followtime) {
        this.next_followtime = next_followtime;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    /**
     * Returns the list itself, not a copy. Changes the caller makes show up in this object.
     */
    public List<ClientCateSelModel> getCategory() {
        return category;
    }

    public void setCategory(List<ClientCateSelModel> category) {
        this.category = category;
    }

    /**
     * As with getCategory, the caller shares this list.
     */
    public List<ClientContactModel> getContacts() {
        return contacts;
    }

    public void setContacts(List<ClientContactModel> contacts) {
        this.contacts = contacts;
    }

    public String getCard_key() {
        return card_key;
    }

    public void setCard_key(String card_key) {
        this.card_key = card_key;
    }

    public String getCard_url() {
        return card_url;
    }

    public void setCard_url(String card_url) {
        this.card_url = card_url;
    }

    public long getRecover_time() {
        return recover_time;
    }

    public void setRecover_time(long recover_time) {
        this.recover_time = recover_time;
    }

    public String getRecover_name() {
        return recover_name;
    }

    public void setRecover_name(String recover_name) {
        this.recover_name = recover_name;
    }

    /**
     * The three counters are plain ints and read 0 until set.
     */
    public int getCall_count() {
        return call_count;
    }

    public void setCall_count(int call_count) {
        this.call_count = call_count;
    }

    public int getReceive_count() {
        return receive_count;
    }

    public void setReceive_count(int receive_count) {
        this.receive_count = receive_count;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public int getStaff_id() {
        return staff_id;
    }

    public void setStaff_id(int staff_id) {
        this.staff_id = staff_id;
    }

    /**
     * The realmGet$/realmSet$ methods below cover only the twelve fields routed through them
     * above.
     */
    @Override
    public String realmGet$company() {
        return company;
    }

    @Override
    public int realmGet$count() {
        return count;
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
    public String realmGet$geocodedLocation() {
        return geocodedLocation;
    }

    @Override
    public String realmGet$last_log() {
        return last_log;
    }

    @Override
    public int realmGet$level() {
        return level;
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
    public String realmGet$remark() {
        return remark;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$company(String company) {
        this.company = company;
    }

    @Override
    public void realmSet$count(int count) {
        this.count = count;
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
    public void realmSet$geocodedLocation(String geocodedLocation) {
        this.geocodedLocation = geocodedLocation;
    }

    @Override
    public void realmSet$last_log(String last_log) {
        this.last_log = last_log;
    }

    @Override
    public void realmSet$level(int level) {
        this.level = level;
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
    public void realmSet$remark(String remark) {
        this.remark = remark;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
