/*
 * Keeps the current user's puzzle results for one feature in a PuzzleResultRepository and gives
 * UpdatableFeature the URL each result is posted to.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.IdentityUtils;
import io.aida.plato.Level;
import io.aida.plato.feature.base.UpdatableFeature;
import io.aida.plato.model.PuzzleResult;
import io.aida.plato.repository.PuzzleResultRepository;

public final class PuzzleResultFeature extends UpdatableFeature<PuzzleResult> {

    public PuzzleResultFeature(Context context, String featureAlias, Level level) {
        super(context, featureAlias, level, new PuzzleResultRepository(context, level, IdentityUtils.INSTANCE.getUserId(context, level), featureAlias));
    }

    @Override
    public String createItemUrl(String puzzleId) {
        // The argument is a puzzle id, not a result id; puzzle p3 gives
        // /puzzles/p3/puzzle_results, with the feature id passed alongside.
        return getLevel().createUpdateUrl(getFeatureId(), String.format("/puzzles/%s/puzzle_results", puzzleId));
    }
}
