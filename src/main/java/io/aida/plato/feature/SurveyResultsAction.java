/*
 * Syncs all survey results of one feature by calling syncAll on a survey results loader;
 * FeatureLauncher passes it together with SurveysAction to the same access-gate call.
 */
package io.aida.plato.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Feature;

final class SurveyResultsAction
  implements Action
{
  final Context context;
  final Feature feature;
  final Level level;
  
  @Override
  public final void execute()
  {
    String featureId = feature.getId();
    // A null id throws before the loader exists.
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    new SurveyResultsLoader(context, featureId, level).syncAll();
  }
  
  SurveyResultsAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
