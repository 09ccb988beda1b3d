// Stand-in for the proxy interface that Realm's annotation processor generates for CallGroupItem.
package io.realm;

public interface CallGroupItemRealmProxyInterface {
    String realmGet$company();
    int realmGet$count();
    long realmGet$date();
    String realmGet$duration();
    String realmGet$geocodedLocation();
    String realmGet$last_log();
    int realmGet$level();
    String realmGet$name();
    String realmGet$number();
    String realmGet$remark();
    int realmGet$status();
    String realmGet$type();
    void realmSet$company(String company);
    void realmSet$count(int count);
    void realmSet$date(long date);
    void realmSet$duration(String duration);
    void realmSet$geocodedLocation(String geocodedLocation);
    void realmSet$last_log(String last_log);
    void realmSet$level(int level);
    void realmSet$name(String name);
    void realmSet$number(String number);
    void realmSet$remark(String remark);
    void realmSet$status(int status);
    void realmSet$type(String type);
}
