/*
 * Two-way sync for locally saved records. A saved record with no dirty key counts as dirty through
 * AnswerRecord. sync() first pushes every dirty record, then pulls the server's list over the
 * clean ones. Subclasses supply create() and idOf(), and the private repository calls back into
 * both.
 */
package io.aida.plato.feature.base;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.Level;
import io.aida.plato.model.AnswerRecord;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.repository.base.ItemRepository;
import io.aida.plato.util.json.JsonUtils;

/**
 * Records the user saves locally, dirty (not yet sent) until the server takes them: sync() sends
 * the dirty ones (form field param = the record's JSON) to url, clearing the flag on success, then
 * stores the server's list from GET url as clean records, except over records saved dirty meanwhile.
 */
public abstract class SyncedStore<T extends AnswerRecord> {
    private final Context context;
    private final Level level;
    private final String url;
    private final String param;
    private final ItemRepository<T> items;

    protected SyncedStore(Context context, Level level, String url, String param, String... scope) {
        this.context = context;
        this.level = level;
        this.url = url;
        this.param = param;
        this.items = store(context, level, scope);
    }

    private ItemRepository<T> store(Context context, Level level, String... scope) {
        return new ItemRepository<T>(context, level, scope) {
            @Override
            public T parse(JSONObject json) {
                return create(json);
            }

            @Override
            public String idOf(T item) {
                // Routes to the subclass's idOf, so the repository keys records the same way
                // sync() looks them up.
                return SyncedStore.this.idOf(item);
            }
        };
    }

    protected abstract T create(JSONObject json);

    protected abstract String idOf(T item);

    public T find(String id) {
        return items.findById(id);
    }

    public void save(T item) {
        items.save(item);
    }

    /** Blocking (off the main thread). */
    public void sync() {
        DocumentDownloader downloader = DocumentDownloader.signedIn(context, level);
        for (T item : items.getAll()) {
            if (!item.isDirty()) continue;
            // The flag is cleared before sending, so the posted JSON carries "dirty":0 and the
            // record is saved clean afterwards.
            item.setDirty(false);
            downloader.fetch(url, param, item.toString());
            items.save(item);
        }
        // The pull runs only after every push has finished, so the server's list is read after it
        // has received them.
        JSONArray all = JsonUtils.parseArray(downloader.fetch(url));
        for (int i = 0; i < all.length(); i++) {
            T item = create(all.optJSONObject(i));
            // A record saved while this sync ran is newer than the server's copy.
            T local = items.findById(idOf(item));
            if (local != null && local.isDirty()) continue;
            // Server copies are stored clean so that the next sync does not send them back.
            item.setDirty(false);
            items.save(item);
        }
    }
}
