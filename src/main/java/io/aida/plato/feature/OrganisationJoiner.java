/*
 * Keeps the joined organisations as one JSON array in a ListRepository named organisations for the
 * level id. join calls the server, and inside the response parser it appends the returned
 * organisation to that array and saves it. getLocalOrganisations never returns null, so join and
 * other callers can add to its result directly.
 */
package io.aida.plato.feature;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.Level;
import io.aida.plato.model.AppConfig;
import io.aida.plato.model.OrganisationList;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.repository.base.ListRepository;
import io.aida.plato.util.json.JsonUtils;

/** Joins organisations for the signed-in user and keeps the joined ones locally. */
public final class OrganisationJoiner {
    private final Context context;
    private final Level level;
    private final ListRepository<OrganisationList> joined;

    public OrganisationJoiner(Context context, String levelId, Level level) {
        this.context = context;
        this.level = level;
        this.joined = new ListRepository<OrganisationList>(context, level, "organisations", levelId) {
            @Override
            public OrganisationList parse(String text) {
                return new OrganisationList(JsonUtils.parseArray(text));
            }
        };
    }

    public OrganisationList getLocalOrganisations() {
        OrganisationList organisations = joined.load();
        // An empty list stands in for a missing store, so the first join starts from nothing.
        return organisations == null ? new OrganisationList(new JSONArray()) : organisations;
    }

    /** The server answers with the joined organisation, which is then stored. */
    public void join(AppConfig organisation, Callback<AppConfig> callback, boolean option) {
        DocumentDownloader.signedIn(context, level).action(level.createUrl("organisations/" + organisation.getId() + "/join"), callback, text -> {
            AppConfig result = new AppConfig(JsonUtils.parse(text));
            OrganisationList organisations = getLocalOrganisations();
            // hasOrganisation stops a second join of the same organisation from adding a
            // duplicate. The whole list is then rewritten from its string form.
            if (!organisations.hasOrganisation(result)) {
                organisations.add(result);
                joined.save(organisations.toString());
            }
            return result;
        });
    }
}
