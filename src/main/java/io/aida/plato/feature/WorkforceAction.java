/*
 * Syncs one workforce feature: job calls are synced first, then the workforce settings are fetched
 * and their enabled flag goes into the list feature before all its entries are synced.
 */
package io.aida.plato.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Feature;
import io.aida.plato.model.WorkforceSettings;

final class WorkforceAction
  implements Action
{
  final Context context;
  final Feature feature;
  final Level level;
  
  @Override
  public final void execute()
  {
    String featureId = feature.getId();
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    new JobCallFeature(context, featureId, level).sync();
    // The settings must be fetched before the list feature exists, since its constructor takes
    // their isEnabled value.
    WorkforceSettings settings = new WorkforceSettingsLoader(context, featureId, level).fetch();
    WorkforceListFeature listFeature = new WorkforceListFeature(context, featureId, level, settings.isEnabled());
    listFeature.syncAll();
  }
  
  WorkforceAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
