package io.aida.plato.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Feature;

/**
 * Syncs attendance records, then the attendance summary, for the same feature id.
 */
final class AttendanceAction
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
    new AttendanceLoader(localContext, featureId, localLevel).sync();
    localContext = context;
    featureId = feature.getId();
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    localLevel = level;
    // The summary sync runs after the record sync.
    new AttendanceSummaryLoader(localContext, featureId, localLevel).sync();
  }
  
  AttendanceAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
