/*
 * Wraps a named group of profile rows and filters those rows for one user. getFields builds a
 * UserFieldItem for each entry of the fields array and keeps it when the row has no id or when
 * User.getUserFieldValue returns a non-empty value for that id.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** {"name","fields":[UserFieldItem]}. */
public class UserFieldGroup extends BaseUser {

    public UserFieldGroup(JSONObject json) {
        super(json);
    }

    public String getName() {
        return str("name");
    }

    /** The rows shown for this user: rows without id, and rows whose value the user has. */
    public List<UserFieldItem> getFields(User user) {
        JSONArray array = array("fields");
        List<UserFieldItem> fields = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            UserFieldItem field = new UserFieldItem(array.optJSONObject(i));
            // Example: a row with id f1 is dropped when the user has no non-empty value under f1,
            // while a row without an id is always kept; a null id short-circuits before the user
            // is asked.
            if (field.getId() == null || !user.getUserFieldValue(field.getId()).isEmpty()) {
                fields.add(field);
            }
        }
        return fields;
    }
}
