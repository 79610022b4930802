/*
 * Job report detail entries kept as raw JSON objects.
 */
package io.aida.plato.model;

import org.json.JSONArray;

public class JobReportDetails extends JsonObjects {

    public JobReportDetails(JSONArray array) {
        super(array);
    }
}
