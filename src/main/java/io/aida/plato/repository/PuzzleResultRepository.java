/*
 * Keeps a user's puzzle results for one feature alias, keyed by puzzle id, so a new result for the
 * same puzzle overwrites the stored one.
 */
package io.aida.plato.repository;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.Level;
import io.aida.plato.model.PuzzleResult;
import io.aida.plato.repository.base.ItemRepository;

public class PuzzleResultRepository extends ItemRepository<PuzzleResult> {

    public PuzzleResultRepository(Context context, Level level, String userId, String featureAlias) {
        super(context, level, "puzzle_results", userId, featureAlias);
    }

    @Override
    public PuzzleResult parse(JSONObject json) {
        return new PuzzleResult(json);
    }

    @Override
    public String idOf(PuzzleResult item) {
        return item.getPuzzleId();
    }
}
