/*
 * Base for JSON-backed lists: subclasses supply item to turn each array value into an element, and
 * toString writes the list back as a JSON array.
 */
package io.aida.plato.model;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;

/** A list of models read from a JSON array; toString() gives the JSON array text. */
public abstract class ModelList<T> extends ArrayList<T> {

    protected ModelList() {
    }

    protected ModelList(Collection<? extends T> items) {
        super(items);
    }

    protected ModelList(JSONArray array) {
        // The abstract item runs from this superclass constructor, before subclass fields are set;
        // a null array throws.
        for (int i = 0; i < array.length(); i++) {
            add(item(array.opt(i)));
        }
    }

    /** One element from its JSON value (a JSONObject for models). */
    protected abstract T item(Object value);

    @Override
    public String toString() {
        JSONArray array = new JSONArray();
        for (T item : this) {
            // BaseUser elements are written as their wrapped json object; other elements, such as
            // strings or JSONObjects, go in as they are.
            array.put(item instanceof BaseUser ? ((BaseUser) item).json : item);
        }
        return array.toString();
    }
}
