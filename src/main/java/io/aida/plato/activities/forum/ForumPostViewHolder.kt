/*
 * Shows one forum post as a card in a list and handles what the user does with it: opening its
 * comments, up- or down-voting it, and, on long press, editing or deleting it. The constructor
 * looks up the views, tints the icon bitmaps once with theme colours and attaches every listener a
 * single time. bind then fills in the text and stores the post in item, which all the listeners
 * read, so bind must run before any click is handled. A vote tap checks the local vote stores,
 * dims the icon, sends the request and, when the answer comes, updates the stores, the icons and
 * the EventBus. bindVotes restores the filled or empty vote icons from those stores on every bind.
 */
package io.aida.plato.activities.forum

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.squareup.picasso.Picasso
import `in`.imagesgroup.mrf.R
import io.aida.plato.Level
import io.aida.plato.Locales.LocaleUtils
import io.aida.plato.IdentityUtils
import io.aida.plato.activities.posts.ActionEvent
import io.aida.plato.activities.posts.EditPostModalActivity
import io.aida.plato.activities.posts.PostChangedEvent
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.feature.AppSession
import io.aida.plato.feature.Callback
import io.aida.plato.feature.DeletePostTask
import io.aida.plato.feature.DownVoteStore
import io.aida.plato.feature.UpVoteStore
import io.aida.plato.model.DownVote
import io.aida.plato.model.Post
import io.aida.plato.model.UpVote
import io.aida.plato.model.User
import io.aida.plato.ui.common.BaseViewHolder
import io.aida.plato.ui.common.ThemeHelper
import io.aida.plato.ui.common.Translator
import io.aida.plato.utils.AccessGate
import io.aida.plato.util.BitmapLoader
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toaster
import io.aida.plato.util.json.JsonBuilder
import de.greenrobot.event.EventBus
import org.ocpsoft.prettytime.PrettyTime
import java.util.Arrays

/**
 * When clickable is true, the whole card opens comments on tap and offers the edit/delete sheet on
 * long press; otherwise only the image and the comment icon open comments. A null layout means the
 * long-press sheet is never shown.
 */
