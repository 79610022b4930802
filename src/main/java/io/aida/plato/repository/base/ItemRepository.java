/*
 * Each subclass gives parse and idOf; the base keeps all items as one JSON object under the key
 * items, mapping id to the item's JSON. Every operation reads the whole object, changes it and
 * writes it back with apply, so later calls on the same preferences see the edit at once. The file
 * name comes from ListRepository.storeName, but the key differs from ListRepository's document
 * key.
 */
package io.aida.plato.repository.base;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.aida.plato.Level;
import io.aida.plato.util.json.JsonUtils;

/** Items kept by id, in saving order, as one JSON object in SharedPreferences (file = store name). */
public abstract class ItemRepository<T> {
    private final SharedPreferences preferences;

    protected ItemRepository(Context context, Level level, String... scope) {
        preferences = context.getSharedPreferences(ListRepository.storeName(level, scope), Context.MODE_PRIVATE);
    }

    public abstract T parse(JSONObject json);

    public abstract String idOf(T item);

    private JSONObject items() {
        // A missing store reads as {}, so getAll returns an empty list before the first save.
        return JsonUtils.parse(preferences.getString("items", "{}"));
    }

    private void write(JSONObject items) {
        preferences.edit().putString("items", items.toString()).apply();
    }

    public List<T> getAll() {
        JSONObject items = items();
        List<T> all = new ArrayList<>();
        for (Iterator<String> keys = items.keys(); keys.hasNext(); ) {
            // optJSONObject gives null for an entry that is not an object; parse then receives
            // that null.
            all.add(parse(items.optJSONObject(keys.next())));
        }
        return all;
    }

    public T findById(String id) {
        JSONObject item = JsonUtils.getJsonObject(items(), id);
        return item == null ? null : parse(item);
    }

    public void save(T item) {
        JSONObject items = items();
        try {
            // The item is stored through its toString text, so the saved JSON is a snapshot: later
            // changes to item are not kept until save runs again. An existing id is replaced, so
            // there is one entry per id.
            items.put(idOf(item), JsonUtils.parse(item.toString()));
        } catch (JSONException e) {
            // JSONException from put is rethrown unchecked, so save needs no throws clause.
            throw new RuntimeException(e);
        }
        write(items);
    }

    public void remove(T item) {
        JSONObject items = items();
        // Removing an id that is not stored leaves the object unchanged, but it is still written
        // back.
        items.remove(idOf(item));
        write(items);
    }

    public void delete(T item) {
        // Same as remove.
        remove(item);
    }
}
