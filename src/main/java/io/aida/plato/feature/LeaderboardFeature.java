/*
 * Lists leaderboards for a feature, either overall or monthly. The flag chooses the repository
 * that stores the results and whether range requests ask for a monthly period.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.Leaderboards;
import io.aida.plato.repository.LeaderboardRepository;
import io.aida.plato.repository.MonthlyLeaderboardRepository;

public final class LeaderboardFeature extends DataSource<Leaderboards> {
    private final boolean monthly;

    public LeaderboardFeature(Context context, String featureId, Level level, boolean monthly) {
        super(context, featureId, level, monthly ? new MonthlyLeaderboardRepository(context, featureId, level) : new LeaderboardRepository(context, featureId, level));
        this.monthly = monthly;
    }

    @Override
    protected String createRangeUrl(String before, String after) {
        String url = super.createRangeUrl(before, after);
        // In monthly mode the inherited range URL gets the monthly period parameter appended, so a
        // base URL U becomes U&period=monthly; otherwise U is returned unchanged.
        return monthly ? url + "&period=monthly" : url;
    }

    @Override
    protected String getIdSuffix() {
        return "";
    }

    @Override
    protected String getResourcePath() {
        return "leaderboards";
    }
}
