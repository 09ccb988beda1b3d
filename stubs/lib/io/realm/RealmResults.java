// Stand-in for Realm's RealmResults: a snapshot of the matching objects of the in-memory Realm.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(null, objects);
    }

    public boolean isLoaded() {
        return true;
    }

    public E first() {
        if (objects.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return objects.get(0);
    }

    public boolean deleteAllFromRealm() {
        for (E object : objects) {
            object.deleteFromRealm();
        }
        return !objects.isEmpty();
    }

    public RealmResults<E> sort(String field, Sort order) {
        return sort(new String[]{field}, new Sort[]{order});
    }

    public RealmResults<E> sort(String field1, Sort order1, String field2, Sort order2) {
        return sort(new String[]{field1, field2}, new Sort[]{order1, order2});
    }

    @SuppressWarnings("unchecked")
    private RealmResults<E> sort(final String[] fields, final Sort[] orders) {
        List<E> sorted = new ArrayList<>(objects);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                for (int i = 0; i < fields.length; i++) {
                    Comparable<Object> x = (Comparable<Object>) RealmQuery.value(a, fields[i]);
                    Comparable<Object> y = (Comparable<Object>) RealmQuery.value(b, fields[i]);
                    int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                    if (c != 0) return orders[i] == Sort.ASCENDING ? c : -c;
                }
                return 0;
            }
        });
        return new RealmResults<>(sorted);
    }
}
