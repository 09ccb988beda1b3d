// Stand-in for Realm's RealmQuery: conditions on the models' fields, read by name, joined left to right.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean test(Object value);
    }

    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();
    private final List<Boolean> joinedByOr = new ArrayList<>();
    private boolean nextOr;

    private final List<E> source;

    RealmQuery(Class<E> clazz) {
        this(clazz, null);
    }

    // a query over earlier results (RealmResults.where()) rather than the whole store
    RealmQuery(Class<E> clazz, List<E> source) {
        this.clazz = clazz;
        this.source = source;
    }

    static Object value(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "'");
    }

    private RealmQuery<E> add(String field, Condition condition) {
        fields.add(field);
        conditions.add(condition);
        joinedByOr.add(nextOr);
        nextOr = false;
        return this;
    }

    private static long number(Object value) {
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).longValue();
    }

    public RealmQuery<E> or() {
        nextOr = true;
        return this;
    }

    public RealmQuery<E> equalTo(String field, final String value) {
        return add(field, v -> value == null ? v == null : value.equals(v));
    }

    public RealmQuery<E> equalTo(String field, final Integer value) {
        return add(field, v -> v != null && number(v) == value);
    }

    public RealmQuery<E> equalTo(String field, final Long value) {
        return add(field, v -> v != null && number(v) == value);
    }

    public RealmQuery<E> lessThan(String field, final long value) {
        return add(field, v -> v != null && number(v) < value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, final long value) {
        return add(field, v -> v != null && number(v) >= value);
    }

    public RealmQuery<E> contains(String field, final String value) {
        return add(field, v -> v != null && ((String) v).contains(value));
    }

    private boolean matches(Object object) {
        boolean result = true;
        for (int i = 0; i < conditions.size(); i++) {
            boolean test = conditions.get(i).test(value(object, fields.get(i)));
            result = joinedByOr.get(i) ? result || test : i == 0 ? test : result && test;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> result = new ArrayList<>();
        for (RealmObject object : source != null ? source : Realm.snapshot(clazz)) {
            if (matches(object)) result.add((E) object);
        }
        return new RealmResults<>(result);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }
}
