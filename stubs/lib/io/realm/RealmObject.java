// Stand-in for Realm's RealmObject, over the in-memory Realm.
package io.realm;

public abstract class RealmObject {
    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
