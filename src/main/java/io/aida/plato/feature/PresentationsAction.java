/*
 * Syncs one feature's presentations through a presentation loader built from the feature id,
 * context and level; LearningModuleAction also syncs the same loader type.
 */
package io.aida.plato.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Feature;

final class PresentationsAction
  implements Action
{
  final Context context;
  final Feature feature;
  final Level level;
  
  @Override
  public final void execute()
  {
    String featureId = feature.getId();
    // A null id throws before the loader is created.
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    new PresentationLoader(context, featureId, level).sync();
  }
  
  PresentationsAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
