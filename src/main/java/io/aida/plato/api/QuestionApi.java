/*
 * Repository of questions under the "questions" resource, scoped by both the feature id and the
 * session id. parse turns each item's JSON text into a Question.
 */
package io.aida.plato.api;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.Question;
import io.aida.plato.repository.base.ListRepository;
import io.aida.plato.util.json.JsonUtils;

/** A session's question as the server answers it. */
public final class QuestionApi extends ListRepository<Question> {

    public QuestionApi(Context context, String featureId, String sessionId, Level level) {
        super(context, level, "questions", featureId, sessionId);
    }

    @Override
    public Question parse(String text) {
        return new Question(JsonUtils.parse(text));
    }
}
