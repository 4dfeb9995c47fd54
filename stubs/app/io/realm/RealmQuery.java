// Stand-in for Realm's RealmQuery over the in-process store: field equality filters, sorting, first match.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        rows.removeIf(row -> !Objects.equals(read(row, fieldName), value));
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<E> findAllSorted(String fieldName, Sort sort) {
        // This is a snapshot list; Realm returns auto-updating RealmResults.
        List<E> sorted = new ArrayList<>(rows);
        Comparator<E> order = Comparator.comparing(row -> (Comparable) read(row, fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        sorted.sort(sort == Sort.DESCENDING ? order.reversed() : order);
        return sorted;
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Object read(Object row, String fieldName) {
        try {
            // Only fields declared on the row's own class are read; Realm's dotted link paths fail
            // here.
            Field field = row.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName, e);
        }
    }
}
