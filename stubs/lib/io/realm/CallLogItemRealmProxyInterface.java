// Stand-in for the proxy interface that Realm's annotation processor generates for CallLogItem.
package io.realm;

public interface CallLogItemRealmProxyInterface {
    String realmGet$countryIso();
    long realmGet$date();
    String realmGet$duration();
    String realmGet$formatNumber();
    String realmGet$geocodedLocation();
    int realmGet$hasUpload();
    int realmGet$id();
    String realmGet$name();
    String realmGet$number();
    String realmGet$phoneAccountId();
    String realmGet$type();
    String realmGet$voicemailUri();
    void realmSet$countryIso(String countryIso);
    void realmSet$date(long date);
    void realmSet$duration(String duration);
    void realmSet$formatNumber(String formatNumber);
    void realmSet$geocodedLocation(String geocodedLocation);
    void realmSet$hasUpload(int hasUpload);
    void realmSet$id(int id);
    void realmSet$name(String name);
    void realmSet$number(String number);
    void realmSet$phoneAccountId(String phoneAccountId);
    void realmSet$type(String type);
    void realmSet$voicemailUri(String voicemailUri);
}
