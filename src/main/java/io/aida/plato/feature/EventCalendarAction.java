package io.aida.plato.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Feature;

/**
 * Syncs events, then event days, for the same feature id.
 */
final class EventCalendarAction
  implements Action
{
  final Context context;
  final Feature feature;
  final Level level;
  
  @Override
  public final void execute()
  {
    Context localContext1 = context;
    String featureId = feature.getId();
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    Level localLevel = level;
    // Both loaders are built before either sync, so a missing id fails before any data is synced.
    EventLoader localEventLoader = new EventLoader(localContext1, featureId, localLevel);
    Context localContext2 = context;
    featureId = feature.getId();
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    localLevel = level;
    EventDayLoader localEventDayLoader = new EventDayLoader(localContext2, featureId, localLevel);
    localEventLoader.sync();
    // Event days sync only after events.
    localEventDayLoader.sync();
  }
  
  EventCalendarAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
