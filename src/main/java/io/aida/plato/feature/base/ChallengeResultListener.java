/*
 * Base for per-item user records such as likes and votes. A subclass hands in an ItemRepository,
 * usually one built by records(), and reads, saves and deletes records through it. post() sends
 * server actions as the signed-in user. The context and level passed in are reused for every
 * request and for each new AppSession.
 */
package io.aida.plato.feature.base;

import android.content.Context;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

import io.aida.plato.Level;
import io.aida.plato.feature.AppSession;
import io.aida.plato.feature.Callback;
import io.aida.plato.model.Like;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.repository.base.ItemRepository;

/**
 * The signed-in user's records about items (likes, votes), kept locally by item id, plus the
 * server actions that change them.
 */
public abstract class ChallengeResultListener<T> {
    private final Context context;
    private final Level level;
    private final ItemRepository<T> repository;

    public ChallengeResultListener(Context context, Level level, ItemRepository<T> repository) {
        this.context = context;
        this.level = level;
        this.repository = repository;
    }

    /** A store of {user_id, item_id} records named by scope, keyed by item id. */
    protected static <V extends Like> ItemRepository<V> records(Context context, Level level, final Function1<JSONObject, V> create, String... scope) {
        // The anonymous repository turns each stored JSON object into a record through create and
        // keys it by getItemId(), so it holds one record per item id.
        return new ItemRepository<V>(context, level, scope) {
            @Override
            public V parse(JSONObject json) {
                return create.invoke(json);
            }

            @Override
            public String idOf(V item) {
                return item.getItemId();
            }
        };
    }

    /**
     * Builds a new AppSession on each call.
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

    public T findById(String itemId) {
        return repository.findById(itemId);
    }

    public T find(String itemId) {
        return findById(itemId);
    }

    public void save(T record, boolean confirmed) {
        repository.save(record);
    }

    public void delete(T record) {
        repository.delete(record);
    }

    public void remove(T record) {
        delete(record);
    }

    /** POSTs the action URL as the signed-in user; the server's answer goes to the callback. */
    protected void post(String url, Callback<String> callback) {
        // The identity converter hands the response body to the callback as raw text.
        DocumentDownloader.signedIn(context, level).action(url, callback, text -> text);
    }
}
