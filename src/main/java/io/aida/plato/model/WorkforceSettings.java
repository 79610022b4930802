/*
 * Wraps the settings JSON and reads its is_enabled flag through the base class bool lookup.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** {"is_enabled"}. */
public class WorkforceSettings extends BaseUser {

    public WorkforceSettings(JSONObject json) {
        super(json);
    }

    public boolean isEnabled() {
        return bool("is_enabled");
    }
}
