/*
 * Caches one feature's my-events document and parses it as a JSON array into MyEvents on each
 * load.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.MyEvents;
import io.aida.plato.repository.base.ListRepository;
import io.aida.plato.util.json.JsonUtils;

public class MyEventsRepository extends ListRepository<MyEvents> {

    public MyEventsRepository(Context context, String featureId, Level level) {
        super(context, level, "my_events", featureId);
    }

    @Override
    public MyEvents parse(String text) {
        return new MyEvents(JsonUtils.parseArray(text));
    }
}
