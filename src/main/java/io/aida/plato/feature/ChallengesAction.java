/*
 * Syncs stored answers for every challenge of one feature: execute fetches the challenge list
 * through a challenge loader, then walks it and syncs one answer store per entry.
 */
package io.aida.plato.feature;

import android.content.Context;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.Level;
import io.aida.plato.helper.Action;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.Feature;

final class ChallengesAction
  implements Action
{
  final Context context;
  final Feature feature;
  final Level level;
  
  @Override
  public final void execute()
  {
    String featureId = feature.getId();
    // A null id throws before any fetch.
    if (featureId == null) {
      Intrinsics.throwNpe();
    }
    // The challenges returned by fetch drive the loop below; if the list is empty, nothing further
    // is synced.
    Iterator<Challenge> challenges = new ChallengeLoader(context, featureId, level).fetch().iterator();
    while (challenges.hasNext())
    {
      Challenge challenge = challenges.next();
      String identity = challenge.getIdentity();
      // There is one ChallengeAnswerStore per challenge, keyed by the shared feature id and that
      // challenge's identity.
      new ChallengeAnswerStore(context, featureId, identity, level).sync();
    }
  }
  
  ChallengesAction(Context paramContext, Feature paramFeature, Level paramLevel)
  {
    context = paramContext;
    feature = paramFeature;
    level = paramLevel;
  }
}
