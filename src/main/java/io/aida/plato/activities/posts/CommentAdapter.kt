/*
 * Binds each comment of a post to a themed card that shows its author avatar, optional standing
 * badge, relative creation time, text and, when enabled, up and down vote controls. CommentAdapter
 * builds the shared formatter, theme and tinted icons once, and onBindViewHolder fills a recycled
 * CommentViewHolder and then asks per-post vote stores whether the user already voted, to pick
 * filled or outline icons. Vote clicks go through an access gate, send the vote, and on success
 * update both local stores, fix the icons if the holder still shows that comment, and post a
 * PostChangedEvent on the default EventBus.
 */
package io.aida.plato.activities.posts

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import `in`.imagesgroup.mrf.R
import io.aida.plato.IdentityUtils
import io.aida.plato.Level
import io.aida.plato.Locales
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.lists.BaseAdapter
import io.aida.plato.feature.Callback
import io.aida.plato.feature.DownVoteStore as DownvoteStore
import io.aida.plato.feature.DownvoteStoreImpl
import io.aida.plato.feature.VoteFeature
import io.aida.plato.feature.VoteFeatureImpl
import io.aida.plato.model.AppConfig
import io.aida.plato.model.Comment
import io.aida.plato.model.CommentList
import io.aida.plato.model.DownVote
import io.aida.plato.model.Standing
import io.aida.plato.model.UpVote
import io.aida.plato.ui.common.BaseViewHolder
import io.aida.plato.ui.common.ThemeHelper
import io.aida.plato.util.AccessCallback
import io.aida.plato.utils.AccessGate
import io.aida.plato.util.BitmapLoader
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toaster
import io.aida.plato.util.avatar.AvatarLoader
import io.aida.plato.util.json.JsonBuilder
import de.greenrobot.event.EventBus
import org.ocpsoft.prettytime.PrettyTime
import java.util.ArrayList
import java.util.Arrays

/**
 * A null postId means holders get no vote click listeners and binding does no vote lookup;
 * showVoteBar only decides whether the vote bar is visible.
 */
