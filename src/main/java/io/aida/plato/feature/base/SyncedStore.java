package io.aida.plato.feature.base;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.Level;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.repository.base.ItemRepository;
import io.aida.plato.util.json.JsonUtils;

/**
 * Records the user saves locally; sync() sends the unsent ones (form field param = the record's
 * JSON) to url, then stores the server's list from GET url.
 */
public abstract class SyncedStore<T> {
    private final Context context;
    private final Level level;
    private final String url;
    private final String param;
    private final ItemRepository<T> items;
    private final ItemRepository<T> outbox;

    protected SyncedStore(Context context, Level level, String url, String param, String... scope) {
        this.context = context;
        this.level = level;
        this.url = url;
        this.param = param;
        this.items = store(context, level, scope);
        String[] outboxScope = scope.clone();
        outboxScope[0] += "_unsent";
        this.outbox = store(context, level, outboxScope);
    }

    private ItemRepository<T> store(Context context, Level level, String... scope) {
        return new ItemRepository<T>(context, level, scope) {
            @Override
            public T parse(JSONObject json) {
                return create(json);
            }

            @Override
            public String idOf(T item) {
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
        outbox.save(item);
    }

    /** Blocking (off the main thread). */
    public void sync() {
        DocumentDownloader downloader = DocumentDownloader.signedIn(context, level);
        for (T item : outbox.getAll()) {
            downloader.fetch(url, param, item.toString());
            outbox.remove(item);
        }
        JSONArray all = JsonUtils.parseArray(downloader.fetch(url));
        for (int i = 0; i < all.length(); i++) {
            items.save(create(all.optJSONObject(i)));
        }
    }
}
