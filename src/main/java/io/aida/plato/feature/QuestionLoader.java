package io.aida.plato.feature;

import android.content.Context;
import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.Level;
import io.aida.plato.api.QuestionApi;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.helper.RequestFactory;
import io.aida.plato.helper.ResultHandler;
import io.aida.plato.model.Question;
import io.aida.plato.model.User;

public final class QuestionLoader
  extends DataSource<Question>
{
  /**
   * Set after the superclass constructor returns. Until then endpoint() would build its path with
   * a null session id.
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
    String str1 = ((Level)level()).createUpdateUrl(featureId(), endpoint());
    Intrinsics.checkExpressionValueIsNotNull(str1, "level.createUpdateUrl(featureId, endpoint())");
    return str1;
  }
  
  @NotNull
  @Override
  protected String endpoint()
  {
    // With session id "abc", this gives "sessions/abc/questions".
    return "sessions/" + this.sessionId + "/questions";
  }
  
  /**
   * Sends one question for the current user and reports the parsed result or a failure to the
   * callback.
   */
  public final void submitQuestion(@Nullable String question, @NotNull final Callback<Question> callback)
  {
    Intrinsics.checkParameterIsNotNull(callback, "callback");
    User user = internalHelper().currentUser();
    boolean bool2;
    boolean bool1;
    if (question != null) {
      bool1 = TextUtils.getTrimmedLength((CharSequence)question) == 0;
    } else {
      bool1 = true;
    }
    // A request is sent only when a user is signed in and the question is non-null and not blank.
    // Otherwise the callback fails at once.
    if ((user != null) && (bool1 != true))
    {
      user.refresh();
      Context context = context().getApplicationContext();
      com.koushikdutta.ion.builder.Builders.Any.B localRequest = RequestFactory.create(context, level(), user).load(createUrl("", ""));
      // A null question already took the failure branch, so it is non-null here.
      if (question == null) {
        Intrinsics.throwNpe();
      }
      int i = question.length();
      i -= 1;
      int j = 0;
      int k = 0;
      // Trim leading and trailing characters up to and including the space character
      while (j <= i)
      {
        int index;
        if (k == 0) {
          index = j;
        } else {
          index = i;
        }
        if (question.charAt(index) <= ' ') {
          bool2 = true;
        } else {
          bool2 = false;
        }
        if (k == 0)
        {
          if (!bool2) {
            k = 1;
          } else {
            j++;
          }
        }
        else {
          if (!bool2) {
            break;
          }
          i--;
        }
      }
      localRequest.setBodyParameter("title", question.subSequence(j, i + 1).toString());
      ((com.koushikdutta.ion.builder.Builders.Any.U)localRequest).setBodyParameter("device_id", DocumentDownloader.Companion.deviceId(context()));
      ((com.koushikdutta.ion.builder.Builders.Any.U)localRequest).asString().withResponse().setCallback(new ResultHandler(level())
      {
        @Override
        protected void onFailure(int paramAnonymousInt, @NotNull String paramAnonymousString)
        {
          Intrinsics.checkParameterIsNotNull(paramAnonymousString, "message");
          // The status code and message are dropped. The callback gets no detail.
          callback.onFailure();
        }
        
        @Override
        protected void onSuccess(@NotNull String paramAnonymousString)
        {
          Intrinsics.checkParameterIsNotNull(paramAnonymousString, "result");
          // The response body is parsed with this loader's own parse before it is handed to the
          // callback.
          Question localQuestion = QuestionLoader.this.parse(paramAnonymousString);
          callback.onSuccess(localQuestion);
        }
      });
    }
    else
    {
      callback.onFailure();
    }
  }
}
