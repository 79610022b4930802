/*
 * Wraps a JSON array of field groups and maps one flat position to a field and to its group. Only
 * the fields each group shows for the given user are counted.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

/** The profile rows in groups; positions run over the rows each group shows for a user. */
public class AdditionalUserFieldGroups extends ModelList<UserFieldGroup> {

    public AdditionalUserFieldGroups(JSONArray array) {
        super(array);
    }

    @Override
    protected UserFieldGroup item(Object value) {
        return new UserFieldGroup((JSONObject) value);
    }

    public int getFieldCount(User user) {
        int count = 0;
        for (UserFieldGroup group : this) {
            count += group.getFields(user).size();
        }
        return count;
    }

    /**
     * Example: with groups showing 2, 3 and 1 fields, position 3 skips the first group (3 - 2 = 1)
     * and returns the second group's field at index 1.
     */
    public UserFieldItem getFieldAt(int position, User user) {
        for (UserFieldGroup group : this) {
            int size = group.getFields(user).size();
            if (position < size) {
                return group.getFields(user).get(position);
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("No field at " + position);
    }

    public int getGroupIndexForFieldAt(int position, User user) {
        for (int i = 0; i < size(); i++) {
            // Same walk as getFieldAt: for position 3 and sizes 2, 3 and 1, the running value goes
            // to 1 and then to -2, which gives group 1.
            position -= get(i).getFields(user).size();
            if (position < 0) {
                return i;
            }
        }
        throw new IndexOutOfBoundsException("No field at " + position);
    }
}
