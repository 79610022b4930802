/*
 * Binds one timeline card layout to several item kinds: posts, polls, notifications,
 * announcements, Instagram and Twitter items, and a profile entry. The constructor looks up views,
 * tints icons, wires listeners and applies the theme once. After that, each item goes through
 * resetViews to restore defaults, then bind, which fills the common header, stores the item and
 * dispatches on item.type to a binder that shows only the views that kind needs. Every listener
 * reads the item field when it fires, so it always acts on the last bound item. Likes run through
 * LikeClickListener, which picks a loader by type, updates the icon and posts EventBus events.
 * Post videos use an ExoPlayer held in player and released through releasePlayer.
 */
package io.aida.plato.components.lists

import `in`.imagesgroup.mrf.R
import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.google.android.exoplayer2.ui.PlayerView
import com.squareup.picasso.Picasso
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.EditPostModalActivity
import io.aida.plato.activities.posts.LikesModalActivity
import io.aida.plato.activities.posts.TimelineItemModalActivity
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.camera.FullScreenPlayerModalActivity
import io.aida.plato.ui.common.BaseViewHolder
import io.aida.plato.ui.common.ThemeHelper
import io.aida.plato.model.Announcement
import io.aida.plato.model.Comment
import io.aida.plato.model.Notification
import io.aida.plato.model.Destination
import io.aida.plato.model.InstagramPost
import io.aida.plato.model.Poll
import io.aida.plato.model.Likable
import io.aida.plato.model.Like
import io.aida.plato.model.Post
import io.aida.plato.model.Tweet
import io.aida.plato.model.Standing
import io.aida.plato.model.User
import io.aida.plato.feature.PollLoader
import io.aida.plato.feature.PostVisibilityLoader
import io.aida.plato.feature.VoteLoader
import io.aida.plato.feature.FeatureCallback
import io.aida.plato.feature.PostController
import io.aida.plato.feature.DeletePostTask
import io.aida.plato.feature.LikeLoader
import io.aida.plato.feature.AppSession
import io.aida.plato.feature.ItemLoader
import io.aida.plato.util.AccessCallback
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.BitmapLoader
import io.aida.plato.util.DocumentFiles
import io.aida.plato.utils.AccessGate
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toaster
import io.aida.plato.utils.images.BitmapSaver
import io.aida.plato.util.avatar.AvatarLoader
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.Level
import io.aida.plato.IdentityUtils
import io.aida.plato.Locales
import io.aida.plato.activities.posts.PostChangedEvent
import io.aida.plato.activities.posts.ActionEvent
import io.aida.plato.activities.timeline.TimelineFilter
import io.aida.plato.ui.common.Translator
import de.greenrobot.event.EventBus
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.UUID
import org.ocpsoft.prettytime.PrettyTime

/**
 * The constructor flags stay fixed for the holder's life. clickable chooses between whole-card
 * click handling and an image-only click. collapseDescription caps the description at five lines
 * behind a read-more link. showComments, showLikes and showShare drive the default visibility in
 * resetViews and bindNotification. A null bottomSheet turns off the long-press menu.
 */
