/*
 * List helpers over any Iterable; each returns a new ArrayList in the source's iteration order.
 */
package io.aida.plato.util.functional;

import java.util.ArrayList;
import java.util.List;

public final class Functional {
    private Functional() {
    }

    public static <I, O> List<O> map(Iterable<I> items, Mapper<I, O> mapper) {
        List<O> result = new ArrayList<>();
        // Unlike select, nulls reach the mapper and null results are kept, so the output always
        // has as many items as the input.
        for (I item : items) {
            result.add(mapper.map(item));
        }
        return result;
    }

    /** Nulls never reach the predicate and are dropped. */
    public static <T> List<T> select(Iterable<T> items, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (item != null && predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
