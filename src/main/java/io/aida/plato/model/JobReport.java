/*
 * One job report from JSON, exposing only its id.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** {"id",...}. */
public class JobReport extends BaseUser {

    public JobReport(JSONObject json) {
        super(json);
    }

    public String getId() {
        return str("id");
    }
}
