/*
 * Shows the tasks of one challenge as a chain of cards and opens a task's detail screen when an
 * unlocked card is tapped. The constructor tints one icon per task kind with the level's theme
 * colors and wraps each in an inset drawable that every card reuses. On each bind the adapter
 * first resets every view the states touch, then looks up the stored attempt for the task and
 * styles the card as completed, as the next task to do, or as locked. Which card counts as next
 * depends on furthestCompletedPosition, which binding raises and the holder's click listener
 * reads. The order in which cards are bound therefore shapes both how they look and which cards
 * respond to taps.
 */
package io.aida.plato.activities.challenges;

import agency.tango.android.avatarview.views.AvatarView;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import in.imagesgroup.mrf.R;

import io.aida.plato.Level;
import io.aida.plato.ui.common.BaseViewHolder;
import io.aida.plato.ui.common.ThemeHelper;
import io.aida.plato.ui.common.Translator;
import io.aida.plato.feature.ChallengeAnswerStore;
import io.aida.plato.feature.AppSession;
import io.aida.plato.util.BitmapLoader;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.avatar.AvatarLoader;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeAttempt;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.model.ChallengeTaskList;
import io.aida.plato.model.User;

import kotlin.jvm.internal.Intrinsics;

public final class ChallengeTaskAdapter extends RecyclerView.Adapter<ChallengeTaskAdapter.TaskViewHolder> {
    private final Context context;
    private final Challenge challenge;

    /**
     * Position n on screen is always challengeTasks.get(n). The list is not filtered or reordered
     * before use.
     */
    private final ChallengeTaskList challengeTasks;
    private final Level level;

    /**
     * Used twice: to build the progress store, and as the feature_id extra sent to the detail
     * screen.
     */
    private final String featureId;
    // Position of the furthest bound completed task, -1 if none
    private int furthestCompletedPosition;

    private final LayoutInflater inflater;
    /**
     * Theme colors are resolved once for the level. Primary tints most icons and both bars, and
     * accent tints only the ok mark. Background fills the task circle and its resting border, and
     * text color marks the border of completed and next cards.
     */
    private final ThemeHelper colors;
    private final Translator labels;
    /**
     * The seven bitmaps are created once in the constructor and afterwards are used only through
     * the inset drawables below.
     */
    private final Bitmap puzzleIcon;
    private final Bitmap cameraIcon;
    private final Bitmap locationIcon;
    private final Bitmap qrIcon;
    private final Bitmap quizIcon;
    private final Bitmap lockIcon;
    private final Bitmap okIcon;
    /**
     * Each drawable insets its bitmap by 16dp on every side, so the icon sits inside the circular
     * image instead of filling it. One instance per kind is set on every card that needs that
     * icon.
     */
    private final InsetDrawable cameraDrawable;
    private final InsetDrawable locationDrawable;
    private final InsetDrawable puzzleDrawable;
    private final InsetDrawable qrDrawable;
    private final InsetDrawable quizDrawable;
    private final InsetDrawable lockDrawable;
    private final InsetDrawable okDrawable;

    /**
     * Holds the stored attempts; onBindViewHolder asks it for each task's attempt by task id.
     */
    private final ChallengeAnswerStore progressStore;
    private final AvatarLoader avatarLoader;

    private final User sessionUser;

    /**
     * All arguments are checked for null first, and a null argument throws before any field is
     * set. Tinting and drawable creation all happen here, so that cost is paid once per adapter
     * instead of once per bind.
     */
    public ChallengeTaskAdapter(Context context, Challenge challenge, ChallengeTaskList challengeTasks, Level level, String featureId) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(challenge, "challenge");
        Intrinsics.checkParameterIsNotNull(challengeTasks, "challengeTasks");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");


        this.context = context;
        this.challenge = challenge;
        this.challengeTasks = challengeTasks;
        this.level = level;
        this.featureId = featureId;

        // -1 means no completed card has been bound yet, so position 0 (which equals -1 + 1) binds
        // as the next task until a completed card raises this value.
        this.furthestCompletedPosition = -1;

        this.inflater = LayoutInflater.from(this.context);

        colors = new ThemeHelper(this.context, this.level);
        labels = new Translator(this.context, this.level);

