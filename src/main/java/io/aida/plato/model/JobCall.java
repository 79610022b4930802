/*
 * A pending job call wrapped from JSON, read only for the job id it refers to.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** A call for a job, kept until sent: {"job_id",...}. */
public class JobCall extends BaseUser {

    public JobCall(JSONObject json) {
        super(json);
    }

    public String getJobId() {
        return str("job_id");
    }
}
