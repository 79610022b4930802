/*
 * Loads questions for one session of a feature and lets the current user post new ones. The
 * constructor passes a session-scoped QuestionApi to DataSource and keeps the session id, which
 * endpoint splices into a sessions path; createUrl turns that path into the level's update URL.
 * submitQuestion posts to the same URL and reports through the caller's callback, turning the
 * server's reply into a Question with the inherited parse.
 */
package io.aida.plato.feature;

import android.content.Context;
import android.text.TextUtils;

import com.koushikdutta.ion.builder.Builders;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.IdentityUtils;
import io.aida.plato.Level;
import io.aida.plato.api.QuestionApi;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.network.ResponseHandler;
import io.aida.plato.model.Question;
import io.aida.plato.model.User;

public final class QuestionLoader
  extends DataSource<Question>
{
  /**
   * Fixed for the loader's life; every URL built here contains it.
   */
  private final String sessionId;
  
  public QuestionLoader(@NotNull Context context, @NotNull String featureId, @NotNull String sessionId, @NotNull Level level)
  {
    super(context, featureId, level, new QuestionApi(context, featureId, sessionId, level));
    this.sessionId = sessionId;
  }
  
  // The paging arguments are ignored; questions always use the update URL of this endpoint.
  @NotNull
  @Override
  protected String createUrl(@NotNull String before, @NotNull String after)
  {
    return level().createUpdateUrl(featureId(), endpoint());
  }
  
  @NotNull
  @Override
  protected String endpoint()
  {
    // Example: a session id of 42 yields sessions/42/questions.
    return "sessions/" + this.sessionId + "/questions";
  }
  
  public final void submitQuestion(@Nullable String question, @NotNull final Callback<Question> callback)
  {
    Intrinsics.checkParameterIsNotNull(callback, "callback");
    User user = internalHelper().currentUser();
    boolean blank;
    // A null question, or one with nothing left after trimming, counts as blank.
    if (question != null) {
      blank = TextUtils.getTrimmedLength(question) == 0;
    } else {
      blank = true;
    }
    // Without a logged-in user, or with a blank question, no request is sent and the callback
    // fails at once.
    if ((user != null) && !blank)
    {
      user.refresh();
      Context context = context().getApplicationContext();
      // createUrl ignores its before and after arguments, so this is the same update URL used for
      // loading.
      Builders.Any.B request = DocumentDownloader.with(context, level(), user).load(createUrl("", ""));
      // Leading and trailing characters up to and including the space character are trimmed.
      request.setBodyParameter("title", question.trim());
      request.setBodyParameter("device_id", IdentityUtils.INSTANCE.getDeviceId(context()));
      request.asString().withResponse().setCallback(new ResponseHandler(level())
      {
        @Override
        protected void onFailure(int statusCode, @NotNull String message)
        {
          Intrinsics.checkParameterIsNotNull(message, "message");
          callback.onFailure();
        }
        
        @Override
        protected void onResult(@NotNull String result)
        {
          Intrinsics.checkParameterIsNotNull(result, "result");
          callback.onSuccess(QuestionLoader.this.parse(result));
        }
      });
    }
    else
    {
      callback.onFailure();
    }
  }
}
