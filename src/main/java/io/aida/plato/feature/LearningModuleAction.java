/*
 * Syncs the three data sets a learning-module feature draws on, presentations, answers and
 * assessments, each through its own loader or store built from the same feature id, context and
 * level, in that order.
 */
package io.aida.plato.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Feature;

final class LearningModuleAction
  implements Action
{
  final Context context;
  final Feature feature;
  final Level level;
  
  @Override
  public final void execute()
  {
    String featureId = feature.getId();
    // A null id throws before any sync.
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    new PresentationLoader(context, featureId, level).sync();
    new AnswerStore(context, featureId, level).sync();
    new AssessmentLoader(context, featureId, level).sync();
  }
  
  LearningModuleAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
