/*
 * Syncs one feature's attendance records and then its attendance summary, each through its own
 * loader built from the feature id, context and level.
 */
package io.aida.plato.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Feature;

final class AttendanceAction
  implements Action
{
  final Context context;
  final Feature feature;
  final Level level;
  
  @Override
  public final void execute()
  {
    String featureId = feature.getId();
    // Throws a NullPointerException on a null id, so neither loader runs.
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    new AttendanceLoader(context, featureId, level).sync();
    new AttendanceSummaryLoader(context, featureId, level).sync();
  }
  
  AttendanceAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
