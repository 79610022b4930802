/*
 * An ArrayList of comparable items. Its helpers build new filtered lists rather than changing this
 * one, and it can look up an index by equality or by a matcher the caller supplies.
 */
package io.aida.plato.components.lists;

import java.util.ArrayList;
import java.util.Collection;

import io.aida.plato.model.Filterable;
import io.aida.plato.util.match.ItemMatcher;

/** A list of comparable items, with filtering and lookups. */
public class ItemList<T extends Comparable<T>> extends ArrayList<T> {

    public ItemList() {
    }

    public ItemList(Collection<? extends T> items) {
        super(items);
    }

    /**
     * Shallow copy: a new list over the same item objects.
     */
    public ItemList<T> copy() {
        return new ItemList<>(this);
    }

    /** The items matching the filter text; items that can't be filtered always match. */
    public ItemList<T> filterBy(String filter) {
        ItemList<T> matching = new ItemList<>();
        for (T item : this) {
            if (!(item instanceof Filterable) || ((Filterable) item).matches(filter)) matching.add(item);
        }
        return matching;
    }

    /** The items that sort after the given one. */
    public ItemList<T> itemsAfter(T last) {
        ItemList<T> after = new ItemList<>();
        for (T item : this) {
            // The comparison is strict, so an item equal to last is left out. The result keeps
            // this list's order.
            if (item.compareTo(last) > 0) after.add(item);
        }
        return after;
    }

    public int indexOfItem(T item) {
        return indexOf(item);
    }

    /**
     * Returns the first index where the matcher accepts the pair (stored item, item), or -1 when
     * no pair matches.
     */
    public int indexOfMatch(T item, ItemMatcher<T> matcher) {
        for (int i = 0; i < size(); i++) {
            if (matcher.matches(get(i), item)) return i;
        }
        return -1;
    }
}
