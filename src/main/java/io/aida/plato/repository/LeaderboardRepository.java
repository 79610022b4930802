/*
 * Caches one feature's leaderboard document; load parses it as a JSON array into Leaderboards.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.Leaderboards;
import io.aida.plato.repository.base.ListRepository;
import io.aida.plato.util.json.JsonUtils;

public class LeaderboardRepository extends ListRepository<Leaderboards> {

    public LeaderboardRepository(Context context, String featureId, Level level) {
        super(context, level, "leaderboards", featureId);
    }

    @Override
    public Leaderboards parse(String text) {
        return new Leaderboards(JsonUtils.parseArray(text));
    }
}
