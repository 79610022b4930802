/*
 * Base for features that mirror one server document. fetch() GETs the resource URL as the
 * signed-in user, store() saves the raw text in the ListRepository and parses it for the caller,
 * and cached() returns what the last fetch stored. The resource name comes either from the String
 * constructor, which also builds a JSON-list repository, or from an endpoint() override when a
 * ready repository is passed in. Every URL is built from the level, the feature id and endpoint().
 */
package io.aida.plato.feature.base;

import android.content.Context;

import kotlin.jvm.functions.Function1;

import io.aida.plato.IdentityUtils;
import io.aida.plato.Level;
import io.aida.plato.feature.AppSession;
import io.aida.plato.feature.Callback;
import io.aida.plato.model.JsonObjects;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.repository.base.ListRepository;
import io.aida.plato.util.json.JsonUtils;

/**
 * One feature's server document, fetched with GET from its resource path under the feature and
 * kept in a ListRepository. Subclasses name the resource by getResourcePath() or endpoint().
 */
public abstract class DataSource<T> {
    /**
     * Shared parser that wraps JSON array text in JsonObjects.
     */
    protected static final Function1<String, JsonObjects> LIST = text -> new JsonObjects(JsonUtils.parseArray(text));

    private final Context context;
    private final String featureId;
    private final Level level;
    private final ListRepository<T> repository;
    private final AppSession session;
    private final String resource;

    /**
     * Leaves the resource null, so subclasses that use this constructor must override endpoint()
     * or getResourcePath().
     */
    protected DataSource(Context context, String featureId, Level level, ListRepository<T> repository) {
        this(context, featureId, level, repository, null);
    }

    /** A JSON list kept as JsonObjects, for DataSource<JsonObjects> subclasses. */
    @SuppressWarnings("unchecked")
    protected DataSource(Context context, String featureId, Level level, String resource) {
        // The unchecked cast holds because LIST yields JsonObjects, which is T in the
        // DataSource<JsonObjects> subclasses that use this constructor.
        this(context, featureId, level, (ListRepository<T>) repository(context, level, LIST, resource, featureId), resource);
    }

    private DataSource(Context context, String featureId, Level level, ListRepository<T> repository, String resource) {
        this.context = context;
        this.featureId = featureId;
        this.level = level;
        this.repository = repository;
        // One AppSession is made here and returned by both getSession() and internalHelper().
        this.session = new AppSession(context, level);
        this.resource = resource;
    }

    /** A store named by scope whose document is read by parser. */
    protected static <R> ListRepository<R> repository(Context context, Level level, final Function1<String, R> parser, String... scope) {
        return new ListRepository<R>(context, level, scope) {
            @Override
            public R parse(String text) {
                return parser.invoke(text);
            }
        };
    }

    public Context getContext() {
        return context;
    }

    public Context context() {
        return context;
    }

    public Level getLevel() {
        return level;
    }

    public Level level() {
        return level;
    }

    public String getFeatureId() {
        return featureId;
    }

    public String featureId() {
        return featureId;
    }

    public ListRepository<T> getRepository() {
        return repository;
    }

    public AppSession getSession() {
        return session;
    }

    public AppSession internalHelper() {
        return session;
    }

    protected String getResourcePath() {
        return resource;
    }

    protected String endpoint() {
        return getResourcePath();
    }

    /** Appended to item ids in item URLs. */
    protected String getIdSuffix() {
        return ".json";
    }

    /** The resource URL with the paging query (before/after may be blank). */
    protected String createRangeUrl(String before, String after) {
        // Example: with before and after both empty, the URL ends in "?before=&after=", which is
        // what fetch() sends.
        return level.createUpdateUrl(featureId, endpoint()) + "?before=" + before + "&after=" + after;
    }

    protected String createUrl(String before, String after) {
        return createRangeUrl(before, after);
    }

    /** One item's URL; it carries a query, so callers may append "&name=value". */
    protected String createItemUrl(String itemId) {
        // Example: itemId "42" gives the update URL for endpoint() + "/42.json", followed by
        // "?device_id=" and this device's id.
        return level.createUpdateUrl(featureId, endpoint() + "/" + itemId + getIdSuffix()) + "?device_id=" + IdentityUtils.INSTANCE.getDeviceId(context);
    }

    public T parse(String text) {
        return repository.parse(text);
    }

    /** The document stored by the last fetch, or null. */
    public T cached() {
        return repository.load();
    }

    /** Blocking (off the main thread): fetches, stores and returns the document. */
    public T fetch() {
        return store(DocumentDownloader.signedIn(context, level).fetch(createUrl("", "")));
    }

    /** Async: fetches and stores the document, then hands it to the callback. */
    public void fetch(Callback<T> callback) {
        // store runs as the response converter, so the document is saved before the callback
        // receives it.
        DocumentDownloader.signedIn(context, level).send(createUrl("", ""), callback, this::store);
    }

    /**
     * Saves the raw text before parsing it, so cached() later reads the same text the server sent.
     */
    private T store(String text) {
        repository.save(text);
        return parse(text);
    }

    public void sync() {
        fetch();
    }

    /**
     * Does the same as sync() here; subclasses can override either one on its own, as
     * WorkforceListFeature does with syncAll.
     */
    public void syncAll() {
        fetch();
    }
}
