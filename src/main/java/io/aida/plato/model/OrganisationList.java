/*
 * Organisations parsed from a JSON array as AppConfig models, with a shallow copy and a membership
 * test by id.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;

/** Organisations of the ticket flow; each is an app config (see AppConfig). */
public class OrganisationList extends ModelList<AppConfig> {

    public OrganisationList(JSONArray array) {
        super(array);
    }

    /**
     * Private, so only copy builds a list from a collection; the copy shares the same AppConfig
     * objects.
     */
    private OrganisationList(Collection<AppConfig> organisations) {
        super(organisations);
    }

    @Override
    protected AppConfig item(Object value) {
        return new AppConfig((JSONObject) value);
    }

    public OrganisationList copy() {
        return new OrganisationList(this);
    }

    public boolean hasOrganisation(AppConfig organisation) {
        for (AppConfig own : this) {
            // Compares by id alone; own.getId() must be non-null or equals throws.
            if (own.getId().equals(organisation.getId())) {
                return true;
            }
        }
        return false;
    }
}
