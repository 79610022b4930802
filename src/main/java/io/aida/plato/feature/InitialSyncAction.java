/*
 * Loads the session user for the stored context and level through AppSession, discarding the
 * result via EmptyQuestionCallback; FeatureLauncher submits it before any feature action.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;

final class InitialSyncAction
  implements Action
{
  final Context context;
  final Level level;
  
  @Override
  public final void execute()
  {
    new AppSession(context, level).loadUser(new EmptyQuestionCallback());
  }
  
  InitialSyncAction(Context paramContext, Level paramLevel)
  {
    context = paramContext;
    level = paramLevel;
  }
}
