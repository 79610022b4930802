/*
 * The store differs only by its feature segment, so monthly and overall data never overwrite each
 * other.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;

/** The leaderboards of the current month, kept apart from the overall ones. */
public class MonthlyLeaderboardRepository extends LeaderboardRepository {

    public MonthlyLeaderboardRepository(Context context, String featureId, Level level) {
        // Example: feature f1 stores under level_abc_leaderboards_f1_monthly; a null featureId
        // becomes "null_monthly".
        super(context, featureId + "_monthly", level);
    }
}
