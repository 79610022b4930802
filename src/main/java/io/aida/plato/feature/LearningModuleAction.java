package io.aida.plato.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Feature;

/**
 * Syncs presentations, then answers, then assessments for the same feature id, in that order.
 */
final class LearningModuleAction
  implements Action
{
  final Context context;
  final Feature feature;
  final Level level;
  
  @Override
  public final void execute()
  {
    Context localContext = context;
    String featureId = feature.getId();
    // A missing id throws before the first sync.
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    Level localLevel = level;
    new PresentationLoader(localContext, featureId, localLevel).sync();
    localContext = context;
    featureId = feature.getId();
    // The id is read and checked again before each later loader.
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    localLevel = level;
    new AnswerStore(localContext, featureId, localLevel).sync();
    localContext = context;
    featureId = feature.getId();
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    localLevel = level;
    new AssessmentLoader(localContext, featureId, localLevel).sync();
  }
  
  LearningModuleAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
