package io.aida.plato.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Feature;

/**
 * Syncs agenda items, then speakers, for the same feature id.
 */
final class AgendaAction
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
    AgendaLoader localAgendaLoader = new AgendaLoader(localContext1, featureId, localLevel);
    Context localContext2 = context;
    featureId = feature.getId();
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    localLevel = level;
    AgendaSpeakerLoader localAgendaSpeakerLoader = new AgendaSpeakerLoader(localContext2, featureId, localLevel);
    localAgendaLoader.sync();
    // Speakers sync only after agenda items.
    localAgendaSpeakerLoader.sync();
  }
  
  AgendaAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
