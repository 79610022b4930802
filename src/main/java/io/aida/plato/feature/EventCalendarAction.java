/*
 * Syncs one feature's calendar: execute builds an event loader and an event-day loader from the
 * feature id, context and level, then syncs events before event days.
 */
package io.aida.plato.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Feature;

final class EventCalendarAction
  implements Action
{
  final Context context;
  final Feature feature;
  final Level level;
  
  @Override
  public final void execute()
  {
    String featureId = feature.getId();
    // With no id a NullPointerException is thrown and neither loader is created.
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    EventLoader eventLoader = new EventLoader(context, featureId, level);
    EventDayLoader eventDayLoader = new EventDayLoader(context, featureId, level);
    eventLoader.sync();
    eventDayLoader.sync();
  }
  
  EventCalendarAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
