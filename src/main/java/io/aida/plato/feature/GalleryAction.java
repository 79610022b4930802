package io.aida.plato.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Feature;

/**
 * Syncs albums, then all gallery items, for the same feature id.
 */
final class GalleryAction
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
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    Level localLevel = level;
    // Albums sync first, with the fourth argument left empty.
    new AlbumGalleryFeature(localContext, featureId, localLevel, "").sync();
    localContext = context;
    featureId = feature.getId();
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    localLevel = level;
    // Gallery items use syncAll rather than sync.
    new GalleryLoader(localContext, featureId, localLevel).syncAll();
  }
  
  GalleryAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