        this.puzzleIcon = BitmapLoader.tintedBitmap(this.context, R.drawable.puzzle_selected,
                this.colors.getPrimaryColor());
        this.cameraIcon = BitmapLoader.tintedBitmap(this.context, R.drawable.camera,
                this.colors.getPrimaryColor());
        this.locationIcon = BitmapLoader.tintedBitmap(this.context, R.drawable.location_black_filled,
                this.colors.getPrimaryColor());
        this.qrIcon = BitmapLoader.tintedBitmap(this.context, R.drawable.qr_selected,
                this.colors.getPrimaryColor());
        this.quizIcon = BitmapLoader.tintedBitmap(this.context, R.drawable.quiz_selected,
                this.colors.getPrimaryColor());
        this.lockIcon = BitmapLoader.tintedBitmap(this.context, R.drawable.lock_filled,
                this.colors.getPrimaryColor());
        this.okIcon = BitmapLoader.tintedBitmap(this.context, R.drawable.ok,
                this.colors.getAccentColor());

        this.cameraDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.cameraIcon), BitmapLoader.dpToPx(this.context, 16));
        this.locationDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.locationIcon), BitmapLoader.dpToPx(this.context, 16));
        this.puzzleDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.puzzleIcon), BitmapLoader.dpToPx(this.context, 16));
        this.qrDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.qrIcon), BitmapLoader.dpToPx(this.context, 16));
        this.quizDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.quizIcon), BitmapLoader.dpToPx(this.context, 16));
        this.lockDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.lockIcon), BitmapLoader.dpToPx(this.context, 16));
        this.okDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.okIcon), BitmapLoader.dpToPx(this.context, 16));

        // The store is built from the feature id, the challenge identity and the level. Lookups
        // against it then pass only a task id.
        this.progressStore = new ChallengeAnswerStore(this.context, this.featureId,
                this.challenge.getIdentity(),
                this.level);

        this.avatarLoader = new AvatarLoader();

        // The session user supplies the avatar on the next card and must be non-null whenever such
        // a card is bound.
        this.sessionUser = new AppSession(this.context, this.level).getUser();

    }

    /**
     * Binding runs in three phases: reset, common content, then one of three state branches. The
     * reset matters because holders are recycled, so a view left hidden, faded or pulsing by a
     * previous task would otherwise carry over. Any view lookup that returns null throws
     * NullPointerException, so the card layout must contain every id used here.
     */
    @Override
    public void onBindViewHolder(TaskViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        holder.applyColors();

        AvatarView profileImage = holder.itemView.findViewById(R.id.profile_image);
        if (profileImage == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Stops the pulse left on the avatar by an earlier binding of this holder.
        if (profileImage.getTag() instanceof ValueAnimator) ((ValueAnimator) profileImage.getTag()).cancel();
        // Scale goes back to 1 because cancel() stops the animator wherever it is in its cycle,
        // which can leave the avatar at any scale between 1 and 1.08.
        profileImage.setScaleX(1F);
        profileImage.setScaleY(1F);

        // The first card hides its top bar and every other card shows it. Visibility is set on
        // both paths because a recycled holder may arrive from either kind of position.
        if (position == 0) {
            View topBar = holder.itemView.findViewById(R.id.top_bar);
            if (topBar == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            topBar.setVisibility(View.GONE);

        } else {
            View topBar = holder.itemView.findViewById(R.id.top_bar);
            if (topBar == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            topBar.setVisibility(View.VISIBLE);
        }

        // Both bars return to full opacity here, and the state branches below fade them again
        // where needed.
        View topBar = holder.itemView.findViewById(R.id.top_bar);
        if (topBar == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        topBar.setAlpha(1F);

        View bottomBar = holder.itemView.findViewById(R.id.bottom_bar);
        if (bottomBar == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        bottomBar.setAlpha(1F);
        ChallengeTask task = this.challengeTasks.get(position);
        Intrinsics.checkExpressionValueIsNotNull(task, "this.challengeTasks[position]");
        // Points start hidden. Only the completed branch can show them, and only when the task has
        // points.
        TextView points = holder.itemView.findViewById(R.id.points);
        if (points == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        points.setVisibility(View.GONE);

        // The status circle and the avatar share one slot. The reset shows the avatar and hides
        // the status, and the completed and locked branches swap the two.
        CircleImageView statusImage = holder.itemView.findViewById(R.id.status_image);
        if (statusImage == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        statusImage.setVisibility(View.INVISIBLE);

        AvatarView profileAvatar = holder.itemView.findViewById(R.id.profile_image);
        if (profileAvatar == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        profileAvatar.setVisibility(View.VISIBLE);

        holder.setTask(task);
        CircleImageView taskImage = holder.itemView.findViewById(R.id.task_image);
        if (taskImage == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        taskImage.setAlpha(1F);
        // Clearing the drawable means a task that matches none of the five kind checks below shows
        // an empty circle, not a previous task's icon.
        taskImage.setImageDrawable(null);
        CircleImageView taskBorder = holder.itemView.findViewById(R.id.task_image);
        if (taskBorder == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        taskBorder.setBorderColor(this.colors.getBackgroundColor());
        TextView taskTitle = holder.itemView.findViewById(R.id.task_title);
        if (taskTitle == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        taskTitle.setText(task.getTitle());
        // The kind checks run in a fixed order and the first match wins. A task that reports more
        // than one kind shows the earliest icon, checked as QR, then photo, quiz, location and
        // puzzle.
        if (task.isQrTask()) {
            CircleImageView taskIcon = holder.itemView.findViewById(R.id.task_image);
            if (taskIcon == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            taskIcon.setImageDrawable(this.qrDrawable);
        } else if (task.isPhotoTask()) {
            CircleImageView taskIcon = holder.itemView.findViewById(R.id.task_image);
            if (taskIcon == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            taskIcon.setImageDrawable(this.cameraDrawable);
        } else if (task.isQuizTask()) {
            CircleImageView taskIcon = holder.itemView.findViewById(R.id.task_image);
            if (taskIcon == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            taskIcon.setImageDrawable(this.quizDrawable);
        } else if (task.isLocationTask()) {
            CircleImageView taskIcon = holder.itemView.findViewById(R.id.task_image);
            if (taskIcon == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            taskIcon.setImageDrawable(this.locationDrawable);
        } else if (task.isPuzzleTask()) {
            CircleImageView taskIcon = holder.itemView.findViewById(R.id.task_image);
            if (taskIcon == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            taskIcon.setImageDrawable(this.puzzleDrawable);
        }
        // The attempt is stored on the holder, together with the bound position, for the click
        // listener to use. If the store returns no attempt, complete stays null and the bind
        // throws NullPointerException, so every listed task needs a stored attempt before it is
        // bound.
        ChallengeAttempt attempt = this.progressStore.find(task.getId());
        holder.setProgress(attempt);
        holder.setPosition(position);
        Boolean complete;
        if (attempt != null) {
            complete = attempt.isComplete();

        } else {
            complete = null;
        }
        if (complete == null) {
            Intrinsics.throwNpe();
            throw null;
        } else if (complete.booleanValue()) {

            // Completed card: the border takes the text color, the icon fades slightly to 0.9,
            // both bars stay fully opaque, and the ok mark replaces the avatar.
            CircleImageView taskImageDone = holder.itemView.findViewById(R.id.task_image);
            if (taskImageDone == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            taskImageDone.setBorderColor(this.colors.getTextColor());
            CircleImageView taskImageAlpha = holder.itemView.findViewById(R.id.task_image);
            if (taskImageAlpha == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            taskImageAlpha.setAlpha(0.9F);
            View topBarDone = holder.itemView.findViewById(R.id.top_bar);
            if (topBarDone == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            topBarDone.setAlpha(1F);

            View bottomBarDone = holder.itemView.findViewById(R.id.bottom_bar);
            if (bottomBarDone == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            bottomBarDone.setAlpha(1F);

            AvatarView profileHidden = holder.itemView.findViewById(R.id.profile_image);
            if (profileHidden == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            profileHidden.setVisibility(View.INVISIBLE);
            CircleImageView statusShown = holder.itemView.findViewById(R.id.status_image);
            if (statusShown == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            statusShown.setVisibility(View.VISIBLE);

            CircleImageView statusDrawn = holder.itemView.findViewById(R.id.status_image);
            if (statusDrawn == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            statusDrawn.setImageDrawable(this.okDrawable);
            if (task.hasPoints()) {
                TextView pointsShown = holder.itemView.findViewById(R.id.points);
                if (pointsShown == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                pointsShown.setVisibility(View.VISIBLE);
            }

            TextView pointsText = holder.itemView.findViewById(R.id.points);
            if (pointsText == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // The number comes first, then a space, then the translated label; an attempt worth 20
            // with a label translated as "pts" gives "20 pts". The text is set even when the view
            // stays hidden, because hasPoints only controls visibility. getPoints receives the
            // attempt, so the value shown can depend on it.
            pointsText.setText(String.format("%s %s", String.valueOf(task.getPoints(attempt)), this.labels.translate("challenge_task.labels.points")));
            // Records the furthest completed card bound so far, so the card after it binds as the
            // next task whatever order the cards are bound in. It is never set back to -1.
            this.furthestCompletedPosition = Math.max(this.furthestCompletedPosition, position);

        } else if (position == this.furthestCompletedPosition + 1) {

            // Next card: the task is incomplete and sits right after the furthest completed card
            // bound so far. With tasks 0 and 1 complete and bound in order, the value becomes 1,
            // so task 2 binds here and task 3 binds as locked. Because only the maximum is kept,
            // gaps are possible. If task 1 is incomplete and task 3 is complete, binding 0 to 4 in
            // order makes both 1 and 4 next cards, and 2 locked.
            View topBarNext = holder.itemView.findViewById(R.id.top_bar);
            if (topBarNext == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            topBarNext.setAlpha(1F);

            View bottomBarNext = holder.itemView.findViewById(R.id.bottom_bar);
            if (bottomBarNext == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            // Here the top bar stays fully opaque while the bottom bar drops to 0.3. This is the
            // only state that mixes the two.
            bottomBarNext.setAlpha(0.3F);

            AvatarView profileAnimated = holder.itemView.findViewById(R.id.profile_image);
            if (profileAnimated == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Only next-card binds read the session user, so a null user makes just those binds
            // throw; completed and locked cards never touch it.
            if (this.sessionUser == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            this.avatarLoader.loadImage(profileAnimated, this.sessionUser.getAvatarUrl(), this.sessionUser.getName());

            CircleImageView taskImageNext = holder.itemView.findViewById(R.id.task_image);
            if (taskImageNext == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            taskImageNext.setBorderColor(this.colors.getTextColor());
            // The pulse scales the avatar from its reset value of 1 up to 1.08 over 1200 ms.
            // REVERSE with INFINITE repeats brings it back down and loops forever, so one full
            // in-and-out cycle takes 2400 ms. The animator is kept in the avatar's tag so the
            // reset at the start of the next bind can cancel it.
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                    profileAnimated,
                    PropertyValuesHolder.ofFloat("scaleX", 1.08F),
                    PropertyValuesHolder.ofFloat("scaleY", 1.08F));

            Intrinsics.checkExpressionValueIsNotNull(animator, "scaleDown");
            animator.setDuration(1200L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
            profileAnimated.setTag(animator);

        } else {
            // Locked card: both bars and the icon fade to 0.3, the lock replaces the avatar, and
            // the title is blanked. The task therefore stays unnamed until a later bind finds it
            // next or completed.
            View topBarLocked = holder.itemView.findViewById(R.id.top_bar);
            if (topBarLocked == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            topBarLocked.setAlpha(0.3F);
            View bottomBarLocked = holder.itemView.findViewById(R.id.bottom_bar);
            if (bottomBarLocked == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            bottomBarLocked.setAlpha(0.3F);
            CircleImageView taskImageLocked = holder.itemView.findViewById(R.id.task_image);
            if (taskImageLocked == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            taskImageLocked.setAlpha(0.3F);
            AvatarView profileLocked = holder.itemView.findViewById(R.id.profile_image);
            if (profileLocked == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            profileLocked.setVisibility(View.INVISIBLE);

            CircleImageView statusLocked = holder.itemView.findViewById(R.id.status_image);
            if (statusLocked == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            statusLocked.setVisibility(View.VISIBLE);

            CircleImageView statusLockedDrawn = holder.itemView.findViewById(R.id.status_image);
            if (statusLockedDrawn == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            statusLockedDrawn.setImageDrawable(this.lockDrawable);
            TextView taskTitleLocked = holder.itemView.findViewById(R.id.task_title);
            if (taskTitleLocked == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // This overwrites the title set by the common step. The next bind sets the title again
            // before any branch runs, so a card that leaves the locked state shows its title.
            taskTitleLocked.setText("");
        }
    }

    /**
     * Every card uses one layout, and viewType is ignored. attachToRoot is false because
     * RecyclerView adds the view to the parent itself; the parent is passed only so the layout
     * params resolve against it.
     */
    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View itemView = this.inflater.inflate(R.layout.challenge_task_card, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(itemView, "inflater.inflate(R.layou…task_card, parent, false)");
        return new TaskViewHolder(itemView);
    }

    /**
     * Reports the list's current size. After the list changes, the adapter must be notified for
     * the cards on screen to follow.
     */
    @Override
    public int getItemCount() {
        return this.challengeTasks.size();
    }

    /**
     * Keeps what the last bind gave it, the task, the attempt and the position, so the click
     * listener can act on that card without going back to the list. As an inner class it reads the
     * adapter's context, colors and furthestCompletedPosition directly.
     */
    public final class TaskViewHolder extends BaseViewHolder {
        private ChallengeTask task;
        private ChallengeAttempt progress;
        private int position;

        public TaskViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            // The listener is attached once, when the holder is created, and reads the holder's
            // fields on every tap. It therefore acts on the task most recently bound into this
            // holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ChallengeAttempt attempt = TaskViewHolder.this.getTaskProgress();
                    if (attempt == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // The position check uses the adapter's value at tap time, not at bind time. A
                    // later bind of a further completed card can therefore change which card opens.
                    if (attempt.isComplete() || TaskViewHolder.this.getBoundPosition() == ChallengeTaskAdapter.this.furthestCompletedPosition + 1) {
                        // Only completed cards and the current next card open the detail screen;
                        // taps on locked cards do nothing. The task and the challenge are sent as
                        // their toString() forms, so the receiving screen works from those
                        // strings.
                        Intent intent = new Intent(ChallengeTaskAdapter.this.context, ChallengeTaskModalActivity.class);
                        IntentBuilder builder = new IntentBuilder(intent);
                        builder.putLevel("level", ChallengeTaskAdapter.this.level);
                        ChallengeTask challengeTask = TaskViewHolder.this.getChallengeTask();
                        if (challengeTask == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        builder.putString("challenge_task", challengeTask.toString());
                        builder.putString("feature_id", ChallengeTaskAdapter.this.featureId);
                        builder.putBoolean("hide_toolbar", true);
                        builder.putString("challenge", ChallengeTaskAdapter.this.challenge.toString());
                        // build() runs before startActivity. The intent handed to the builder's
                        // constructor is the one started below.
                        builder.build();

                        ChallengeTaskAdapter.this.context.startActivity(intent);
                    }
                }
            });
        }

        public final ChallengeTask getChallengeTask() {
            return this.task;
        }

        public final ChallengeAttempt getTaskProgress() {
            return this.progress;
        }

        /**
         * This is the position recorded at bind time. It does not change if items move without a
         * rebind.
         */
        public final int getBoundPosition() {
            return this.position;
        }

        /**
         * Paints the colors that are the same in every state and runs at the top of each bind. The
         * border it sets to the background color is set again by the bind's common step, then
         * replaced with the text color for completed and next cards.
         */
        public void applyColors() {
            CircleImageView taskImage = itemView.findViewById(R.id.task_image);
            if (taskImage == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            taskImage.setCircleBackgroundColor(ChallengeTaskAdapter.this.colors.getBackgroundColor());
            CircleImageView taskBorder = itemView.findViewById(R.id.task_image);
            if (taskBorder == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            taskBorder.setBorderColor(ChallengeTaskAdapter.this.colors.getBackgroundColor());

            View topBar = itemView.findViewById(R.id.top_bar);
            if (topBar == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            topBar.setBackgroundColor(ChallengeTaskAdapter.this.colors.getPrimaryColor());

            View bottomBar = itemView.findViewById(R.id.bottom_bar);
            if (bottomBar == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            bottomBar.setBackgroundColor(ChallengeTaskAdapter.this.colors.getPrimaryColor());

            TextView points = itemView.findViewById(R.id.points);
            if (points == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            points.setTextColor(ChallengeTaskAdapter.this.colors.getTextColor());

            TextView taskTitle = itemView.findViewById(R.id.task_title);
            if (taskTitle == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            taskTitle.setTextColor(ChallengeTaskAdapter.this.colors.getTextColor());
        }

        /**
         * The three setters are called only from onBindViewHolder, once each per bind, and all
         * before the state branch runs.
         */
        public final void setTask(ChallengeTask task) {
            this.task = task;
        }

        public final void setPosition(int position) {
            this.position = position;
        }

        public final void setProgress(ChallengeAttempt progress) {
            this.progress = progress;
        }
    }
}
