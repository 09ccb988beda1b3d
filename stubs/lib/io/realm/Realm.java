// Stand-in for Realm (io.realm:realm-android-library needs Android's native library, which a desktop JVM lacks):
// one in-memory store for the process, shared by every instance, with the calls the app makes.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<Class<?>, List<RealmObject>> STORE = new LinkedHashMap<>();

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    static List<RealmObject> table(Class<?> clazz) {
        synchronized (STORE) {
            List<RealmObject> table = STORE.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                STORE.put(clazz, table);
            }
            return table;
        }
    }

    static List<RealmObject> snapshot(Class<?> clazz) {
        synchronized (STORE) {
            return new ArrayList<>(table(clazz));
        }
    }

    static void remove(RealmObject object) {
        synchronized (STORE) {
            List<RealmObject> table = table(object.getClass());
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    return;
                }
            }
        }
    }

    public void deleteAll() {
        synchronized (STORE) {
            STORE.clear();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void close() {
    }

    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            onError.onError(e);
            return;
        }
        onSuccess.onSuccess();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            return copyToRealm(clazz.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (STORE) {
            table(object.getClass()).add(object);
        }
        return object;
    }

    /** Replaces the stored object whose "id" equals the given one's, or adds it. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (STORE) {
            Object id = RealmQuery.value(object, "id");
            List<RealmObject> table = table(object.getClass());
            for (int i = 0; i < table.size(); i++) {
                if (id != null && id.equals(RealmQuery.value(table.get(i), "id"))) {
                    table.set(i, object);
                    return object;
                }
            }
            table.add(object);
        }
        return object;
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        try {
            E copy = (E) object.getClass().newInstance();
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
