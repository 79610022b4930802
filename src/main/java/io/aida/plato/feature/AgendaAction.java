/*
 * Syncs the agenda data of one feature: execute reads the feature's id and passes it, with the
 * stored context and level, to two loaders, syncing the agenda first and its speakers second.
 */
package io.aida.plato.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Feature;

final class AgendaAction
  implements Action
{
  final Context context;
  final Feature feature;
  final Level level;
  
  @Override
  public final void execute()
  {
    String featureId = feature.getId();
    // A null id throws a NullPointerException here, so neither loader is built or synced.
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    AgendaLoader agendaLoader = new AgendaLoader(context, featureId, level);
    AgendaSpeakerLoader speakerLoader = new AgendaSpeakerLoader(context, featureId, level);
    agendaLoader.sync();
    speakerLoader.sync();
  }
  
  AgendaAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
