/*
 * Stores UnkeyedItem objects under their getId value in a file scoped by user id and feature
 * alias; two items with the same id overwrite each other.
 */
package io.aida.plato.repository;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.Level;
import io.aida.plato.model.UnkeyedItem;
import io.aida.plato.repository.base.ItemRepository;

public class UnkeyedRepository extends ItemRepository<UnkeyedItem> {

    public UnkeyedRepository(Context context, Level level, String userId, String featureAlias) {
        super(context, level, "unkeyed_items", userId, featureAlias);
    }

    @Override
    public UnkeyedItem parse(JSONObject json) {
        return new UnkeyedItem(json);
    }

    @Override
    public String idOf(UnkeyedItem item) {
        return item.getId();
    }
}
