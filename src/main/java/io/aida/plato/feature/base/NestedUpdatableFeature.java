/*
 * Adds a second type parameter L to UpdatableFeature for items grouped in lists, and passes the
 * context, feature id, level and repository straight through.
 */
package io.aida.plato.feature.base;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.repository.base.ItemRepository;

/** An UpdatableFeature whose items belong to lists of type L. */
public abstract class NestedUpdatableFeature<T, L> extends UpdatableFeature<T> {

    protected NestedUpdatableFeature(Context context, String featureId, Level level, ItemRepository<T> repository, boolean option1, boolean option2) {
        super(context, featureId, level, repository);
    }
}
