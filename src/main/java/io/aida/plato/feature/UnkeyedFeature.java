/*
 * Keeps UnkeyedItem entries, grouped as UnkeyedItems, for the current user and feature alias
 * through NestedUpdatableFeature, with both boolean options of that base class set to false.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.IdentityUtils;
import io.aida.plato.Level;
import io.aida.plato.feature.base.NestedUpdatableFeature;
import io.aida.plato.model.UnkeyedItem;
import io.aida.plato.model.UnkeyedItems;
import io.aida.plato.repository.UnkeyedRepository;

public final class UnkeyedFeature extends NestedUpdatableFeature<UnkeyedItem, UnkeyedItems> {

    public UnkeyedFeature(Context context, String featureAlias, Level level) {
        super(context, featureAlias, level, new UnkeyedRepository(context, level, IdentityUtils.INSTANCE.getUserId(context, level), featureAlias), false, false);
    }

    @Override
    public String createItemUrl(String itemId) {
        // Every item gets an empty URL rather than an address of its own.
        return "";
    }
}
