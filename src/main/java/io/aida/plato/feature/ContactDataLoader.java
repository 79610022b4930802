/*
 * Data source that parses the feature's tags array into a TagList. The endpoint name is given
 * twice: once to the repository and once through endpoint().
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.TagList;
import io.aida.plato.util.json.JsonUtils;

/** The tags a contact can be given in this feature (GET "tags"). */
public final class ContactDataLoader extends DataSource<TagList> {

    public ContactDataLoader(Context context, String featureId, Level level) {
        // The parser lambda receives the raw response text and expects it to hold a JSON array.
        super(context, featureId, level, repository(context, level, text -> new TagList(JsonUtils.parseArray(text)), "tags", featureId));
    }

    @Override
    protected String endpoint() {
        return "tags";
    }
}
