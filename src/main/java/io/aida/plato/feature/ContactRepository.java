/*
 * Synced store of saved contacts under the feature's contacts URL. It is keyed not by the entry's
 * own id but by the contact user's id.
 */
package io.aida.plato.feature;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.Level;
import io.aida.plato.feature.base.SyncedStore;
import io.aida.plato.model.ContactEntry;

/** The user's saved contacts of a feature, by the contact's user id. */
public final class ContactRepository extends SyncedStore<ContactEntry> {

    public ContactRepository(Context context, String featureId, Level level) {
        super(context, level, level.createUpdateUrl(featureId, "contacts"), "contact", "contacts", featureId);
    }

    @Override
    protected ContactEntry create(JSONObject json) {
        return new ContactEntry(json);
    }

    @Override
    protected String idOf(ContactEntry item) {
        // Because the key is the user's id, a second entry for the same user gets the same key as
        // the first.
        return item.getUser().getId();
    }
}
