/*
 * Builds one quiz page per question of a challenge task. Each page gets the level, feature id,
 * position, the question's id and the challenge and task as strings through its arguments bundle.
 * Page count is fixed when the adapter is built, and the pages themselves are tracked by position
 * as they are instantiated.
 */
package io.aida.plato.activities.challenges.quiz;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import io.aida.plato.components.fragments.ViewPagerAdapter;
import compat.pager.base.PageFragment;
import androidx.fragment.app.FragmentManager;

import io.aida.plato.Level;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeTask;

import java.util.HashMap;

public final class QuizPagerAdapter extends ViewPagerAdapter {

   private final Level level;
   private final String featureId;
   private final Challenge challenge;
   private final ChallengeTask challengeTask;
   /**
    * Filled only by `instantiateItem`, so `getFragment` returns null for a position that hasn't
    * been instantiated yet.
    */
   private final HashMap<Integer, QuizFragment> fragments;
   private final int fragmentCount;

   public QuizPagerAdapter(FragmentManager fm, Level level, Context context, String featureId, Challenge challenge, ChallengeTask challengeTask) {
      super(fm);
      this.level = level;
      this.featureId = featureId;
      this.challenge = challenge;
      this.challengeTask = challengeTask;
      this.fragments = new HashMap<>();
      // Taken from the task's question count once; later changes to the task don't change the page
      // count.
      this.fragmentCount = challengeTask.getQuestionCount();
   }

   @Override
   public int getCount() {
      return this.fragmentCount;
   }

   @Override
   public PageFragment getItem(int position) {
      QuizFragment fragment = new QuizFragment();
      Bundle args = new Bundle();
      args.putParcelable("level", this.level);
      args.putString("challenge_task", this.challengeTask.toString());
      args.putString("challenge", this.challenge.toString());
      // The question is picked by the page's position in the task's question list.
      args.putString("question_id", this.challengeTask.getQuestions().get(position).getIdentity());
      args.putString("feature_id", this.featureId);
      args.putInt("position", position);
      fragment.setArguments(args);
      // Called after the arguments are attached, so `init` can already read them.
      fragment.init();
      return fragment;
   }

   /**
    * Keeps each page by position, whether getItem made it or the fragment manager restored it,
    * so pages may come in any order.
    */
   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      QuizFragment fragment = (QuizFragment) super.instantiateItem(container, position);
      this.fragments.put(position, fragment);
      return fragment;
   }

   public final QuizFragment getFragment(int position) {
      return this.fragments.get(position);
   }
}