class TimelineItemHolder<T : ComponentItem>(
        val view: View,
        private val level: Level,
        private val context: Context,
        private val themer: ThemeHelper,
        clickable: Boolean,
        private val collapseDescription: Boolean,
        private val showComments: Boolean,
        private val showLikes: Boolean,
        private val showShare: Boolean,
        private val bottomSheet: BottomSheetLayout?) : BaseViewHolder(view), View.OnClickListener, View.OnLongClickListener {

    /**
     * List position from the last bind or setPosition call. Only bindPost reads it, to start a
     * post's video automatically when the value is 0.
     */
    private var position: Int = 0
    /**
     * Becomes true once setStatusCallback runs. From then on, every resetViews shows the publish
     * button and its separator.
     */
    private var hasStatusListener: Boolean = false
    /**
     * Replaced by a fresh AvatarLoader each time a profile or author avatar is loaded.
     */
    private var avatarLoader: AvatarLoader? = null
    /**
     * Created by startVideo and owned by this holder. releasePlayer stops it, releases it and sets
     * it back to null.
     */
    private var player: ExoPlayer? = null
    /**
     * The delayed check in bind sets this to true when the collapsed description is ellipsized,
     * meaning text is hidden. The read-more click expands the text and sets it back to false.
     * resetViews also clears it.
     */
    private var expanded: Boolean = false
    /**
     * Assigned in bind before any type binder runs, because those binders and the postController
     * getter read it. Reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var item: T
    /**
     * Loaded once when the holder is built. Feature lookups, branding and the standings setting
     * are all read from this object.
     */
    private val appData = level.configRepository(context).load()

    private val actionButton: Button = view.findViewById(R.id.action_button)
    private val publishButton: Button = view.findViewById(R.id.publish_button)
    private val card: View = view.findViewById(R.id.card)
    val sourceName: TextView = view.findViewById(R.id.source_name)
    val createdTime: TextView = view.findViewById(R.id.created_time)
    val tag: TextView = view.findViewById(R.id.tag)
    val topDescription: TextView = view.findViewById(R.id.top_description)
    val readMore: TextView = view.findViewById(R.id.read_more)
    val sourceImage: ImageView = view.findViewById(R.id.source_image)
    private val sourceImageProfile: AvatarView = view.findViewById(R.id.source_image_profile)
    private val sourceBadgeImage: ImageView = view.findViewById(R.id.source_badge_image)
    private val logoContainer: RelativeLayout = view.findViewById(R.id.logo_container)
    val contentImage: AspectImageView = view.findViewById(R.id.content_image)
    private val videoPlayer: PlayerView = view.findViewById(R.id.video_player)
    private val videoContainer: RelativeLayout = view.findViewById(R.id.video_container)
    private val videoImage: ImageView = view.findViewById(R.id.video_image)
    private val playImage: ImageView = view.findViewById(R.id.play_image)
    private val playImageContainer: View = view.findViewById(R.id.play_image_container)
    val likeButton: ImageView = view.findViewById(R.id.like)
    val shareButton: ImageView = view.findViewById(R.id.share)
    val deleteButton: ImageView = view.findViewById(R.id.delete)
    val likeCount: TextView = view.findViewById(R.id.like_count)
    /**
     * Looked up as a plain View and cast to AspectImageView. The cast throws ClassCastException if
     * the layout's comment view has a different type.
     */
    private val commentButton: ImageView = view.findViewById<View>(R.id.comment) as AspectImageView
    val commentCount: TextView = view.findViewById(R.id.comments_count)
    private val tagCard: RelativeLayout = view.findViewById(R.id.tag_card)
    private val profileCard: View = view.findViewById(R.id.profile_card)
    val bottomSeparator: View = view.findViewById(R.id.bottom_separator)
    private val publishSeparator: View = view.findViewById(R.id.publish_separator)
    val bottomBar: View = view.findViewById(R.id.bottom_bar)
    private val profileName: TextView = view.findViewById(R.id.profile_name)
    private val profilePoints: TextView = view.findViewById(R.id.profile_points)
    private val profileStatus: TextView = view.findViewById(R.id.profile_status)
    private val likersText: TextView = view.findViewById(R.id.likers_text)
    private val profileImage: AvatarView = view.findViewById(R.id.profile_image)
    private val badgeImage: ImageView = view.findViewById(R.id.badge_image)
    private val pinImage: ImageView = view.findViewById(R.id.pin_image)
    private val standingImageCard: View = view.findViewById(R.id.standing_image_card)
    private val standingContainerProfileCard: RelativeLayout = view.findViewById(R.id.standing_container_profile_card)
    private val standingImageProfileCard: ImageView = view.findViewById(R.id.standing_image_profile_card)
    private val standingTitleProfileCard: TextView = view.findViewById(R.id.standing_title_profile_card)
    private val standingImageCardProfileCard: View = view.findViewById(R.id.standing_image_card_profile_card)
    private val standingContainer: RelativeLayout = view.findViewById(R.id.standing_container)
    private val standingImage: ImageView = view.findViewById(R.id.standing_image)
    private val standingTitle: TextView = view.findViewById(R.id.standing_title)

    /**
     * Icons are tinted once per holder from theme colors. Action icons use the icon color, the pin
     * uses the accent color and the poll icon uses the secondary color.
     */
    private val likeBitmap: Bitmap = BitmapLoader.tinted(context, R.drawable.like, themer.iconColor())
    private val shareBitmap: Bitmap = BitmapLoader.tinted(context, R.drawable.share, themer.iconColor())
    private val commentBitmap: Bitmap = BitmapLoader.tinted(context, R.drawable.comments, themer.iconColor())
    private val deleteBitmap: Bitmap = BitmapLoader.tinted(context, R.drawable.delete_black_filled, themer.iconColor())
    /**
     * Drawn on the hide/show toggle of Instagram and Twitter items while the post is hidden.
     * deleteBitmap is drawn while it is visible.
     */
    private val checkedBitmap: Bitmap = BitmapLoader.tinted(context, R.drawable.checked_black, themer.iconColor())

    private val pinBitmap: Bitmap = BitmapLoader.tinted(context, R.drawable.pin_selected, themer.accentColor())
    private val playBitmap = BitmapLoader.tinted(context, R.drawable.play_filled, themer.iconColor())
    /**
     * showLikedState and showUnlikedState swap between this and likeBitmap.
     */
    private val likeFilledBitmap: Bitmap = BitmapLoader.tinted(context, R.drawable.like_filled, themer.iconColor())
    private val pollBitmap: Bitmap? = BitmapLoader.tinted(context, R.drawable.polls, themer.secondaryColor())
    private val likeLoader: LikeLoader = LikeLoader(context, level)
    private val pollLoader = PollLoader(context, level)
    private val stringProvider: Translator = Translator(context, level)
    private val timeFormatter: PrettyTime


    /**
     * Builds a new AppSession on every read and returns its current user, which can be null.
     * Callers apply !! and so throw NullPointerException when no user is present.
     */
    private val user: User?
        get() {
            val appSession = AppSession(context, level)

            return appSession.currentUser()
        }

    /**
     * Creates a new PostController for the current post's feature on every read. The cast throws
     * ClassCastException unless item is a Post, which is why it is read only on Post paths:
     * bindPost and getLoaderFor.
     */
    private val postController: PostController
        get() = PostController(context, level, (item as Post).featureId)

    init {
        BitmapLoader.tinted(context, R.drawable.checked_balck_filled, themer.iconColor())
        BitmapLoader.tinted(context, R.drawable.quiz, themer.secondaryColor())

        // These views start hidden. loadProfileImage and the badge helpers turn them on for the
        // items that use them.
        sourceImageProfile.setVisibility(View.GONE)
        sourceBadgeImage.setVisibility(View.GONE)
        profilePoints.setVisibility(View.GONE)
        badgeImage.setVisibility(View.GONE)

        // bind uses this to render createdTime as relative text, in the locale configured for this
        // level.
        timeFormatter = PrettyTime()
        timeFormatter.setLocale(Locales.getLocale(context, level))

        commentButton.setImageBitmap(commentBitmap)
        likeButton.setImageBitmap(likeBitmap)
        pinImage.setImageBitmap(pinBitmap)
        shareButton.setImageBitmap(shareBitmap)
        deleteButton.setImageBitmap(deleteBitmap)
        playImage.setImageBitmap(playBitmap)

        // Listeners are attached once here and look up item when they fire, so they stay valid
        // across rebinds of a recycled holder.
        setupListeners(view, clickable)

        applyTheme()
    }

    /**
     * The tag card takes the feature's own color when one is set, otherwise the theme's tag style.
     * The poll image is shown only when the poll has an image URL.
     */
    private fun bindPoll() {
        val poll = item as Poll
        // feature!! throws NullPointerException if the poll's feature id is not in appData.
        val feature = appData.featureById(poll.featureId)
        if (StringUtils.isNotEmpty(feature!!.color)) {
            tagCard.setBackgroundColor(themer.parseColor(feature.color!!))
        } else {
            themer.styleTag(tagCard, Arrays.asList(tag),
                    ArrayList<TextView>())
        }

        if (pollBitmap != null) {
            sourceImage.visibility = View.VISIBLE
            sourceImage.setImageBitmap(pollBitmap)
        }

        tagCard.visibility = View.VISIBLE
        // The tag text is overwritten in stages. It starts as the poll type label, becomes the
        // closed label for closed polls, and for open polls with access granted becomes actionText
        // or the answered label. Example: an open poll with no stored vote ends up showing
        // feature.actionText.
        tag.setText(Poll.TYPE.value())
        if (StringUtils.isNotEmpty(poll.imageUrl)) {
            contentImage.visibility = View.VISIBLE
            showContentImage(poll.imageUrl)
        }

        if (poll.closed) {
            tag.setText(stringProvider.translate("polls.labels.closed"))
        }

        AccessGate.requireAccessOr(context, level, object : AccessCallback {
            override fun onAccessGranted() {
                if (!poll.closed) {
                    // VoteLoader.find returns this poll's stored answer, or null when none is
                    // recorded. That choice selects between the call-to-action text and the
                    // answered label.
                    val answer = VoteLoader(context, feature.id!!, level).find(poll.identity)
                    if (answer == null) {
                        tag.text = feature.actionText
                    } else {
                        tag.text = stringProvider.translate("polls.labels.answered")
                    }
                }
            }
        })
    }

    /**
     * The profile entry replaces the normal card with the profile card. Its contents depend on
     * whether a user is logged in.
     */
    private fun bindProfile() {
        profileCard.setVisibility(View.VISIBLE)
        card.setVisibility(View.GONE)
        if (IdentityUtils.isLoggedIn(context, level)) {
            // The !! assumes a logged-in state always has a current session user. Otherwise this
            // throws NullPointerException.
            val user = user!!

            profileName.text = user.displayName
            profilePoints.setText(user.points)
            if (StringUtils.isNotEmpty(user.status)) {
                profileStatus.visibility = View.VISIBLE
                profileStatus.text = user.status
            } else {
                profileStatus.visibility = View.GONE
            }

            avatarLoader = AvatarLoader()
            avatarLoader!!.loadImage(profileImage, user.avatarUrl, user.fullName)

            // Badge precedence: the primary badge first, then the first badge in the list. With
            // neither, badgeImage stays hidden as resetViews left it.
            val badge = user.primaryBadge
            if (badge != null) {
                loadBadge(badge.imageUrl)
            } else {
                if (user.badges.size != 0) {
                    loadBadge(user.badges[0].imageUrl)
                }
            }

            val standing = user.standing
            // The standing shows only when standings are enabled and the user has one. The cast
            // requires the container background to be a GradientDrawable so its color can be set.
            if (appData.settings.standingsEnabled && standing != null) {
                standingContainerProfileCard.visibility = View.VISIBLE
                Picasso.get().load(standing.imageUrl).into(standingImageProfileCard)
                standingTitleProfileCard.text = standing.title
                val background = standingContainerProfileCard.background as GradientDrawable
                background.setColor(themer.parseColor(standing.color))
            } else {
                standingContainerProfileCard.visibility = View.GONE
            }
        } else {
            // Logged-out state: a default avatar and a "Login" label, with points, status, badge
            // and standing cleared or hidden.
            standingContainerProfileCard.visibility = View.GONE
            badgeImage.setVisibility(View.GONE)

            Picasso.get().load(R.drawable.profile_default).into(profileImage)
            profileName.setText("Login")
            profilePoints.setText("")
            profileStatus.setText("")
        }
    }


    /**
     * Opens the first feature of type "Profile" in a modal. Does nothing when the app has no such
     * feature.
     */
    private fun openProfile() {
        val feature = appData.featureOfType("Profile")
        if (feature != null) {
            val intent = Intent(context, FeatureModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.extra("level", level)
            builder.extra("feature_id", feature.id)
            builder.commit()

            context.startActivity(intent)
        }
    }


    /**
     * The item travels as its toString() payload under "data", along with its type and the three
     * display flags. feature_id is added only for posts.
     */
    private fun openTimelineItem() {
        val intent = Intent(context, TimelineItemModalActivity::class.java)
        val builder = IntentBuilder(intent)
        builder.extra("level", level)
        builder.extra("data", item.toString())
        builder.extra("type", item.type)
        builder.extra("show_likes", showLikes)
        builder.extra("show_comments", showComments)
        builder.extra("show_share", showShare)

        if (item.type == Post.TYPE.value()) {
            builder.extra("feature_id", (item as Post).featureId)
        }
        builder.commit()
        context.startActivity(intent)
    }

    /**
     * Shows every bottom-row control and the separator except the delete button, which stays
     * hidden.
     */
    private fun showBottomRow() {
        bottomSeparator.visibility = View.VISIBLE
        bottomBar.setVisibility(View.VISIBLE)
        likeButton.setVisibility(View.VISIBLE)
        likeCount.setVisibility(View.VISIBLE)
        commentButton.setVisibility(View.VISIBLE)
        commentCount.setVisibility(View.VISIBLE)
        shareButton.setVisibility(View.VISIBLE)
        deleteButton.setVisibility(View.GONE)
    }

    /**
     * Acts only on a Post whose player is live; otherwise it does nothing. It restores the
     * thumbnail and play overlay, detaches the PlayerView, and reloads the post image into
     * contentImage.
     */
    fun releasePlayer() {
        if (item.type == Post.TYPE.value()) {
            val post = item as Post
            if (player != null) {

                player!!.stop()
                player!!.release()
                player = null

                videoImage.visibility = View.VISIBLE
                playImageContainer.visibility = View.VISIBLE
                videoPlayer.player = null

                if (StringUtils.isNotEmpty(post.imageUrl)) {
                    showContentImage(post.imageUrl)
                }
            }
        }
    }

    /**
     * Delegates to startVideo, which builds a new player each time rather than resuming the old
     * one.
     */
    fun resumePlayer() {
        startVideo()
    }

    /**
     * Returns true only when the item is a Post with a non-empty videoUrl. Any other item returns
     * false and leaves the views untouched.
     */
    fun startVideo(): Boolean {
        if (item.type == Post.TYPE.value()) {

            val post = item as Post
            if (StringUtils.isNotEmpty(post.videoUrl)) {

                val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
                val videoTrackSelectionFactory = com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory()
                val trackSelector = com.google.android.exoplayer2.trackselection.DefaultTrackSelector(context, videoTrackSelectionFactory)

                // An existing player is released first, so at most one player is held by this
                // holder at a time.
                if (player != null) {
                    releasePlayer()
                }

                // Adaptive track selection together with a bandwidth meter lets ExoPlayer pick the
                // stream quality.
                player = ExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build()

                // The thumbnail and play overlay are hidden so the PlayerView surface shows
                // through.
                videoImage.visibility = View.GONE
                playImageContainer.visibility = View.GONE
                videoPlayer.player = this@TimelineItemHolder.player
                // Every HTTP request for the video carries the user agent "plato".
                val dataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent("plato")

// This is the MediaSource representing the media to be played.
                val videoSource = com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(post.videoUrl)))
// Prepare the player with the source.
                player!!.prepare(videoSource)
                // Repeats the video indefinitely and starts playback as soon as the player is
                // ready.
                player!!.setRepeatMode(com.google.android.exoplayer2.Player.REPEAT_MODE_ALL)
                player!!.setPlayWhenReady(true)


                return true
            }
        }

        return false
    }

    /**
     * Restores every view to its default. The binders mostly only switch views on, so a recycled
     * holder that is bound without this reset keeps views shown by its previous item.
     */
    fun resetViews() {
        badgeImage.visibility = View.GONE
        sourceImage.visibility = View.GONE
        sourceImageProfile.visibility = View.GONE
        sourceBadgeImage.visibility = View.GONE
        profileCard.visibility = View.GONE
        card.visibility = View.VISIBLE
        contentImage.visibility = View.GONE
        videoContainer.visibility = View.GONE
        bottomSeparator.setVisibility(View.GONE)
        tagCard.visibility = View.GONE
        actionButton.visibility = View.GONE
        readMore.visibility = View.GONE
        topDescription.visibility = View.VISIBLE
        pinImage.visibility = View.GONE

        // hideBottomRow runs first. The share, comment and like controls are then switched back on
        // according to the constructor flags.
        hideBottomRow()
        standingContainerProfileCard.visibility = View.GONE
        standingContainer.visibility = View.GONE
        likersText.text = ""
        likersText.visibility = View.GONE
        // Stops and releases whatever player the PlayerView currently holds, so the previous
        // item's video cannot keep playing into the next bind.
        val player = videoPlayer.player
        if (player != null) {
            player.stop()
            player.release()
        }

        // Collapsed mode caps the description at five lines until read-more expands it. Otherwise
        // the line count is unlimited.
        if (collapseDescription) {
            topDescription.maxLines = 5
            expanded = false
        } else {
            topDescription.maxLines = Integer.MAX_VALUE
        }

        if (hasStatusListener) {
            publishSeparator.visibility = View.VISIBLE
            publishButton.visibility = View.VISIBLE
        } else {
            publishSeparator.visibility = View.GONE
            publishButton.visibility = View.GONE
        }

        shareButton.visibility = if (showShare) View.VISIBLE else View.GONE

        if (showComments) {
            commentCount.visibility = View.VISIBLE
            commentButton.visibility = View.VISIBLE
        } else {
            commentCount.visibility = View.GONE
            commentButton.visibility = View.GONE
        }

        if (showLikes) {
            likeButton.visibility = View.VISIBLE
            likeCount.visibility = View.VISIBLE
        } else {
            likeButton.visibility = View.GONE
            likeCount.visibility = View.GONE
        }
    }

    /**
     * Shows the filled like icon. The like flow, and each binder's access callback, calls this
     * after looking up an existing like.
     */
    fun showLikedState() {
        likeButton.setImageBitmap(likeFilledBitmap)
    }

    fun showUnlikedState() {
        likeButton.setImageBitmap(likeBitmap)
    }

    /**
     * Colors for the card, tag, buttons, profile card, separators and standing badges all come
     * from ThemeHelper. The constructor calls this once.
     */
    override fun applyTheme() {
        bottomSeparator.setBackgroundColor(themer.secondaryColor())
        publishSeparator.setBackgroundColor(themer.secondaryColor())

        themer.styleCard(card,
                Arrays.asList(createdTime, topDescription,
                        likeCount, readMore, commentCount, likersText),
                Arrays.asList(sourceName))

        themer.styleTag(tagCard, Arrays.asList(tag), ArrayList())

        themer.styleButtons(Arrays.asList(actionButton, publishButton))
        themer.styleProfileCard(profileCard, Arrays.asList(profileStatus, profileName, profilePoints), ArrayList())

        profileCard.setBackgroundColor(BitmapLoader.withAlpha(themer.primaryColor(), 0.85f))

        standingTitle.setTextColor(themer.contrastTextColor())
        standingTitleProfileCard.setTextColor(themer.contrastTextColor())

        readMore.setText(stringProvider.translate("global.labels.read_more"))

        playImageContainer.setBackgroundColor(BitmapLoader.withAlpha(themer.accentColor(), .5f))
        // Both standing image cards must have GradientDrawable backgrounds, or these casts throw
        // ClassCastException. Each card is tinted with the contrast text color at 0.2 alpha.
        var background = standingImageCard.background
        (background as GradientDrawable).setColor(themer.contrastTextColor())
        standingImageCard.alpha = 0.2f

        background = standingImageCardProfileCard.background
        (background as GradientDrawable).setColor(themer.contrastTextColor())

        standingImageCardProfileCard.alpha = 0.2f


    }

    /**
     * Whole-card click, wired only when clickable. It routes by type: Profile opens the profile
     * after an access check, Poll opens its feature item, Post opens the item modal, and
     * Notification follows its destination. Any other type does nothing.
     */
    override fun onClick(v: View) {
        if (item.type == "Profile") {
            AccessGate.requireAccess(context, level, object : AccessCallback {
                override fun onAccessGranted() {
                    openProfile()
                }
            })
        } else if (item.type == Poll.TYPE.value()) {
            val poll = item as Poll
            val intent = Intent(context, FeatureItemModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.extra("level", level)
            builder.extra("feature_id", poll.featureId)
            builder.extra("item_id", poll.identity)
            builder.commit()

            context.startActivity(intent)
        } else if (item.type == Post.TYPE.value()) {
            openTimelineItem()
        } else if (item.type == Notification.TYPE.value()) {
            val notification = item as Notification
            val destination: Destination? = notification.destination
            // A notification falls back to the item modal when it has no destination, or when
            // intentFor returns no intent for that destination.
            if (destination != null) {
                val intent = Notification.TYPE.intentFor(context, destination, level,
                        notification.id, false)
                if (intent != null) {
                    context.startActivity(intent)
                } else {
                    openTimelineItem()
                }
            } else {
                openTimelineItem()
            }
        }
    }

    /**
     * Always returns true and so consumes the long press, even when the access check fails or no
     * menu is shown.
     */
    override fun onLongClick(v: View): Boolean {
        AccessGate.requireAccessOr(context, level, object : AccessCallback {
            override fun onAccessGranted() {
                if (bottomSheet != null && item.type == Post.TYPE.value()) {
                    val post = item as Post
                    val owner = post.author.id

                    // The menu appears only for a post's author or an admin. user!! throws
                    // NullPointerException when the session has no user.
                    if (owner == user!!.id || user!!.isAdmin) {
                        val sheetView = MenuSheetView(context, MenuSheetView.MenuType.LIST,
                                "", object : MenuSheetView.OnMenuItemClickListener {

                            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                                // The sheet is dismissed before the chosen action starts its
                                // activity or dialog.
                                if (bottomSheet.isSheetShowing()) {
                                    bottomSheet.dismissSheet()
                                }

                                if (menuItem.getItemId() == R.id.edit_post) {
                                    val intent = Intent(context, EditPostModalActivity::class.java)
                                    val builder = IntentBuilder(intent)
                                    builder.extra("level", level)
                                    builder.extra("post", post.toString())
                                    builder.extra("feature_id", post.featureId)
                                    builder.commit()
                                    context.startActivity(intent)


                                } else if (menuItem.getItemId() == R.id.delete_post) {
                                    val builder = AlertDialog.Builder(context)
                                    builder.setMessage(stringProvider.translate("timeline.message.confirm_delete"))
                                    // Yes runs DeletePostTask. On success it posts an ActionEvent
                                    // carrying the post payload and shows a toast; on failure it
                                    // shows only an error toast.
                                    builder.setPositiveButton(stringProvider.translate("timeline.labels.yes")) { dialog, which ->
                                        DeletePostTask(context, post.featureId,
                                                level).delete(post, object : FeatureCallback<Post>() {
                                            override fun onSuccess(data: Post) {
                                                EventBus.getDefault().post(ActionEvent(post.toString(), Post.TYPE.value()))
                                                Toaster.showSuccess(context, "Post Deleted")
                                            }


                                            override fun onFailure() {
                                                Toaster.showError(context, "Deleting Post Failed")
                                            }
                                        })
                                    }


                                    // No closes the dialog without doing anything.
                                    builder.setNegativeButton(stringProvider.translate("timeline.labels.no"), NoopDialogClickListener)

                                    val alert = builder.create()
                                    alert.show()
                                }

                                return true
                            }
                        }
                        )

                        // The menu is inflated after the sheet is created, so its item titles can
                        // be set before the sheet is shown.
                        sheetView.inflateMenu(R.menu.post_options)

                        val menu = sheetView.getMenu()

                        val editItem = menu.findItem(R.id.edit_post)
                        val deleteItem = menu.findItem(R.id.delete_post)

                        editItem.setTitle("Edit")
                        deleteItem.setTitle(stringProvider.translate("timeline.labels.delete"))

                        bottomSheet.showWithSheetView(sheetView)
                    }
                }
            }
        })

        return true
    }


    /**
     * Shows the badge view. An empty URL falls back to the bundled sponsors drawable.
     */
    private fun loadBadge(url: String?) {
        badgeImage.visibility = View.VISIBLE

        if (StringUtils.isNotEmpty(url)) {
            Picasso.get().load(url).into(badgeImage)
        } else {
            Picasso.get().load(R.drawable.sponsors).into(badgeImage)
        }
    }

    /**
     * Same fallback rule as loadBadge, applied to the small badge beside the author avatar.
     */
    private fun showSourceBadge(url: String?) {
        sourceBadgeImage.visibility = View.VISIBLE

        if (StringUtils.isNotEmpty(url)) {
            Picasso.get().load(url).into(sourceBadgeImage)
        } else {
            Picasso.get().load(R.drawable.sponsors).into(sourceBadgeImage)
        }
    }

    /**
     * Loads the post image into the video thumbnail view, with a placeholder until the image
     * arrives.
     */
    private fun loadVideoThumbnail(mediaUrl: String?) {
        val load = Picasso.get().load(mediaUrl)

        load.placeholder(R.drawable.image_loading_placeholder)
        load.into(videoImage)
    }

    /**
     * bind overwrites this value, so it matters only for a bindPost run before the next bind.
     */
    fun setPosition(position: Int) {
        this.position = position
    }

    /**
     * Only loads the image. Callers make contentImage visible themselves where needed.
     */
    private fun showContentImage(mediaUrl: String?) {
        val load = Picasso.get().load(mediaUrl)

        load.placeholder(R.drawable.image_loading_placeholder)
        load.into(contentImage)
    }

    /**
     * In clickable mode the whole item view handles click and long click. Otherwise only the
     * content image responds, opening a full-screen viewer.
     */
    private fun setupListeners(itemView: View, clickable: Boolean) {
        if (clickable) {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        } else {

            contentImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The tap opens the viewer only when the item has an image URL; otherwise it
                    // is ignored.
                    if (StringUtils.isNotEmpty(item.imageUrl)) {
                        val intent = Intent(context, ShowImageModalActivity::class.java)
                        val builder = IntentBuilder(intent)
                        builder.extra("level", level)
                        builder.extra("url", item.imageUrl)
                        builder.commit()

                        context.startActivity(intent)
                    }
                }
            })
        }

        likeButton.setOnClickListener(LikeClickListener(context, level))

        // Shares title and text through ACTION_SEND. When the item has an image URL and the
        // content image already shows a bitmap, that bitmap is written to a temporary PNG and
        // attached.
        shareButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    val intent = Intent(Intent.ACTION_SEND)
                    if (StringUtils.isNotEmpty(item.title)) {
                        intent.putExtra(Intent.EXTRA_SUBJECT, item.title)
                    }
                    if (StringUtils.isNotEmpty(item.text)) {
                        intent.putExtra(Intent.EXTRA_TEXT, item.text)
                    }

                    // Reads whatever bitmap is currently displayed. A placeholder or another
                    // drawable type gives null, and the share falls back to text only.
                    val bitmap = (contentImage
                            .drawable as? BitmapDrawable)?.bitmap

                    if (StringUtils.isNotEmpty(item.imageUrl) && bitmap != null) {
                        // A random UUID name keeps temporary files from colliding.
                        // FileProvider.getUriForFile throws IllegalArgumentException if the temp
                        // directory is not among the provider's configured paths.
                        val outputFile = File.createTempFile(UUID.randomUUID().toString(), ".png",
                                DocumentFiles.tempDir(context, level))
                        BitmapSaver.save(bitmap, outputFile)

                        intent.type = "image/*"
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "in.imagesgroup.mrf.fileprovider", outputFile))
                        // Grants the receiving app read access to the content URI for this share.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    } else {
                        intent.type = "text/plain"
                    }

                    context.startActivity(intent)

                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        })

        // The likers line opens the list of likes. The cast to Likable throws ClassCastException
        // for items that do not implement it.
        likersText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context, LikesModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.extra("level", level)
                builder.extra("identity", (item as Likable).identity)
                builder.extra("type", item.type)
                if (item.type == Post.TYPE.value()) {
                    builder.extra("feature_id", (item as Post).featureId)
                }
                builder.commit()

                context.startActivity(intent)
            }
        })

        // Opens comments for the current item, adding feature_id for posts just as the likes
        // screen does.
        commentButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context, CommentsModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.extra("level", level)
                builder.extra("identity", (item as Likable).identity)
                builder.extra("type", item.type)
                if (item.type == Post.TYPE.value()) {
                    builder.extra("feature_id", (item as Post).featureId)
                }
                builder.commit()

                context.startActivity(intent)
            }
        })

        // Tapping the avatar opens the author for posts and comments; other types ignore the tap.
        logoContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (item.type == Post.TYPE.value()) {
                    val post = item as Post
                    openUser(post.author)
                } else if (item.type == Comment.TYPE.value()) {
                    val comment = item as Comment
                    openUser(comment.author)
                }
            }
        })

        // Acts only in collapsed mode. With hidden text (expanded true), the tap removes the line
        // limit, relayouts and hides the link. Otherwise it forwards the tap as a click on the
        // whole card.
        readMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (collapseDescription) {
                    if (expanded) {
                        topDescription.maxLines = Int.MAX_VALUE
                        expanded = !expanded
                        topDescription.requestLayout()
                        topDescription.invalidate()
                        readMore.visibility = View.GONE
                    } else {
                        itemView.performClick()
                    }
                }
            }
        })


        // For Instagram and Twitter items this button toggles visibility instead of deleting. A
        // hidden item is shown again, a visible one is hidden, and success posts an ActionEvent.
        deleteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (item.type == InstagramPost.TYPE.value()) {
                    val insta = item as InstagramPost

                    val controller = PostVisibilityLoader(context,
                            insta.featureId!!, level)


                    // The button is dimmed while the request runs. Each callback restores it to
                    // full opacity.
                    deleteButton.alpha = 0.5f

                    if (insta.hidden) {
                        controller.show(insta, object : FeatureCallback<Boolean>() {
                            override fun onSuccess(data: Boolean) {
                                deleteButton.alpha = 1.0f
                                insta.markVisible()

                                EventBus.getDefault().post(ActionEvent(insta.toString(), insta.type))

                                Toaster.showSuccess(context, "Showing post")
                            }

                            // On failure the icon is reset to the checked icon, which matches the
                            // post still being hidden.
                            override fun onFailure() {
                                deleteButton.alpha = 1.0f
                                deleteButton.setImageBitmap(checkedBitmap)
                                Toaster.showError(context, "Showing post failed.")
                            }
                        })
                    } else {
                        controller.hide(insta, object : FeatureCallback<Boolean>() {
                            override fun onSuccess(data: Boolean) {
                                deleteButton.alpha = 1.0f
                                insta.markHidden()


                                EventBus.getDefault().post(ActionEvent(insta.toString(), insta.type))

                                Toaster.showSuccess(context, "Post hidden")
                            }

                            // On failure the icon is reset to the delete icon, which matches the
                            // post still being visible.
                            override fun onFailure() {
                                deleteButton.alpha = 1.0f
                                deleteButton.setImageBitmap(deleteBitmap)
                                Toaster.showError(context, "Hiding post failed")
                            }
                        })
                    }
                } else if (item.type == Tweet.TYPE.value()) {

                    val tweet = item as Tweet

                    val controller = PostVisibilityLoader(context,
                            tweet.featureId!!, level)


                    deleteButton.alpha = 0.5f

                    if (tweet.hidden) {
                        controller.show(tweet, object : FeatureCallback<Boolean>() {
                            override fun onSuccess(data: Boolean) {
                                deleteButton.alpha = 1.0f
                                tweet.markVisible()
                                EventBus.getDefault().post(ActionEvent(tweet.toString(), tweet.type))
                                Toaster.showSuccess(context, "Showing post")
                            }

                            override fun onFailure() {
                                deleteButton.alpha = 1.0f
                                deleteButton.setImageBitmap(checkedBitmap)
                                Toaster.showError(context, "Showing post Failed")
                            }
                        })
                    } else {
                        controller.hide(tweet, object : FeatureCallback<Boolean>() {
                            override fun onSuccess(data: Boolean) {
                                deleteButton.alpha = 1.0f
                                tweet.markHidden()
                                EventBus.getDefault().post(ActionEvent(tweet.toString(), tweet.type))
                                Toaster.showSuccess(context, "Post hidden")
                            }

                            override fun onFailure() {
                                deleteButton.alpha = 1.0f
                                deleteButton.setImageBitmap(deleteBitmap)
                                Toaster.showError(context, "Hiding post failed")
                            }
                        })
                    }
                } else if (item.type == Post.TYPE.value()) {
                }
            }
        })

        // Tapping the video surface opens the full-screen player for the post's video. The !!
        // throws NullPointerException if the PlayerView has no surface view.
        videoPlayer.getVideoSurfaceView()!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context, FullScreenPlayerModalActivity::class.java)
                val builder = IntentBuilder(intent)

                builder.extra("hide_toolbar", true)
                builder.extra("video_path", (item as Post).videoUrl)
                builder.extra("level", level)
                builder.commit()

                context.startActivity(intent)
            }
        })
    }


    /**
     * Tapping your own avatar opens the Profile feature. Any other user opens in a user modal,
     * passed as its toString() payload.
     */
    private fun openUser(user: User) {
        if (user.id == IdentityUtils.getUserId(context, level)) {
            openProfile()
        } else {
            val intent = Intent(context, UserModalActivity::class.java)
            val builder = IntentBuilder(intent)

            builder.extra("level", level)
            builder.extra("user", user.toString())
            builder.commit()
            context.startActivity(intent)
        }
    }

    /**
     * Maps an item type to the loader that stores its likes. Example: the Post type returns a
     * fresh postController and the Notification type returns likeLoader. Any other type throws
     * RuntimeException, and LikeAction filters to these two types before calling.
     */
    private fun getLoaderFor(type: String): ItemLoader<*> {
        if (Post.TYPE.value() == type) {
            return postController
        } else if (Notification.TYPE.value() == type) {
            return likeLoader
        }

        throw RuntimeException("What ??")
    }

    /**
     * Sets the fields every item shares: time, description, title and source image. It then stores
     * the item and runs the binder that matches item.type.
     */
    fun bind(pos: Int, timelineItem: T) {
        this.position = pos
        createdTime.text = timeFormatter.format(timelineItem.createdTime)
        if (StringUtils.isNotEmpty(timelineItem.text)) {
            topDescription.visibility = View.VISIBLE
            topDescription.text = timelineItem.text

            // The ellipsis check needs a finished text layout, so it is posted with a 10 ms delay
            // instead of running immediately.
            if (collapseDescription) {
                // Show "read more" once the collapsed description turns out to be ellipsized
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        val layout = topDescription.layout

                        if (layout != null) {
                            val lines = layout.lineCount
                            // A positive ellipsis count on the last visible line means the
                            // five-line cap cut the text off. For example, with 5 lines and 12
                            // characters ellipsized, read-more is shown.
                            if (lines > 0 && layout.getEllipsisCount(lines - 1) > 0) {
                                readMore.visibility = View.VISIBLE
                                expanded = true
                            }
                        }
                    }
                }, 10)
            }
        } else {
            topDescription.visibility = View.GONE
        }

        sourceName.text = timelineItem.title
        sourceImage.visibility = View.VISIBLE

        // profileImageRes!! throws NullPointerException when the item has no profile image
        // resource.
        Picasso.get().load(timelineItem.profileImageRes!!).into(sourceImage)

        // Must come before the dispatch below, because the binders and the postController getter
        // read item.
        this.item = timelineItem
        // Only the binder whose type string equals item.type runs. A type that matches none keeps
        // just the common fields set above.
        if (timelineItem.type == "Profile") {
            bindProfile()
        }

        if (timelineItem.type == Post.TYPE.value()) {
            bindPost(timelineItem as Post)
        }

        if (timelineItem.type == Announcement.TYPE.value()) {
            bindAnnouncement(timelineItem as Announcement)
        }

        if (timelineItem.type == Notification.TYPE.value()) {
            bindNotification(pos, timelineItem as Notification)
        }

        if (timelineItem.type == Poll.TYPE.value()) {
            bindPoll()
        }

        if (timelineItem.type == InstagramPost.TYPE.value()) {
            bindInstagram(pos, timelineItem as InstagramPost)
        }

        if (timelineItem.type == Tweet.TYPE.value()) {
            bindTwitter(pos, timelineItem as Tweet)
        }
    }

    /**
     * Instagram images are forced to a 1:1 aspect ratio. The tag reads as coming via Instagram.
     */
    private fun bindInstagram(pos: Int, post: InstagramPost) {
        loadSourceImage(pos, post.authorImageUrl)

        if (StringUtils.isNotEmpty(post.imageUrl)) {
            contentImage.visibility = View.VISIBLE
            contentImage.setAspectRatio(1, 1)
            showContentImage(post.imageUrl)
        }

        tagCard.visibility = View.VISIBLE
        tag.text = stringProvider.translate("social.labels.via_instagram")

        AccessGate.requireAccessOr(context, level, object : AccessCallback {
            override fun onAccessGranted() {
                // Admins get the hide/show toggle in place of share. The delete icon means the
                // post is visible and the checked icon means it is hidden. user!! throws
                // NullPointerException if there is no session user.
                if (user!!.isAdmin) {
                    bottomBar.visibility = View.VISIBLE
                    bottomSeparator.visibility = View.VISIBLE
                    shareButton.visibility = View.GONE

                    deleteButton.visibility = View.VISIBLE

                    if (!post.hidden) {
                        deleteButton.setImageBitmap(deleteBitmap)
                    } else {
                        deleteButton.setImageBitmap(checkedBitmap)
                    }
                }
            }
        })
    }


    /**
     * Follows the same rules as bindInstagram: a square image, a via-Twitter tag, and the admin
     * hide/show toggle.
     */
    private fun bindTwitter(pos: Int, tweet: Tweet) {
        loadSourceImage(pos, tweet.authorImageUrl)

        if (StringUtils.isNotEmpty(tweet.imageUrl)) {
            contentImage.visibility = View.VISIBLE
            contentImage.setAspectRatio(1, 1)
            showContentImage(tweet.imageUrl)
        }
        tagCard.visibility = View.VISIBLE
        tag.text = stringProvider.translate("social.labels.via_twitter")


        AccessGate.requireAccessOr(context, level, object : AccessCallback {
            override fun onAccessGranted() {
                if (user!!.isAdmin) {
                    bottomBar.visibility = View.VISIBLE
                    bottomSeparator.visibility = View.VISIBLE
                    deleteButton.visibility = View.VISIBLE

                    shareButton.visibility = View.GONE

                    if (!tweet.hidden) {
                        deleteButton.setImageBitmap(deleteBitmap)
                    } else {
                        deleteButton.setImageBitmap(checkedBitmap)
                    }
                }
            }
        })
    }


    /**
     * A notification's bottom row follows the constructor flags directly. The bar shows if any of
     * likes, comments or share is enabled, and each control follows its own flag.
     */
    private fun bindNotification(pos: Int, notification: Notification) {
        tagCard.visibility = View.VISIBLE
        sourceImage.visibility = View.VISIBLE

        if (showLikes || showComments || showShare) {
            showBottomRow()
        } else {
            hideBottomRow()
        }

        if (showLikes) {
            likeButton.visibility = View.VISIBLE
            likeCount.visibility = View.VISIBLE
            likersText.visibility = View.VISIBLE
        } else {
            likeButton.visibility = View.GONE
            likeCount.visibility = View.GONE
            likersText.visibility = View.GONE
        }

        if (showShare) {
            shareButton.visibility = View.VISIBLE
        } else {
            shareButton.visibility = View.GONE
        }

        if (showComments) {
            commentCount.visibility = View.VISIBLE
            commentButton.visibility = View.VISIBLE
        } else {
            commentCount.visibility = View.GONE
            commentButton.visibility = View.GONE
        }

        // The likers summary shows only when the like button is visible and the summary is
        // non-empty. likersSummary is evaluated twice here.
        if (likeButton.visibility == View.VISIBLE && StringUtils.isNotEmpty(likersSummary(notification))) {
            likersText.visibility = View.VISIBLE
            likersText.text = likersSummary(notification)
        } else {
            likersText.visibility = View.GONE
        }

        if (StringUtils.isNotEmpty(notification.tagColor)) {
            tagCard.setBackgroundColor(themer.parseColor(notification.tagColor!!))
        } else {
            themer.styleTag(tagCard, Arrays.asList(tag),
                    ArrayList<TextView>())
        }

        if (StringUtils.isNotEmpty(notification.tagText)) {
            tag.setText(notification.tagText)
        } else {
            tag.setText(stringProvider.translate("timeline.labels.notification"))
        }

        // pinned!! throws NullPointerException when the notification has no pinned value.
        if (notification.pinned!!) {
            pinImage.visibility = View.VISIBLE
        } else {
            pinImage.visibility = View.GONE
        }

        // The action button appears only when both a label and a URL are present.
        if (StringUtils.isNotEmpty(notification.actionLabel) && StringUtils.isNotEmpty(notification.actionUrl)) {
            actionButton.visibility = View.VISIBLE
            actionButton.text = notification.actionLabel

            actionButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    var c_url = notification.actionUrl
                    if (!c_url!!.startsWith("http://") && !notification.actionUrl.startsWith("https://")) {
                        c_url = "http://" + notification.actionUrl
                    }
                    val url_intent = Intent(Intent.ACTION_VIEW, Uri.parse(c_url))
                    context.startActivity(url_intent)

                }
            })
        }

        // Zero or null counts render as an empty string with an empty content description. A count
        // of 3 gives "3" and the description "3 Comments".
        val s_comment_count = formatCount(notification.commentsCount)
        commentCount.text = s_comment_count
        if (StringUtils.isNotEmpty(s_comment_count)) {
            commentCount.contentDescription = s_comment_count + " Comments"
        } else {
            commentCount.contentDescription = ""
        }

        val s_like_count = formatCount(notification.likesCount)
        likeCount.text = s_like_count
        if (StringUtils.isNotEmpty(s_like_count)) {
            likeCount.contentDescription = s_like_count + " Likes"
        } else {
            likeCount.contentDescription = ""
        }

        if (StringUtils.isNotEmpty(notification.imageUrl)) {
            contentImage.visibility = View.VISIBLE

            showContentImage(notification.imageUrl)
        }

        // The source image uses the notification's icon when one is set, otherwise the app
        // branding logo.
        if (StringUtils.isNotEmpty(notification.iconUrl)) {
            loadSourceImage(pos, notification.iconUrl)
        } else {
            val info = appData.branding
            Picasso.get().load(info.logoUrl).into(sourceImage)
        }
        // The filled like icon shows when likeLoader already has a stored like for this
        // notification id.
        AccessGate.requireAccessOr(context, level, object : AccessCallback {
            override fun onAccessGranted() {
                if (likeLoader.find(notification.id) != null) {
                    showLikedState()
                } else {
                    showUnlikedState()
                }
            }
        })
    }

    /**
     * Returns an empty string for null or 0, so counts of zero display as blank. Example: 12
     * becomes "12".
     */
    private fun formatCount(integer: Int?): String {
        return if (integer != null && integer != 0) integer.toString() else ""

    }

    /**
     * The post's feature options, through TimelineFilter, decide which bottom controls show. A
     * post whose feature is missing gets the full default row.
     */
    private fun bindPost(post: Post) {
        val feature = appData.featureById(post.featureId)
        if (feature != null) {
            val timelineFilter = TimelineFilter(feature.options)
            if (timelineFilter.shareEnabled() || timelineFilter.likesEnabled() || timelineFilter.commentsEnabled()) {
                showBottomRow()
            } else {
                hideBottomRow()
            }

            if (StringUtils.isNotEmpty(post.videoUrl)) {
                videoContainer.visibility = View.VISIBLE
                videoImage.visibility = View.VISIBLE
                playImageContainer.visibility = View.VISIBLE

                // The post image becomes the video thumbnail. When there is a video it is not also
                // shown as contentImage.
                if (StringUtils.isNotEmpty(post.imageUrl)) {
                    loadVideoThumbnail(post.imageUrl)
                }
                // Only the item bound at position 0 starts its video automatically. The others
                // wait for startVideo or resumePlayer.
                if (position == 0) {
                    startVideo()
                }
            }

            if (timelineFilter.shareEnabled()) {
                shareButton.visibility = View.VISIBLE
            } else {
                shareButton.visibility = View.GONE
            }

            if (timelineFilter.likesEnabled()) {
                likeButton.visibility = View.VISIBLE
                likeCount.visibility = View.VISIBLE
                likersText.visibility = View.VISIBLE
            } else {
                likeButton.visibility = View.GONE
                likeCount.visibility = View.GONE
                likersText.visibility = View.GONE
            }

            if (timelineFilter.commentsEnabled()) {
                commentCount.visibility = View.VISIBLE
                commentButton.visibility = View.VISIBLE
            } else {
                commentCount.visibility = View.GONE
                commentButton.visibility = View.GONE
            }
        } else {
            // Without a feature every bottom control except delete is shown, whatever the
            // constructor flags say.
            showBottomRow()
        }

        if (likeButton.visibility == View.VISIBLE && StringUtils.isNotEmpty(likersSummary(post))) {
            likersText.visibility = View.VISIBLE
            likersText.text = likersSummary(post)
        } else {
            likersText.visibility = View.GONE
        }


        loadProfileImage(post.author)

        // The content image shows only for posts without a video, because video posts use the
        // image as the thumbnail.
        if (StringUtils.isEmpty(post.videoUrl)) {
            if (StringUtils.isNotEmpty(post.imageUrl)) {
                contentImage.visibility = View.VISIBLE

                showContentImage(post.imageUrl)
            }
        }

        val s_comment_count = formatCount(post.commentsCount)
        commentCount.text = s_comment_count
        if (StringUtils.isNotEmpty(s_comment_count)) {
            commentCount.contentDescription = s_comment_count + " Comments"
        } else {
            commentCount.contentDescription = ""
        }

        val s_like_count = formatCount(post.likesCount)
        likeCount.text = s_like_count
        if (StringUtils.isNotEmpty(s_like_count)) {
            likeCount.contentDescription = s_like_count + " Likes"
        } else {
            likeCount.contentDescription = ""
        }

        bindStanding(post.author.standing)

        // Liked state is checked only when the post has an identity. The second AccessCallback
        // passed here only hides the delete button.
        AccessGate.requireAccessOr(context, level, object : AccessCallback {
            override fun onAccessGranted() {
                if (post.identity != null) {
                    if (postController.find(post.identity) != null) {
                        showLikedState()
                    } else {
                        showUnlikedState()
                    }
                }
            }
        }, object : AccessCallback {
            override fun onAccessGranted() {
                deleteButton.visibility = View.GONE
            }
        })
    }

    /**
     * Author avatars replace the plain source image. A default picture shows until AvatarLoader
     * loads the real one. The badge rules are the same as in bindProfile.
     */
    private fun loadProfileImage(author: User) {
        Picasso.get().load(R.drawable.profile_default).into(sourceImageProfile)
        sourceImageProfile.visibility = View.VISIBLE
        sourceImage.visibility = View.GONE

        avatarLoader = AvatarLoader()
        avatarLoader!!.loadImage(sourceImageProfile, author.avatarUrl, author.fullName)

        val badge = author.primaryBadge
        if (badge != null) {
            showSourceBadge(badge.imageUrl)
        } else {
            if (author.badges.size != 0) {
                showSourceBadge(author.badges[0].imageUrl)
            }
        }
    }

    /**
     * Shows the standing badge beside the author only when standings are enabled and a standing
     * exists. The container background must be a GradientDrawable to take the standing's color.
     */
    fun bindStanding(standing: Standing?) {
        if (appData.settings.standingsEnabled && standing != null) {
            standingContainer.visibility = View.VISIBLE

            Picasso.get().load(standing.imageUrl).into(standingImage)

            standingTitle.text = standing.title
            val background = standingContainer.background as GradientDrawable
            background.setColor(themer.parseColor(standing.color))
        } else {
            standingContainer.visibility = View.GONE
        }
    }

    /**
     * Announcements keep comments but drop like and share. The like icon's state is still set from
     * the stored record looked up below.
     */
    private fun bindAnnouncement(announcement: Announcement) {
        showBottomRow()

        likeButton.visibility = View.GONE
        likeCount.visibility = View.GONE
        shareButton.setVisibility(View.GONE)

        val user = announcement.author
        val url = user.avatarUrl

        loadProfileImage(announcement.author)

        if (StringUtils.isNotEmpty(announcement.imageUrl)) {
            contentImage.visibility = View.VISIBLE

            showContentImage(announcement.imageUrl)
        }

        // Only the comment count text is set; its content description is left unchanged.
        commentCount.text = formatCount(announcement.commentsCount)

        AccessGate.requireAccessOr(context, level, object : AccessCallback {
            override fun onAccessGranted() {
                // The like state comes from pollLoader.find for the announcement identity. A
                // non-null result shows the filled icon.
                if (pollLoader.find(announcement.identity) != null) {
                    showLikedState()
                } else {
                    showUnlikedState()
                }
            }
        })
    }

    /**
     * The default picture shows first and is replaced when the URL loads. RGB_565 decoding uses 2
     * bytes per pixel instead of 4.
     */
    private fun loadSourceImage(pos: Int, imageUrl: String?) {
        Picasso.get().load(R.drawable.profile_default).into(sourceImage)
        sourceImage.visibility = View.VISIBLE

        if (StringUtils.isNotEmpty(imageUrl)) {
            val url = Uri.parse(imageUrl)
            val load = Picasso.get().load(url)
            load.config(Bitmap.Config.RGB_565)

            load.into(sourceImage)
        }
    }

    /**
     * The publish button appears from the next resetViews on. A click hands the currently bound
     * item to the callback.
     */
    fun setStatusCallback(statusCallback: FeatureCallback<T>) {
        hasStatusListener = true

        publishButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                statusCallback.onSuccess(item)
            }
        })
    }

    /**
     * Builds the "who liked" line from the first two likers and the total count. With no likers it
     * returns an empty string, and the caller then hides the line.
     */
    fun likersSummary(likable: Likable): String {

        if (likable.likers.size == 0) {
            return ""
        }

        if (likable.likers.size == 1) {
            // One liker gives, for example, "Ann" followed by the translated single-liker label.
            return likable.likers[0].displayName + " " + stringProvider.translate("like_likers.labels.one")
        } else if (likable.likers.size == 2 && likable.likesCount == 2) {
            // Exactly two likers and two likes give "Ann & Bo" plus the two-likers label.
            return likable.likers[0].displayName + " & " + likable.likers[1].displayName + " " + stringProvider.translate("like_likers.labels.two")
        } else {

            // Other cases name the first two likers and count the rest. Example: likers Ann and Bo
            // with likesCount 7 give "Ann, Bo & 5" plus the more-likers label.
            val more = likable.likesCount - 2
            return likable.likers[0].displayName + ", " + likable.likers[1].displayName + " & " + more + " " + stringProvider.translate("like_likers.labels.more")
        }
    }


    /**
     * Like clicks first pass an access gate, then run LikeAction against whichever item is bound
     * at that moment.
     */
    inner class LikeClickListener(private val clickContext: Context, private val clickLevel: Level) : View.OnClickListener {

        override fun onClick(v: View) {
            AccessGate.requireAccess(clickContext, clickLevel, LikeAction())
        }

        inner class LikeAction : AccessCallback {

            override fun onAccessGranted() {

                // Only posts and notifications can be liked here. Clicks on any other type are
                // ignored, which also keeps getLoaderFor from throwing.
                if (item.type == Post.TYPE.value() || item.type == Notification.TYPE.value()) {
                    val likable = item as Likable

                    // The local like record pairs the current user id with the item identity. It
                    // is stored or removed after the server call succeeds.
                    val json = JsonBuilder()
                    json.put("user_id", IdentityUtils.getUserId(clickContext, clickLevel))
                    json.put("item_id", likable.identity)

                    val like = Like(json.build())
                    val loader = getLoaderFor(item.type)

                    // Not liked yet: like it, otherwise remove the existing like
                    if (loader.find(likable.identity) == null) {
                        // Liking shows the filled icon at once, and a failure reverts it. Unliking
                        // keeps the filled icon until the server confirms.
                        showLikedState()
                        likeButton.alpha = 0.5f
                        loader.like(likable, LikeCallback(loader, like))
                    } else {
                        likeButton.alpha = 0.5f
                        loader.unlike(likable, UnlikeCallback(loader, like))
                    }
                }
            }

            /**
             * After a successful like, the like record is saved through the loader, the filled
             * icon is confirmed, and a PostChangedEvent with the returned data notifies other
             * screens.
             */
            inner class LikeCallback(private val loader: ItemLoader<*>,
                                     private val like: Like) : FeatureCallback<String>() {

                override fun onSuccess(data: String) {
                    likeButton.alpha = 1f
                    // The saved like is what later find calls use to restore the liked state. Its
                    // result is ignored.
                    loader.saveLike(like, LikeNoopCallback())
                    showLikedState()

                    EventBus.getDefault().post(PostChangedEvent(data, item.type))
                }

                /**
                 * On failure the optimistic filled icon is reverted and an error toast is shown.
                 */
                override fun onFailure() {
                    likeButton.alpha = 1f
                    Toaster.showError(clickContext, "Like failed")
                    showUnlikedState()
                }
            }


            inner class LikeNoopCallback : FeatureCallback<String>() {
                override fun onSuccess(data: String) {}

                override fun onFailure() {
                }
            }

            /**
             * After a successful unlike, the local like record is removed so later find calls
             * report the item as not liked.
             */
            inner class UnlikeCallback(private val loader: ItemLoader<*>,
                                       private val like: Like) : FeatureCallback<String>() {

                override fun onSuccess(data: String) {
                    likeButton.alpha = 1f
                    loader.removeLike(like)
                    showUnlikedState()
                    EventBus.getDefault().post(PostChangedEvent(data, item.type))
                }

                /**
                 * On failure only the opacity is restored. The icon stays filled, matching the
                 * like that still exists.
                 */
                override fun onFailure() {
                    likeButton.alpha = 1f
                    Toaster.showError(clickContext, "Post unlike failed")
                }
            }
        }
    }

    /**
     * Hides every bottom-row control, including delete. It does not touch bottomSeparator, which
     * resetViews hides on its own.
     */
    private fun hideBottomRow() {
        bottomBar.setVisibility(View.GONE)
        likeButton.setVisibility(View.GONE)
        likeCount.setVisibility(View.GONE)
        commentButton.setVisibility(View.GONE)
        commentCount.setVisibility(View.GONE)
        shareButton.setVisibility(View.GONE)
        deleteButton.setVisibility(View.GONE)
    }
}

/**
 * Used for the No button of the delete dialog. The dialog closes on the click and nothing else
 * happens.
 */
internal object NoopDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
