/*
 * Base for records kept until they are sent. The dirty flag lives in the record's own JSON as 1 or
 * 0, and setDirty changes that JSON in place.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonUtils;

/** A locally kept answer or contact; "dirty" (1, the default) marks it as not yet sent to the server. */
public abstract class AnswerRecord extends BaseUser {

    public AnswerRecord(String json) {
        super(json);
    }

    public abstract String getId();

    public boolean isDirty() {
        return JsonUtils.getValue(json, "dirty", 1) == 1;
    }

    public void setDirty(boolean dirty) {
        set("dirty", dirty ? 1 : 0);
    }
}
