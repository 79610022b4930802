/*
 * Provides a Callback<User> whose failure handler does nothing and whose success handler only
 * checks that the user is not null.
 */
package io.aida.plato.feature;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import io.aida.plato.model.User;

// Ignores the outcome of the background user load.
public final class EmptyQuestionCallback
  implements Callback<User>
{
  EmptyQuestionCallback() {}
  
  @Override
  public void onFailure() {}
  
  @Override
  public void onSuccess(@NotNull User data)
  {
    Intrinsics.checkParameterIsNotNull(data, "data");
  }
}
