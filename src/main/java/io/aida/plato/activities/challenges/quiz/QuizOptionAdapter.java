/*
 * Shows one quiz question's options as a list and records the user's picks as a saved challenge
 * attempt. Each bind reads the stored attempt to decide whether its option is drawn as selected,
 * with checkbox, radio or image styling chosen by the question type. Tapping a row, once access is
 * granted, rewrites the attempt: radio and image questions keep just the tapped option, while
 * checkbox questions toggle it. The new attempt is then saved, a change event is posted and the
 * whole list is rebound, so every row picks up the new selection. Holders keep their current
 * option so that the click handler acts on whatever the row last showed.
 */
package io.aida.plato.activities.challenges.quiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import in.imagesgroup.mrf.R;

import io.aida.plato.Level;
import io.aida.plato.activities.posts.PostChangedEvent;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.ui.common.BaseViewHolder;
import io.aida.plato.ui.common.ThemeHelper;
import io.aida.plato.feature.ChallengeAnswerStore;
import io.aida.plato.utils.AccessGate;
import io.aida.plato.util.BitmapLoader;
import io.aida.plato.util.Callback;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeAttempt;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.model.Question;
import io.aida.plato.model.QuestionOption;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QuizOptionAdapter extends RecyclerView.Adapter<QuizOptionAdapter.OptionViewHolder> {

   private final Context context;
   private final Level level;
   private final String featureId;
   private final LayoutInflater inflater;
   /**
    * Only its identity is read, to build the answer store that `loadAnswer` reads from.
    */
   private Challenge challenge;
   private final Question question;
   private final ChallengeTask challengeTask;
   private final ThemeHelper styler;
   /**
    * Used only for saving; reads go through a fresh store made in `loadAnswer` for the same
    * feature, challenge and level.
    */
   private final ChallengeAnswerStore answerStore;
   private final Bitmap uncheckedBitmap;
   private final Bitmap checkedBitmap;
   private final Bitmap checkedRadioBitmap;
   private final Bitmap uncheckedRadioBitmap;

   public QuizOptionAdapter(
           final Context context, final Level level, final String featureId,
           final Challenge challenge, final ChallengeTask challengeTask, final Question question) {
      super();
      this.context = context;
      this.level = level;
      this.featureId = featureId;
      this.challengeTask = challengeTask;
      this.question = question;

      this.challenge = challenge;
      this.inflater = LayoutInflater.from(this.context);
      this.styler = new ThemeHelper(context, level);
      this.answerStore = new ChallengeAnswerStore(context, featureId, challenge.getIdentity(), level);

      // All four status bitmaps are tinted with the theme colour once, here, and are shared by
      // every row.
      this.checkedBitmap = BitmapLoader.load(this.context, R.drawable.poll_checked, this.styler.getColor());
      this.uncheckedBitmap = BitmapLoader.load(this.context, R.drawable.poll_unchecked, this.styler.getColor());

      this.checkedRadioBitmap = BitmapLoader.load(this.context, R.drawable.checked_radio, this.styler.getColor());
      this.uncheckedRadioBitmap = BitmapLoader.load(this.context, R.drawable.unchecked_radio, this.styler.getColor());
   }

   @Override
   public void onBindViewHolder(QuizOptionAdapter.OptionViewHolder holder, int position) {
      QuestionOption option = this.question.getQuestionBankOptions().get(position);
      // Starts each bind with the image block hidden, so a recycled holder doesn't keep a previous
      // image question's layout; only the image branch shows it again.
      holder.itemView.findViewById(R.id.image_option).setVisibility(View.GONE);

      // The first row has no divider above it; every later row shows one.
      if (position == 0) {
         holder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
      } else {
         holder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
      }

      ((TextView) holder.itemView.findViewById(R.id.title)).setText(option.getText());
      // Must be set on every bind, because the click listener reads the holder's option when the
      // row is tapped.
      holder.setOption(option);

      // Question types are tested in order: checkbox, then radio, then image. A question that is
      // none of these gets only its title, with the status icon left as the holder last had it.
      if (question.isCheckbox()) {
         ((ImageView) holder.itemView.findViewById(R.id.status)).setImageBitmap(uncheckedBitmap);
         if (isSelected(option)) {
            ((ImageView) holder.itemView.findViewById(R.id.status)).setImageBitmap(this.checkedBitmap);
         } else {
            ((ImageView) holder.itemView.findViewById(R.id.status)).setImageBitmap(this.uncheckedBitmap);
         }
      } else if (question.isRadio()) {
         ((ImageView) holder.itemView.findViewById(R.id.status)).setImageBitmap(uncheckedRadioBitmap);
         if (isSelected(option)) {
            ((ImageView) holder.itemView.findViewById(R.id.status)).setImageBitmap(checkedRadioBitmap);
         } else {
            ((ImageView) holder.itemView.findViewById(R.id.status)).setImageBitmap(uncheckedRadioBitmap);
         }
      } else if (question.isImage()){
         // Image options replace the text card entirely and drop the divider even for rows after
         // the first.
         holder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
         holder.itemView.findViewById(R.id.card).setVisibility(View.GONE);
         holder.itemView.findViewById(R.id.image_option).setVisibility(View.VISIBLE);
         Picasso.get().load(option.getImageUrl()).into((AspectImageView) holder.itemView.findViewById(R.id.image));

         // An image option's selection is shown by highlighting its block instead of with a status
         // icon.
         if (isSelected(option)) {
            styler.highlight(holder.itemView.findViewById(R.id.image_option));
         } else {
            styler.unhighlight(holder.itemView.findViewById(R.id.image_option));
         }
      }
   }

   @Override
   public QuizOptionAdapter.OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = this.inflater.inflate(R.layout.challenge_task_quiz_option_card, parent, false);
      return new QuizOptionAdapter.OptionViewHolder(v);
   }

   /**
    * Reads the saved attempt for this task on each call. When nothing is stored, it returns a
    * fresh attempt that holds only the task id, so callers always get an attempt.
    */
   private ChallengeAttempt loadAnswer() {
      ChallengeAnswerStore store = new ChallengeAnswerStore(this.context, this.featureId, challenge.getIdentity(), this.level);
      ChallengeAttempt answer = store.find(this.challengeTask.getIdentity());
      return answer != null ? answer : new ChallengeAttempt(new JSONObject(java.util.Collections.singletonMap("challenge_task_id", this.challengeTask.getIdentity())));
   }

   /**
    * Returns false when the access check fails. Otherwise it checks whether this option's id is
    * among the ids saved for this question. For example, with saved options ["a","c"], option "c"
    * is selected and "b" is not. The store is read again for each row that is bound.
    */
   private boolean isSelected(QuestionOption option) {
      if (AccessGate.check(context, level)) {
         ChallengeAttempt answer = loadAnswer();
         if (answer != null) {
            List<String> options = answer.getAnswer(this.question.getIdentity()).getOptions();
            for (String selected : options) {
               if (Objects.equals(option.getIdentity(), selected)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   @Override
   public int getItemCount() {
      // Row count follows the question's option list directly; no rows are added or filtered.
      return this.question.getQuestionBankOptions().size();
   }


   public final class OptionViewHolder extends BaseViewHolder {

      /**
       * The option bound most recently, so one listener set up in the constructor stays correct
       * across recycling.
       */
      private QuestionOption option;

      public OptionViewHolder(final View itemView) {
         super(itemView);
         itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The edit runs only inside `granted`, so without access a tap changes nothing.
               AccessGate.check(context, level, new Callback() {
                  @Override
                  public void granted() {
                     ChallengeAttempt answer = loadAnswer();
                     // An attempt that is already complete ignores taps.
                     if (!answer.isComplete()) {
                        JSONObject answers = answer.getAssessmentAnswers();
                        // Single-choice types replace this question's entry with exactly the
                        // tapped option id and an empty answer text.
                        if (question.isRadio() || question.isImage()) {
                           try {
                              JsonBuilder answerBuilder = new JsonBuilder();
                              answerBuilder.put("answer_text", "");
                              JsonArrayBuilder options = new JsonArrayBuilder();
                              options.add(OptionViewHolder.this.getOption().getIdentity());
                              answerBuilder.put("options", options.build());
                              JSONObject finalAnswer = answerBuilder.build();
                              answers.put(question.getIdentity(), finalAnswer);
                           } catch (JSONException jex) {
                              // JSON failures on this path are rethrown unchecked and stop the
                              // save.
                              throw new RuntimeException(jex);
                           }
                        } else if (question.isCheckbox()) {
                           // Toggle: drop this option if it was already chosen, otherwise add it
                           List<String> options = answer.getAnswer(question.getIdentity()).getOptions();
                           // Copies every saved id except the tapped one. If the tapped id was
                           // found it stays dropped; otherwise it is appended. For example,
                           // ["a","b"] with "a" tapped gives ["b"], and with "c" tapped gives
                           // ["a","b","c"].
                           boolean removeIfFound = false;
                           JsonArrayBuilder optionsBuilder = new JsonArrayBuilder();
                           for (String selected : options) {
                              if (Objects.equals(selected, getOption().getIdentity())) {
                                 removeIfFound = true;
                              } else {
                                 optionsBuilder.add(selected);
                              }
                           }

                           if (!removeIfFound) {
                              optionsBuilder.add(OptionViewHolder.this.getOption().getIdentity());
                           }

                           JSONArray finalOptions = optionsBuilder.build();
                           // Unticking the last option removes the question's entry instead of
                           // saving an empty list.
                           if (finalOptions.length() == 0) {
                              answers.remove(question.getIdentity());
                           } else {
                              JsonBuilder answerBuilder = new JsonBuilder();
                              answerBuilder.put("answer_text", "");
                              answerBuilder.put("options", finalOptions);
                              JSONObject finalAnswer = answerBuilder.build();
                              try {
                                 answers.put(question.getIdentity(), finalAnswer);
                              } catch (JSONException ex) {
                                 // Here the exception is only printed, so the attempt is saved
                                 // with the question's previous entry.
                                 ex.printStackTrace();
                              }
                           }
                        }

                        // The saved attempt is rebuilt from only the task id and the edited
                        // answers map.
                        JsonBuilder attemptBuilder = new JsonBuilder();
                        attemptBuilder.put("challenge_task_id", challengeTask.getIdentity());
                        attemptBuilder.put("assessment_answers", answers);
                        JSONObject finalUpdatedAnswerContainer = attemptBuilder.build();
                        ChallengeAttempt updatedAnswer = new ChallengeAttempt(finalUpdatedAnswerContainer);
                        answerStore.save(updatedAnswer);

                        // Posted after the save, so listeners that reload the attempt see the new
                        // answer.
                        EventBus.getDefault().post(new PostChangedEvent(challengeTask.toString(), ChallengeTask.Companion.getTYPE()));

                        // Rebinds every row rather than just this one. A radio change also has to
                        // redraw the option that lost its selection.
                        QuizOptionAdapter.this.notifyDataSetChanged();
                     }
                  }
               });
            }
         });
         setupViews();
      }

      public final QuestionOption getOption() {
         return option;
      }

      public final void setOption(QuestionOption option) {
         this.option = option;
      }

      public void setupViews() {
         // Runs once per holder, at construction, so the theme styling isn't reapplied on each
         // bind.
         this.itemView.findViewById(R.id.status).setAlpha(1f);
         styler.applyStyle(this.itemView.findViewById(R.id.card), Arrays.asList((TextView) this.itemView.findViewById(R.id.title)), new ArrayList<>());
         this.itemView.findViewById(R.id.divider).setBackgroundColor(styler.getColor());
         // The divider uses the theme colour at 10% opacity.
         itemView.findViewById(R.id.divider).setAlpha(0.1f);
      }



   }
}
