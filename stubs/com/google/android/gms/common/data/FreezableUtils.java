// Stand-in for Google Play services' com.google.android.gms.common.data.FreezableUtils.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
    public static <T, E extends Freezable<T>> ArrayList<T> freezeIterable(Iterable<E> iterable) {
        ArrayList<T> list = new ArrayList<>();
        for (E item : iterable) {
            list.add(item.freeze());
        }
        return list;
    }
}
