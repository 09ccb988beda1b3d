// Stand-in for Realm's RealmObjectProxy: the in-memory Realm makes no proxies, so nothing implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
