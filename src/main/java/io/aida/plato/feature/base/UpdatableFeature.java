/*
 * Pushes locally made items to the server and drops each one from the repository once the server
 * accepts it. finishItem sends a single item, finishAll starts one send per stored item, and
 * sync() just calls finishAll. Subclasses choose the target through createItemUrl, which receives
 * the repository's id for the item.
 */
package io.aida.plato.feature.base;

import android.content.Context;

import com.koushikdutta.ion.builder.Builders;

import org.json.JSONObject;

import java.util.Iterator;

import io.aida.plato.Level;
import io.aida.plato.feature.AppSession;
import io.aida.plato.feature.Callback;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.repository.base.ItemRepository;
import io.aida.plato.util.json.JsonUtils;

/**
 * Items the user made locally, kept in an ItemRepository until the server takes them: sync()
 * sends each one (its JSON fields as a form) to createItemUrl(its repository id).
 */
public abstract class UpdatableFeature<T> {
    private final Context context;
    private final String featureId;
    private final Level level;
    private final ItemRepository<T> repository;

    protected UpdatableFeature(Context context, String featureId, Level level, ItemRepository<T> repository) {
        this.context = context;
        this.featureId = featureId;
        this.level = level;
        this.repository = repository;
    }

    /**
     * Builds a new AppSession on every call.
     */
    public AppSession getSession() {
        return new AppSession(context, level);
    }

    public Context getContext() {
        return context;
    }

    public Level getLevel() {
        return level;
    }

    public String getFeatureId() {
        return featureId;
    }

    public ItemRepository<T> getRepository() {
        return repository;
    }

    public abstract String createItemUrl(String itemId);

    /** Sends the item; it is removed from the repository once the server accepts it. */
    public void finishItem(final T item, final Callback<String> callback) {
        DocumentDownloader downloader = DocumentDownloader.signedIn(context, level);
        Builders.Any.B request = downloader.load(createItemUrl(repository.idOf(item)));
        // Relies on the item's toString() producing a JSON object, as BaseUser models do.
        JSONObject json = JsonUtils.parse(item.toString());
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Only top-level keys become form fields; optString turns nested objects or arrays
            // into their JSON text.
            request.setBodyParameter(key, json.optString(key));
        }
        downloader.call(request, new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                // The item is removed only on success; after onError it stays stored and is sent
                // again on the next sync.
                repository.remove(item);
                callback.onSuccess(data);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        }, text -> text);
    }

    public void finishAll() {
        // Each item gets its own request, and the loop does not wait for any of them to finish.
        for (T item : repository.getAll()) {
            finishItem(item, new Callback<String>() {
            });
        }
    }

    public void sync() {
        finishAll();
    }
}
