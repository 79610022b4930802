package io.aida.plato.feature;

import android.content.Context;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.Feature;

/**
 * Fetches all challenges for the feature, then syncs answers for each one. An empty list means no
 * answer sync.
 */
final class ChallengesAction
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
    Iterator localIterator = new ChallengeLoader(localContext, featureId, localLevel).fetch().iterator();
    while (localIterator.hasNext())
    {
      Challenge localChallenge = (Challenge)localIterator.next();
      Context localContext1 = context;
      String challengeFeatureId = feature.getId();
      // The id is read and checked again for every challenge.
      if (challengeFeatureId == null) {
        Intrinsics.throwNpe();
      }
      String identity = localChallenge.getIdentity();
      Level localLevel1 = level;
      // There is one ChallengeAnswerStore per challenge, keyed by the shared feature id and that
      // challenge's identity.
      new ChallengeAnswerStore(localContext1, challengeFeatureId, identity, localLevel1).sync();
    }
  }
  
  ChallengesAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