class CommentAdapter(private val context: Context,
                     private val level: Level,
                     private val comments: CommentList,
                     private val postId: String?,
                     private val showVoteBar: Boolean) : BaseAdapter<Comment, CommentAdapter.CommentViewHolder>(comments) {


    /**
     * Formats creation times relative to now, in the locale that Locales.LocaleUtils returns for
     * this context and level, which init sets once for all rows.
     */
    private val prettyTime: PrettyTime
    private val theme: ThemeHelper
    private val config: AppConfig
    /**
     * All four icons are tinted with the same theme icon color, so only the outline or filled
     * shape tells the user whether a vote is active; they are built once and shared by every
     * holder.
     */
    private val upvoteBitmap: Bitmap
    private val downvoteBitmap: Bitmap
    private val upvoteFilledBitmap: Bitmap
    private val downvoteFilledBitmap: Bitmap
    /**
     * Created on the first onCreateViewHolder call and reused for every later card.
     */
    private var inflater: LayoutInflater? = null
    /**
     * Assigned a new AvatarLoader on every bind; the field holds only the most recent one.
     */
    private var imageHelper: AvatarLoader? = null

    init {

        prettyTime = PrettyTime()
        prettyTime.setLocale(Locales.LocaleUtils.getLocale(context, level))

        theme = ThemeHelper(context, level)
        config = level.configRepository(context).load()

        upvoteBitmap = BitmapLoader.tinted(context, R.drawable.upvote, theme.iconColor())
        downvoteBitmap = BitmapLoader.tinted(context, R.drawable.downvote, theme.iconColor())
        upvoteFilledBitmap = BitmapLoader.tinted(context, R.drawable.upvote_filled, theme.iconColor())
        downvoteFilledBitmap = BitmapLoader.tinted(context, R.drawable.downvote_filled, theme.iconColor())

    }

    /**
     * Every view a bind touches is reset explicitly (visibility, text, icons), because
     * RecyclerView reuses holders and any field left unset would still show the previous comment's
     * state.
     */
    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val profileView = holder.itemView.findViewById<AvatarView>(R.id.source_image_profile)!!
        profileView.visibility = View.VISIBLE
        val comment = comments[position]
        // The vote count is filled only when the bar is shown; with the bar hidden the count view
        // is GONE, so its old text is never seen.
        if (showVoteBar) {
            holder.showVoteControls()
            // For example, an upvoteCount of 3 gives the text "3" and the content description "3
            // Up Votes" for screen readers.
            val upvotes = comment.upvoteCount().toString()
            var view = holder.itemView.findViewById<TextView>(R.id.upvote_count)!!
            view.text = upvotes
            if (StringUtils.isPresent(upvotes)) {
                view = holder.itemView.findViewById<TextView>(R.id.upvote_count)!!
                view.contentDescription = "$upvotes Up Votes"
            } else {
                view = holder.itemView.findViewById<TextView>(R.id.upvote_count)!!
                view.contentDescription = ""
            }
        } else {
            holder.hideVoteControls()
        }
        holder.bindPosition(position)
        var view: TextView
        view = holder.itemView.findViewById<TextView>(R.id.created_time)!!
        view.text = prettyTime.format(comment.createdAt())
        // The description view is set VISIBLE again when text exists because a recycled card may
        // have been hidden for an earlier comment without one; GONE rather than INVISIBLE lets the
        // card shrink.
        if (StringUtils.isPresent(comment.description())) {

            view = holder.itemView.findViewById<TextView>(R.id.top_description)!!
            view.visibility = View.VISIBLE
            view = holder.itemView.findViewById<TextView>(R.id.top_description)!!
            view.text = comment.description()
        } else {
            view = holder.itemView.findViewById<TextView>(R.id.top_description)!!
            view.visibility = View.GONE
        }
        view = holder.itemView.findViewById<TextView>(R.id.source_name)!!
        view.text = comment.sourceName()

        // Must be set on every bind: the click listeners and shows() read this field to know which
        // comment the holder currently represents.
        holder.comment = comment
        val author = comment.user()
        // The author's standing may be null, in which case bindStanding hides the badge.
        holder.bindStanding(author.standing())

        val avatarView = holder.itemView.findViewById<AvatarView>(R.id.source_image_profile)!!

        // The comment's own image resource is set first, and then loadImage is given the author's
        // avatar URL and display name.
        avatarView.setImageResource(comment.imageResource())

        imageHelper = AvatarLoader()
        this.imageHelper!!.loadImage(holder.itemView.findViewById<AvatarView>(R.id.source_image_profile)!!, author.avatarUrl(), author.displayName())


        // The vote icons are refreshed only inside onGranted, and only when postId is non-null,
        // since the stores are keyed by post.
        AccessGate.checkAccess(context, level, object : AccessCallback {

            override fun onGranted() {

                if (postId != null) {
                    // A fresh store for this post is made for each lookup; a non-null record for
                    // the comment's identity means the user has an up vote stored, so the filled
                    // icon is shown, otherwise the outline one.
                    val upVote = createUpvoteStore(
                            context,
                            level,
                            postId
                    ).findById(comment.identity)
                    if (upVote != null) {
                        holder.setUpvoteActive()
                    } else {
                        holder.setUpvoteInactive()
                    }
                    // The down vote is checked on its own, so both icon states are set from the
                    // stores on every granted bind.
                    val downVote = createDownvoteStore(
                            context,
                            level,
                            postId
                    ).findById(comment.identity)
                    if (downVote != null) {
                        holder.setDownvoteActive()
                    } else {
                        holder.setDownvoteInactive()
                    }
                }
            }
        })
    }

    /**
     * Every row uses the same comment_card layout, so viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {

        if (inflater == null) {
            inflater = LayoutInflater.from(context)
        }


        // attachToRoot is false because RecyclerView attaches the returned view itself; parent is
        // still passed so the layout params of the card are resolved.
        val view = inflater!!.inflate(
                R.layout.comment_card,
                parent,
                false
        )
        return CommentViewHolder(view)
    }

    /**
     * Builds a vote store scoped to one post; called anew at each lookup or click rather than
     * cached.
     */
    private fun createUpvoteStore(context: Context, level: Level, postId: String): VoteFeature {
        return VoteFeatureImpl(context, level, postId)
    }

    /**
     * Same pattern as createUpvoteStore, for the down vote store of the given post.
     */
    private fun createDownvoteStore(context: Context, level: Level, postId: String): DownvoteStore {
        return DownvoteStoreImpl(context,level,postId)
    }

    /**
     * Counts the same CommentList that was handed to BaseAdapter and that binding indexes into.
     */
    override fun getItemCount(): Int {
        return comments.size
    }

    /**
     * Each holder is themed and, when postId is non-null, given its two click listeners once at
     * creation; the listeners read the comment field at click time, so they follow whatever
     * comment the holder was last bound to.
     */
    inner class CommentViewHolder(private val card: View) : BaseViewHolder(card) {
        var comment: Comment? = null

        init {
            initViews()
            if (postId != null) {
                val upvoteView = itemView.findViewById<AspectImageView>(R.id.upvote)!!
                // Upvote tap toggles: with no stored up vote it sends one, otherwise it removes
                // the existing one, deciding from the local store rather than the icon shown.
                upvoteView.setOnClickListener{ v ->
                    AccessGate.requireAccess(context, level, object : AccessCallback {
                        override fun onGranted() {
                            // The comment voted on, kept for the answer even if this holder is
                            // rebound.
                            val comment = comment
                            // Builds the local UpVote record from the current user id and the
                            // comment identity; it is saved after a successful vote or passed to
                            // delete after a successful removal.
                            val builder = JsonBuilder()
                            builder.put("user_id", IdentityUtils.getUserId(context, level))
                            builder.put("item_id", comment!!.identity)
                            val jsonObject = builder.build()
                            val upVote = UpVote(jsonObject)
                            val upvoteStore = createUpvoteStore(context, level, postId)
                            val downvoteStore = createDownvoteStore(context, level, postId)

                            // Adding a vote fills the icon at once, before the request answers,
                            // and dims the button to half opacity while the request is pending.
                            if (upvoteStore.findById(comment!!.identity) == null) {
                                setUpvoteActive()
                                itemView.findViewById<AspectImageView>(R.id.upvote)!!.alpha = 0.5f

                                upvoteStore.upVote(
                                        comment!!,
                                        object : Callback<String> {
                                            override fun onSuccess(data: String) {
                                                itemView.findViewById<AspectImageView>(R.id.upvote)!!.alpha = 1.0f
                                                // The local stores are updated only after the server
                                                // accepts the vote, so a failed request leaves them
                                                // unchanged.
                                                upvoteStore.save(upVote, true)
                                                // an up vote replaces an existing down vote
                                                val downVote = downvoteStore.findById(comment!!.identity)
                                                if (downVote != null) {
                                                    downvoteStore.delete(downVote)
                                                }
                                                // The holder may have been rebound to another
                                                // comment while the request ran; the stores are
                                                // still updated for the captured comment, but icons
                                                // change only if the holder still shows it.
                                                if (shows(comment)) {
                                                    setDownvoteInactive()
                                                    setUpvoteActive()
                                                }
                                                // Other screens learn of the change through this
                                                // event, which carries the response data and the
                                                // comment's post id.
                                                EventBus.getDefault().post(
                                                        PostChangedEvent(
                                                                data,
                                                                comment!!.postId()
                                                        )
                                                )
                                            }

                                            override fun onFailure() {
                                                //if failed to upvote then set everything back
                                                itemView.findViewById<AspectImageView>(R.id.upvote)!!.alpha = 1.0f
                                                Toaster.show(
                                                        context,
                                                        "Up Vote failed"
                                                )
                                                // On failure only the up vote icon is reverted; the
                                                // down vote icon was never touched on this path.
                                                if (shows(comment)) setUpvoteInactive()
                                            }
                                        }
                                )
                            } else {

                                //upvote already exists
                                itemView.findViewById<AspectImageView>(R.id.upvote)!!.alpha = 0.5f

                                // Removing a vote leaves the filled icon in place until the server
                                // answers, only dimming the button meanwhile.
                                upvoteStore.removeUpVote(
                                        comment!!,
                                        object : Callback<String> {
                                            override fun onSuccess(data: String) {
                                                itemView.findViewById<AspectImageView>(R.id.upvote)!!.alpha = 1.0f
                                                // The record passed to delete is the one built above
                                                // from the same user and item ids, not the instance
                                                // findById returned.
                                                upvoteStore.delete(upVote)
                                                if (shows(comment)) setUpvoteInactive()
                                                EventBus.getDefault().post(
                                                        PostChangedEvent(
                                                                data,
                                                                comment!!.postId()
                                                        )
                                                )

                                            }

                                            // On failure the icon stays filled, matching the
                                            // stored up vote that was not removed.
                                            override fun onFailure() {
                                                itemView.findViewById<AspectImageView>(R.id.upvote)!!.alpha = 1.0f
                                                Toaster.show(
                                                        context,
                                                        "Post Removing Up Vote failed"
                                                )
                                            }
                                        }
                                )
                            }
                        }
                    })
                }

                // Mirrors the up vote handler with the roles swapped: a stored down vote means
                // this tap removes it, otherwise one is sent.
                val downVoteView = itemView.findViewById<AspectImageView>(R.id.downvote)!!
                downVoteView.setOnClickListener{ v ->
                    AccessGate.requireAccess(context, level, object : AccessCallback {
                        override fun onGranted() {
                            // The comment voted on, kept for the answer even if this holder is
                            // rebound.
                            val comment = comment
                            val builder = JsonBuilder()
                            builder.put("user_id", IdentityUtils.getUserId(context, level))
                            builder.put("item_id", comment!!.identity)
                            val jsonObject = builder.build()
                            // This DownVote record, built from the user id and comment identity,
                            // is what is saved on success or handed to delete on removal.
                            val downVote = DownVote(jsonObject)
                            val downvoteStore = createDownvoteStore(context, level, postId)
                            val upvoteStore = createUpvoteStore(context, level, postId)

                            if (downvoteStore.findById(comment!!.identity) == null) {
                                // The filled down icon is shown optimistically and the button
                                // dimmed to half opacity until the request answers.
                                setDownvoteActive()
                                itemView.findViewById<AspectImageView>(R.id.downvote)!!.alpha = 0.5f
                                downvoteStore.downVote(
                                        comment!!,
                                        object : Callback<String> {
                                            override fun onSuccess(data: String) {
                                                itemView.findViewById<AspectImageView>(R.id.downvote)!!.alpha = 1.0f
                                                // After the server accepts, the down vote is saved
                                                // and any stored up vote for the same comment is
                                                // deleted, so the stores never keep both for one
                                                // comment on this path.
                                                downvoteStore.save(downVote, true)
                                                // a down vote replaces an existing up vote
                                                val upVote = upvoteStore.findById(comment!!.identity)
                                                if (upVote != null) {
                                                    upvoteStore.delete(upVote)
                                                }
                                                // The icons are swapped only while this holder still
                                                // shows the voted comment; otherwise the next bind
                                                // reads the stores instead.
                                                if (shows(comment)) {
                                                    setUpvoteInactive()
                                                    setDownvoteActive()
                                                }
                                                EventBus.getDefault().post(
                                                        PostChangedEvent(
                                                                data,
                                                                comment!!.postId()
                                                        )
                                                )

                                            }

                                            override fun onFailure() {
                                                itemView.findViewById<AspectImageView>(R.id.downvote)!!.alpha = 1.0f
                                                Toaster.show(
                                                        context,
                                                        "Down Vote failed"
                                                )
                                                // Only the down icon is reverted, since the up icon
                                                // was not changed before the request.
                                                if (shows(comment)) setDownvoteInactive()
                                            }
                                        }
                                )
                            } else {

                                //downvote already exists
                                itemView.findViewById<AspectImageView>(R.id.downvote)!!.alpha = 0.5f
                                // The icon stays filled until success, so the user sees the old
                                // state while removal is pending.
                                downvoteStore.removeDownVote(
                                        comment!!,
                                        object : Callback<String> {
                                            override fun onSuccess(data: String) {
                                                itemView.findViewById<AspectImageView>(R.id.downvote)!!.alpha = 1.0f
                                                // Deletes by the freshly built record carrying the
                                                // same user and item ids.
                                                downvoteStore.delete(downVote)
                                                if (shows(comment)) setDownvoteInactive()
                                                EventBus.getDefault().post(
                                                        PostChangedEvent(
                                                                data,
                                                                comment!!.postId()
                                                        )
                                                )

                                            }

                                            // The stored down vote remains, so the filled icon is
                                            // left as it is and only the opacity is restored.
                                            override fun onFailure() {
                                                itemView.findViewById<AspectImageView>(R.id.downvote)!!.alpha = 1.0f
                                                Toaster.show(
                                                        context,
                                                        "Post Removing Down Vote failed"
                                                )
                                            }
                                        }
                                )
                            }
                        }
                    })
                }
            }
        }

        /** Whether this holder still shows the comment, so a request's answer may change its icons. */
        private fun shows(other: Comment?) = comment?.identity == other?.identity

        /**
         * GONE removes the separator, bar, buttons and count from layout entirely, so a card
         * without votes has no empty space at the bottom.
         */
        fun hideVoteControls() {
            card.findViewById<View>(R.id.bottom_separator)!!.visibility = View.GONE
            card.findViewById<RelativeLayout>(R.id.bottom_bar)!!.visibility = View.GONE
            card.findViewById<AspectImageView>(R.id.upvote)!!.visibility = View.GONE
            card.findViewById<AspectImageView>(R.id.downvote)!!.visibility = View.GONE
            card.findViewById<TextView>(R.id.upvote_count)!!.visibility = View.GONE
        }

        /**
         * Runs once per holder from init: sets the outline icons as the default state, applies
         * theme text and separator colors, and tints the standing card with the accent color at
         * 0.2 opacity.
         */
        override fun initViews() {
            val upvoteView = card.findViewById<AspectImageView>(R.id.upvote)!!
            upvoteView.setImageBitmap(upvoteBitmap)
            val downVoteView = card.findViewById<AspectImageView>(R.id.downvote)!!
            downVoteView.setImageBitmap(downvoteBitmap)
            card.findViewById<View>(R.id.bottom_separator)!!.setBackgroundColor(theme.separatorColor())
            theme.applyTextColors(
                    card,
                    Arrays.asList<TextView>(
                            card.findViewById<TextView>(R.id.source_name),
                            card.findViewById<TextView>(R.id.created_time),
                            card.findViewById<TextView>(R.id.top_description)
                    ),
                    ArrayList()
            )
            card.findViewById<TextView>(R.id.standing_title)!!.setTextColor(theme.accentColor())
            (card.findViewById<View>(R.id.standing_image_card)!!.background as GradientDrawable).setColor(theme.accentColor())
            card.findViewById<View>(R.id.standing_image_card)!!.alpha = 0.2f
        }

        /**
         * The badge is shown only when the app config enables standings and the author has one;
         * otherwise the container is GONE so no stale badge from a recycled card remains.
         */
        fun bindStanding(standing: Standing?) {

            if (config.settings().showStandings() && standing != null) {
                card.findViewById<RelativeLayout>(R.id.standing_container)!!.visibility = View.VISIBLE
                // Picasso loads the standing image URL asynchronously into the circular view.
                Picasso.get().load(standing.imageUrl()).into(
                        card.findViewById<CircleImageView>(R.id.standing_image)
                )

                card.findViewById<TextView>(R.id.standing_title)!!.text = standing.title

                // The container background is recolored per standing through theme.colorFor, which
                // again requires a GradientDrawable background.
                val gradientDrawable = card.findViewById<RelativeLayout>(R.id.standing_container)!!.background as GradientDrawable
                gradientDrawable.setColor(theme.colorFor(standing.color()))
            } else {
                card.findViewById<RelativeLayout>(R.id.standing_container)!!.visibility = View.GONE
            }
        }

        /**
         * These four setters only swap between the shared outline and filled bitmaps; they do not
         * touch opacity, which the click handlers manage separately.
         */
        fun setUpvoteActive() {
            val upvoteView = card.findViewById<AspectImageView>(R.id.upvote)!!
            upvoteView.setImageBitmap(upvoteFilledBitmap)
        }

        fun setDownvoteActive() {
            val downVoteView = card.findViewById<AspectImageView>(R.id.downvote)!!
            downVoteView.setImageBitmap(downvoteFilledBitmap)
        }

        fun setUpvoteInactive() {
            val upvoteView = card.findViewById<AspectImageView>(R.id.upvote)!!
            upvoteView.setImageBitmap(upvoteBitmap)
        }

        fun setDownvoteInactive() {
            val downVoteView = card.findViewById<AspectImageView>(R.id.downvote)!!
            downVoteView.setImageBitmap(downvoteBitmap)
        }

        /**
         * Restores every element hideVoteControls hid, so a card can switch between the two states
         * on rebinding.
         */
        fun showVoteControls() {
            card.findViewById<View>(R.id.bottom_separator)!!.visibility = View.VISIBLE
            card.findViewById<RelativeLayout>(R.id.bottom_bar)!!.visibility = View.VISIBLE
            card.findViewById<AspectImageView>(R.id.upvote)!!.visibility = View.VISIBLE
            card.findViewById<AspectImageView>(R.id.downvote)!!.visibility = View.VISIBLE
            card.findViewById<TextView>(R.id.upvote_count)!!.visibility = View.VISIBLE
        }

        // nothing depends on the position here
        fun bindPosition(position: Int) {
        }
    }
}
