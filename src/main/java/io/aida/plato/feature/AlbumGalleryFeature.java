/*
 * Keeps the current user's pending gallery items for one album container and sends each one to the
 * server to be finished. The repository is scoped by level, that level's user id, the feature
 * alias and the container id. finishItem removes an item from the repository only after the server
 * accepts it. finishAll repeats finishItem for every stored item and ignores the outcomes.
 */
package io.aida.plato.feature;

import android.content.Context;

import com.koushikdutta.ion.builder.Builders;
import io.aida.plato.IdentityUtils;
import io.aida.plato.Level;
import io.aida.plato.feature.base.UpdatableFeature;
import io.aida.plato.model.GalleryItem;
import io.aida.plato.model.User;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.network.ResponseHandler;
import io.aida.plato.repository.GalleryItemRepository;
import io.aida.plato.repository.base.ItemRepository;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlbumGalleryFeature extends UpdatableFeature<GalleryItem> {

    public AlbumGalleryFeature(Context context, String featureAlias, Level level, String containerId) {
        super(context, featureAlias, level, new GalleryItemRepository(context, level, IdentityUtils.INSTANCE.getUserId(context, level), featureAlias, containerId));
    }

    @Override
    public String createItemUrl(String itemId) {
        // Any call throws; finishItem builds its own album-based URL instead of using this.
        throw new RuntimeException("should not be used!");
    }

    @Override
    public void finishItem(final GalleryItem t, final Callback<String> callback) {
        User user = getSession().getCurrentUser();
        DocumentDownloader downloader = DocumentDownloader.with(getContext().getApplicationContext(), getLevel(), user);
        // The feature id argument is null, and the album id and item id are formatted into the
        // path, e.g. album a1 and item g7 give albums/a1/gallery_items/g7/finish.
        String path = getLevel().createUpdateUrl(null, String.format("albums/%s/gallery_items/%s/finish", t.getAlbumId(), t.getId()));
        Builders.Any.B request = downloader.load(path);
        // Every field of the item's JSON form is sent as a body parameter
        try {
            JSONObject postData = new JSONObject(t.toString());
            Iterator<String> keys = postData.keys();

            while(keys.hasNext()){
                String key = keys.next();
                request.setBodyParameter(key, postData.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setBodyParameter("device_id", IdentityUtils.INSTANCE.getDeviceId(getContext()));

        request.asString().withResponse().setCallback(new ResponseHandler(getLevel()){
            @Override
            protected void onFailure(int statusCode, String message) {
                callback.onError();
            }

            @Override
            protected void onResult(String result) {
                // Removal happens only on success, so an item that failed stays stored and a later
                // finishAll sends it again.
                getRepository().remove(t);
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void finishAll(){
        // Each item is sent on its own with a no-op callback, so failures are silent and the loop
        // does not wait for any response.
        for (GalleryItem t: getRepository().getAll()){
            finishItem(t, new EmptyStringCallback());
        }
    }

    public static final ItemRepository getGalleryRepository(AlbumGalleryFeature feature) {
        return feature.getRepository();
    }

}