class ForumPostViewHolder(private val view: View, private val level: Level, private val context: Context,
                          private val themer: ThemeHelper, clickable: Boolean,
                          private val layout: BottomSheetLayout?)
    : BaseViewHolder(view), View.OnClickListener, View.OnLongClickListener {

    private val card: View
    private val sourceName: TextView
    private val createdTime: TextView
    private val topDescription: TextView
    private val titleText: TextView
    private val contentImage: AspectImageView
    private val dotIcon: ImageView
    private val commentIcon: ImageView
    val upvoteIcon: ImageView
    val downvoteIcon: ImageView
    private val commentsCount: TextView
    private val upvoteCount: TextView
    private val bottomSeparator: View
    private val bottomBar: View
    /**
     * The five vote and comment bitmaps are tinted once per holder, so a vote change only swaps
     * which prepared bitmap an icon shows.
     */
    private val commentBitmap: Bitmap
    private val upvoteBitmap: Bitmap
    private val downvoteBitmap: Bitmap
    private val upvoteFilledBitmap: Bitmap
    private val downvoteFilledBitmap: Bitmap

    private val prettyTime: PrettyTime
    private val translator: Translator

    /**
     * Assigned only in bind; a listener firing before the first bind reads an uninitialized
     * lateinit and throws.
     */
    lateinit var item: Post

    /**
     * A new AppSession is built on every read, so currentUser is looked up afresh each time
     * instead of being cached in the holder.
     */
    private val appSession: AppSession
        get() = AppSession(context, level)

    private val currentUser: User?
        get() = appSession.currentUser()

    init {
        level.configRepository(context).load()
        this.card = view.findViewById<View>(R.id.card)
        this.sourceName = view.findViewById<View>(R.id.source_name) as TextView
        this.createdTime = view.findViewById<View>(R.id.created_time) as TextView
        this.topDescription = view.findViewById<View>(R.id.top_description) as TextView
        this.titleText = view.findViewById<View>(R.id.title_text) as TextView
        this.contentImage = view.findViewById<View>(R.id.content_image) as AspectImageView
        this.dotIcon = view.findViewById<View>(R.id.dot) as ImageView
        this.commentIcon = view.findViewById<View>(R.id.comment) as AspectImageView
        this.upvoteIcon = view.findViewById<View>(R.id.upvote) as AspectImageView
        this.downvoteIcon = view.findViewById<View>(R.id.downvote) as AspectImageView
        this.commentsCount = view.findViewById<View>(R.id.comments_count) as TextView
        this.upvoteCount = view.findViewById<View>(R.id.upvote_count) as TextView
        this.bottomSeparator = view.findViewById<View>(R.id.bottom_separator)
        this.bottomBar = view.findViewById<View>(R.id.bottom_bar)

        // Icons use the theme's icon colour; the dot below uses the accent colour instead.
        this.commentBitmap = BitmapLoader.tinted(context, R.drawable.comments, themer.iconColor())
        this.commentIcon.setImageBitmap(commentBitmap)

        this.upvoteBitmap = BitmapLoader.tinted(context, R.drawable.upvote, themer.iconColor())
        this.downvoteBitmap = BitmapLoader.tinted(context, R.drawable.downvote, themer.iconColor())

        this.upvoteFilledBitmap = BitmapLoader.tinted(context, R.drawable.upvote_filled, themer.iconColor())
        this.downvoteFilledBitmap = BitmapLoader.tinted(context, R.drawable.downvote_filled, themer.iconColor())

        val dot = BitmapLoader.tinted(context, R.drawable.circle_selected, themer.accentColor())

        upvoteIcon.setImageBitmap(upvoteBitmap)
        downvoteIcon.setImageBitmap(downvoteBitmap)

        this.dotIcon.setImageBitmap(dot)
        this.prettyTime = PrettyTime()
        // PrettyTime formats times relative to now, for example "3 hours ago", in the level's
        // locale.
        this.prettyTime.setLocale(LocaleUtils.getLocale(context, level))
        this.translator = Translator(context, level)

        // Clickable cards handle tap and long press on the root view; the else branch registers no
        // long-press listener, so the edit/delete sheet cannot be reached from a non-clickable
        // card.
        if (clickable) {
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)
        } else {
            this.contentImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    openComments()
                }
            })
        }

        this.commentIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openComments()
            }
        })

        this.upvoteIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The vote runs only inside onAllowed, which AccessGate calls once login is
                // granted.
                AccessGate.requireLogin(context, level, object : io.aida.plato.util.Callback {
                    override fun onAllowed() {
                        // The post voted on, kept for the answer even if this holder is rebound.
                        val item = item
                        // The JSON pairs the current user with the post and becomes the UpVote
                        // saved in the local store after the server accepts the vote.
                        val jsonBuilder = JsonBuilder()
                        jsonBuilder.put("user_id", IdentityUtils.getUserId(context, level))
                        jsonBuilder.put("item_id", item.identity)
                        val temp = jsonBuilder.build()

                        val vote = UpVote(temp)
                        // Both stores are scoped to item.featureId(), read just after the snapshot
                        // above, so they belong to the same post.
                        val upvoteStore = createUpvoteStore(context, level)
                        val downvoteStore = createDownvoteStore(context, level)

                        // No local upvote means this tap casts one; an existing local upvote means
                        // this tap removes it.
                        if (upvoteStore.find(item.identity) == null) {
                            // Trigger vote.
                            setUpvoteFilled()
                            // The filled icon is shown at once, and half alpha marks the request
                            // as pending; both are undone on failure.
                            upvoteIcon.alpha = .5f
                            upvoteStore.vote(item, object : Callback<String> {
                                override fun onFailure() {
                                    upvoteIcon.alpha = 1f
                                    Toaster.showError(context, "Up Vote failed")
                                    // The icon is reset only if the holder still shows the voted
                                    // post, so a recycled card showing another post is not
                                    // changed.
                                    if (shows(item)) resetUpvote()
                                }

                                override fun onSuccess(data: String) {
                                    upvoteIcon.alpha = 1f
                                    // After saving the upvote, any local downvote for the same
                                    // post is removed, so the stores never keep both kinds of vote
                                    // for one post after a successful vote.
                                    upvoteStore.save(vote, true)

                                    val downVote = downvoteStore.find(item.identity)

                                    if (downVote != null) {
                                        downvoteStore.remove(downVote)
                                    }

                                    if (shows(item)) {
                                        // The downvote icon is cleared before the upvote is
                                        // filled, because the server's answer replaces any earlier
                                        // downvote.
                                        resetDownvote()
                                        setUpvoteFilled()
                                    }

                                    // Subscribers receive the server's response and the item type,
                                    // so other screens can refresh the post.
                                    EventBus.getDefault().post(PostChangedEvent(data, item.itemType()))
                                }
                            })
                        } else {
                            // Remove existing vote.
                            upvoteIcon.alpha = .5f
                            // Unlike casting a vote, removing one leaves the icon filled until the
                            // server confirms. For that reason a failure only restores the alpha.
                            upvoteStore.unvote(item, object : Callback<String> {
                                override fun onFailure() {
                                    upvoteIcon.alpha = 1f
                                    Toaster.showError(context, "Post Removing Up Vote failed")
                                }

                                override fun onSuccess(data: String) {
                                    upvoteIcon.alpha = 1f
                                    upvoteStore.remove(vote)
                                    if (shows(item)) resetUpvote()
                                    EventBus.getDefault().post(PostChangedEvent(data, item.itemType()))
                                }
                            })
                        }
                    }
                })
            }
        })

        // Mirrors the upvote handler with the roles swapped: it casts or removes a downvote and
        // clears any local upvote on success.
        this.downvoteIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AccessGate.requireLogin(context, level, object : io.aida.plato.util.Callback {
                    override fun onAllowed() {
                        // The post voted on, kept for the answer even if this holder is rebound.
                        val item = item
                        val jsonBuilder = JsonBuilder()
                        jsonBuilder.put("user_id", IdentityUtils.getUserId(context, level))
                        jsonBuilder.put("item_id", item.identity)
                        val tempData = jsonBuilder.build()

                        val vote = DownVote(tempData)
                        val downvoteStore = createDownvoteStore(context, level)
                        val upvoteStore = createUpvoteStore(context, level)

                        // Absent from the downvote store means cast; present means remove.
                        if (downvoteStore.find(item.identity) == null) {
                            // Trigger vote.
                            setDownvoteFilled()
                            downvoteIcon.alpha = .5f

                            downvoteStore.vote(item, object : Callback<String> {
                                override fun onFailure() {
                                    downvoteIcon.alpha = 1f
                                    Toaster.showError(context, "Down Vote failed")
                                    if (shows(item)) resetDownvote()
                                }

                                override fun onSuccess(data: String) {
                                    downvoteIcon.alpha = 1f

                                    // The downvote is saved and the opposing upvote dropped,
                                    // keeping at most one vote kind per post in the stores.
                                    downvoteStore.save(vote, true)

                                    val upVote = upvoteStore.find(item.identity)

                                    if (upVote != null) {
                                        upvoteStore.remove(upVote)
                                    }

                                    if (shows(item)) {
                                        resetUpvote()
                                        setDownvoteFilled()
                                    }

                                    EventBus.getDefault().post(PostChangedEvent(data, item.itemType()))
                                }
                            })
                        } else {
                            // Removal path: the filled icon stays until the server confirms the
                            // removal.
                            downvoteIcon.alpha = .5f

                            downvoteStore.unvote(item, object : Callback<String> {

                                override fun onFailure() {
                                    downvoteIcon.alpha = 1f
                                    Toaster.showError(context, "Post Removing Down Vote failed")
                                }

                                override fun onSuccess(data: String) {
                                    downvoteIcon.alpha = 1f
                                    downvoteStore.remove(vote)
                                    if (shows(item)) resetDownvote()
                                    EventBus.getDefault().post(PostChangedEvent(data, item.itemType()))
                                }
                            })

                        }
                    }
                })
            }
        })

        this.applyTheme()
    }

    /**
     * The bottom separator is not hidden here; showTextOnly hides it itself.
     */
    private fun hideVoteControls() {
        this.bottomBar.visibility = View.GONE
        this.commentIcon.visibility = View.GONE
        this.commentsCount.visibility = View.GONE
    }

    override fun onClick(v: View) {
        openComments()
    }

    /**
     * Passes the post serialized with toString, along with its identity, type and feature id;
     * votable is always true. It reads item, so it needs a prior bind.
     */
    private fun openComments() {
        val intent = Intent(context, ForumCommentsModalActivity::class.java)
        val builder = IntentBuilder(intent)
        builder.put("level", level)
        builder.put("identity", item.identity)
        builder.put("type", item.itemType())
        builder.put("post", item.toString())
        builder.put("votable", true)
        builder.put("feature_id", item.featureId())
        builder.build()
        context.startActivity(intent)
    }

    /**
     * bindVotes calls this on every bind, so showTextOnly has to be called after bind, or its
     * hidden controls reappear.
     */
    private fun showVoteControls() {
        this.bottomSeparator.visibility = View.VISIBLE
        this.bottomBar.visibility = View.VISIBLE
        this.commentIcon.visibility = View.VISIBLE
        this.commentsCount.visibility = View.VISIBLE
    }

    /** Whether this holder still shows the post, so a request's answer may change its icons. */
    private fun shows(post: Post) = item.identity == post.identity

    /**
     * Both factories read the bound item's featureId rather than a parameter, so each store
     * belongs to whichever post is bound at the moment of the call.
     */
    private fun createDownvoteStore(context: Context, level: Level)
            : DownVoteStore = DownVoteStore(context, level, item.featureId())

    private fun createUpvoteStore(context: Context, level: Level)
            : UpVoteStore = UpVoteStore(context, level, item.featureId())

    /**
     * Always returns true, so the press counts as handled and no click follows, even when no sheet
     * is shown.
     */
    override fun onLongClick(v: View): Boolean {
        AccessGate.ifLoggedIn(context, level, object : io.aida.plato.util.Callback {
            override fun onAllowed() {
                // The post pressed, kept for the menu even if this holder is rebound.
                val item = item
                // The sheet is offered only for regular posts and only when a BottomSheetLayout
                // was supplied.
                if (layout != null && item.itemType() == Post.postType()) {
                    // Only the author or an admin may edit or delete the post.
                    if (item.author().userId() == currentUser!!.userId() || currentUser!!.isAdmin()) {

                        val sheet = MenuSheetView(context, MenuSheetView.MenuType.LIST, "",
                                object : MenuSheetView.OnMenuItemClickListener {
                                    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                                        // The sheet is dismissed before the chosen action starts
                                        // its activity or dialog.
                                        if (layout.isSheetShowing()) {
                                            layout.dismissSheet()
                                        }
                                        if (menuItem.itemId == R.id.edit_post) {
                                            // The edit screen receives the serialized post
                                            // snapshot and its feature id.
                                            val intent = Intent(context, EditPostModalActivity::class.java)

                                            val builder = IntentBuilder(intent)
                                            builder.put("level", level)
                                            builder.put("post", item.toString())
                                            builder.put("feature_id", item.featureId())
                                            builder.build()
                                            context.startActivity(intent)
                                        } else if (menuItem.itemId == R.id.delete_post) {
                                            // Deletion needs a confirmation in a dialog whose
                                            // texts come from the translator.
                                            val builder = AlertDialog.Builder(context)
                                            builder.setMessage(translator.translate("timeline.message.confirm_delete"))
                                            builder.setPositiveButton(translator.translate("timeline.labels.yes"),
                                                    object : DialogInterface.OnClickListener {
                                                        override fun onClick(dialog: DialogInterface, i: Int) {
                                                            val featureId = item.featureId()
                                                            // The task is built with the post's own feature id;
                                                            // the result only drives a toast and an event.
                                                            val deleteTask = DeletePostTask(context, featureId, level)

                                                            deleteTask.delete(item, object : Callback<Post> {
                                                                override fun onFailure() {
                                                                    Toaster.showError(context, "Deleting Post Failed")
                                                                }

                                                                override fun onSuccess(data: Post) {
                                                                    // The event carries the snapshot taken at long press
                                                                    // rather than the returned Post.
                                                                    EventBus.getDefault().post(ActionEvent(item.toString(), Post.postType()))
                                                                    Toaster.showSuccess(context, "Post Deleted")
                                                                }

                                                            })
                                                        }

                                                    })
                                            // The empty listener leaves cancelling to the dialog's
                                            // default dismiss.
                                            builder.setNegativeButton(translator.translate("timeline.labels.no"),
                                                    object : DialogInterface.OnClickListener {
                                                        override fun onClick(dialog: DialogInterface, i: Int) {

                                                        }

                                                    })
                                            builder.create().show()
                                        }
                                        // Returns true for every menu item, so each tap counts as
                                        // handled.
                                        return true
                                    }
                                }
                        )

                        // The menu is inflated first, because the titles below are set on its
                        // items.
                        sheet.inflateMenu(R.menu.post_options)

                        val menu = sheet.menu
                        val editItem = menu.findItem(R.id.edit_post)
                        val deleteItem = menu.findItem(R.id.delete_post)

                        editItem.title = "Edit"
                        deleteItem.title = translator.translate("timeline.labels.delete")
                        layout.showWithSheetView(sheet)
                    }
                }
            }
        })
        return true
    }

    /**
     * item must be assigned before bindVotes, because the vote-store factories it uses read
     * item.featureId().
     */
    fun bind(i: Int, timelineItem: Post) {
        this.createdTime.text = prettyTime.format(timelineItem.createdAt())
        // Empty description or title hides the view instead of leaving a blank line.
        if (StringUtils.isNotEmpty(timelineItem.description())) {
            this.topDescription.visibility = View.VISIBLE
            topDescription.text = timelineItem.description()
        } else {
            this.topDescription.visibility = View.GONE
        }
        if (StringUtils.isNotEmpty(timelineItem.title)) {
            this.titleText.visibility = View.VISIBLE
            titleText.text = timelineItem.title
        } else {
            this.titleText.visibility = View.GONE
        }
        sourceName.text = timelineItem.sourceName()
        this.item = timelineItem
        bindVotes(timelineItem)
    }

    /**
     * Hides the image, the separator and the vote bar, and forces the description to be visible
     * even if bind hid it.
     */
    fun showTextOnly() {
        this.card.visibility = View.VISIBLE
        this.contentImage.visibility = View.GONE
        this.bottomSeparator.visibility = View.GONE
        this.topDescription.visibility = View.VISIBLE
        hideVoteControls()
    }

    /**
     * A placeholder drawable shows until the image arrives; Picasso cancels any earlier request
     * into the same ImageView, so a recycled card does not receive the previous post's image.
     */
    private fun loadImage(url: String) {
        val request = Picasso.get().load(url)
        request.placeholder(R.drawable.image_loading_placeholder)
        request.into(contentImage)
    }

    // A zero count is shown as empty text.
    private fun formatCount(integer: Int?): String {
        // Examples: null gives "", 0 gives "", 12 gives "12".
        return if (integer != null && integer != 0) integer.toString() else ""
    }

    private fun bindVotes(post: Post) {
        showVoteControls()

        // A post without an image URL collapses the image view so no stale image stays on a
        // recycled card.
        if (StringUtils.isNotEmpty(post.imageUrl())) {
            contentImage.visibility = View.VISIBLE
            loadImage(post.imageUrl()!!)
        } else {
            contentImage.visibility = View.GONE
        }

        // Comments go through formatCount, while upvotes are turned into text directly without
        // that zero check.
        val comments = formatCount(post.commentsCount())
        val upvotes = post.upVotesCount().toString()
        this.commentsCount.text = comments

        // The content description is for accessibility, for example "12 Comments", and is empty
        // when the count text is empty.
        if (StringUtils.isNotEmpty(comments)) {
            this.commentsCount.contentDescription = "$comments Comments"
        } else {
            this.commentsCount.contentDescription = ""
        }

        this.upvoteCount.text = upvotes
        if (StringUtils.isNotEmpty(upvotes)) {
            this.upvoteCount.contentDescription  = "$upvotes Up Votes"
        } else {
            this.upvoteCount.contentDescription  = ""
        }

        // For logged-in users, both icons are set from the local stores on every bind, so a
        // recycled holder does not keep the previous post's vote state.
        AccessGate.ifLoggedIn(context, level, object : io.aida.plato.util.Callback {
            override fun onAllowed() {
                // With no identity there is nothing to look up, and the icons keep their current
                // bitmaps.
                if (post.identity != null) {

                    val upVote = createUpvoteStore(context, level)
                            .find(post.identity)

                    if (upVote != null) {
                        setUpvoteFilled()
                    } else {
                        resetUpvote()
                    }

                    val downVote = createDownvoteStore(context, level)
                            .find(post.identity)

                    if (downVote != null) {
                        setDownvoteFilled()
                    } else {
                        resetDownvote()
                    }
                }
            }
        })
    }

    /**
     * These four setters only swap between pre-tinted bitmaps; they change neither the stores nor
     * the server.
     */
    fun setDownvoteFilled() {
        this.downvoteIcon.setImageBitmap(downvoteFilledBitmap)
    }

    fun resetDownvote() {
        this.downvoteIcon.setImageBitmap(downvoteBitmap)
    }

    fun resetUpvote() {
        this.upvoteIcon.setImageBitmap(upvoteBitmap)
    }

    /**
     * The separator takes the accent colour, and the card along with the four listed text views is
     * themed by the helper with an empty extra view list.
     */
    override fun applyTheme() {
        this.bottomSeparator.setBackgroundColor(themer.accentColor())
        val textFields = Arrays.asList(sourceName, createdTime, topDescription, commentsCount)
        themer.themeCard(this.card, textFields, ArrayList<View>())
    }

    fun setUpvoteFilled() {
        this.upvoteIcon.setImageBitmap(upvoteFilledBitmap)
    }
}
