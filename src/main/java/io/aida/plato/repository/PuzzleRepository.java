/*
 * Caches one feature's puzzle document; load parses it as a JSON array into Puzzles.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.Puzzles;
import io.aida.plato.repository.base.ListRepository;
import io.aida.plato.util.json.JsonUtils;

public class PuzzleRepository extends ListRepository<Puzzles> {

    public PuzzleRepository(Context context, String featureId, Level level) {
        super(context, level, "puzzles", featureId);
    }

    @Override
    public Puzzles parse(String text) {
        return new Puzzles(JsonUtils.parseArray(text));
    }
}
