/*
 * Loads puzzles for one feature alias and level through the DataSource flow, keeping them in a
 * PuzzleRepository under the resource path puzzles.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.Puzzles;
import io.aida.plato.repository.PuzzleRepository;

public final class PuzzleFeature extends DataSource<Puzzles> {

    public PuzzleFeature(Context context, String featureAlias, Level level) {
        super(context, featureAlias, level, new PuzzleRepository(context, featureAlias, level));
    }

    @Override
    protected String getResourcePath() {
        return "puzzles";
    }
}
