// Stand-in for the proxy interface that Realm's annotation processor generates for CallAudioItem.
package io.realm;

public interface CallAudioItemRealmProxyInterface {
    String realmGet$callId();
    long realmGet$date();
    String realmGet$file();
    String realmGet$number();
    String realmGet$type();
    int realmGet$uploaded();
    void realmSet$callId(String callId);
    void realmSet$date(long date);
    void realmSet$file(String file);
    void realmSet$number(String number);
    void realmSet$type(String type);
    void realmSet$uploaded(int uploaded);
}
