/*
 * Static helpers that apply a Transformer to items: sorting by a derived key, mapping, and copying
 * between arrays, collections and new ArrayLists. Sorting and copying leave the input untouched.
 */
package functional.collections.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * List helpers over Transformer. Every result is a new mutable list; sorts are stable.
 */
public final class CollectionFunctions {

    private CollectionFunctions() {
    }

    /** Sorted by the Comparable key each item maps to, smallest first; null keys come first. */
    public static <T> ArrayList<T> sortBy(Collection<T> items, Transformer key) {
        return sorted(items, key, 1);
    }

    /** Sorted by key, largest first; items with equal keys keep their order. */
    public static <T> ArrayList<T> sortByDescending(Collection<T> items, Transformer key) {
        return sorted(items, key, -1);
    }

    private static <T> ArrayList<T> sorted(Collection<T> items, final Transformer key, final int sign) {
        ArrayList<T> sorted = new ArrayList<>(items);
        // sign multiplies every comparison, so descending order reverses the key order without
        // reversing ties.
        Collections.sort(sorted, new Comparator<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(T a, T b) {
                // Keys must be mutually Comparable; mismatched key types throw ClassCastException
                // during the sort.
                Comparable<Object> ka = (Comparable<Object>) key.transform(a);
                Object kb = key.transform(b);
                if (ka == null || kb == null) {
                    // Before the sign is applied, null ranks below any key, so nulls come first
                    // ascending and last descending; null against 3 gives -1 ascending.
                    return sign * (ka == null ? (kb == null ? 0 : -1) : 1);
                }
                return sign * ka.compareTo(kb);
            }
        });
        return sorted;
    }

    /** Each item's image under the transformer, in order. */
    @SuppressWarnings("unchecked")
    public static <R> ArrayList<R> map(Collection<?> items, Transformer f) {
        ArrayList<R> out = new ArrayList<>(items.size());
        for (Object item : items) {
            // The cast is unchecked, so a wrong R fails only where the caller reads the element.
            out.add((R) f.transform(item));
        }
        return out;
    }

    public static <T> ArrayList<T> toList(T[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> ArrayList<T> copyToList(Collection<T> items) {
        return new ArrayList<>(items);
    }

    /** A new array of the given component type holding the items. */
    public static Object toArray(Collection<?> items, Class<?> type) {
        // type must be a reference type, because a primitive class gives an array that the
        // Object[] cast rejects with ClassCastException.
        Object[] array = (Object[]) java.lang.reflect.Array.newInstance(type, items.size());
        return items.toArray(array);
    }
}
