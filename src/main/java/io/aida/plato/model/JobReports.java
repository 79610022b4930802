/*
 * Parses a JSON array of job reports, wrapping each element object in a JobReport.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobReports extends ModelList<JobReport> {

    public JobReports(JSONArray array) {
        super(array);
    }

    @Override
    protected JobReport item(Object value) {
        return new JobReport((JSONObject) value);
    }
}
