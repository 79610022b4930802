/*
 * Syncs the assessments of one feature by building an assessment loader from the feature's id and
 * the stored context and level, then calling its sync once.
 */
package io.aida.plato.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Feature;

final class AssessmentsAction
  implements Action
{
  final Context context;
  final Feature feature;
  final Level level;
  
  @Override
  public final void execute()
  {
    String featureId = feature.getId();
    // A missing id throws here before any loader exists.
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    new AssessmentLoader(context, featureId, level).sync();
  }
  
  AssessmentsAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
