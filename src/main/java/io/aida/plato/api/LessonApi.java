/*
 * List repository for a feature's lessons under the "lessons" resource; parse turns each item's
 * JSON text into a Lesson.
 */
package io.aida.plato.api;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.Lesson;
import io.aida.plato.repository.base.ListRepository;
import io.aida.plato.util.json.JsonUtils;

public final class LessonApi extends ListRepository<Lesson> {

    public LessonApi(Context context, String featureId, Level level) {
        super(context, level, "lessons", featureId);
    }

    @Override
    public Lesson parse(String text) {
        return new Lesson(JsonUtils.parse(text));
    }
}
