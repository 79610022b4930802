/*
 * Syncs one feature's gallery data in two steps, first an album gallery feature and then all
 * entries of a gallery loader, both keyed by the feature id.
 */
package io.aida.plato.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Feature;

final class GalleryAction
  implements Action
{
  final Context context;
  final Feature feature;
  final Level level;
  
  @Override
  public final void execute()
  {
    String featureId = feature.getId();
    // A null id throws before either step runs.
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    new AlbumGalleryFeature(context, featureId, level, "").sync();
    new GalleryLoader(context, featureId, level).syncAll();
  }
  
  GalleryAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
