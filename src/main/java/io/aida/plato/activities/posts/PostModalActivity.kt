/*
 * Shows one post, fetched by the item_id extra, in a screen with loading and retry overlays.
 * onCreate reads the feature's TimelineFilter to decide whether comments, likes and actions are
 * enabled, creates a PostController and registers for EventBus events. setListeners starts the
 * first load through showLoading. On success it builds a TimelineItemHolder over the bound
 * container; on failure it shows a retry overlay whose button loads again. Later PostChangedEvent
 * events refresh the like and comment labels, and an ActionEvent for the same Post closes the
 * screen.
 */
package io.aida.plato.activities.posts

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.pnikosis.materialishprogress.ProgressWheel
import `in`.imagesgroup.mrf.R
import io.aida.plato.activities.navigation.BaseActivity
import io.aida.plato.activities.timeline.TimelineFilter
import io.aida.plato.components.lists.ComponentItem
import io.aida.plato.components.lists.TimelineItemHolder
import io.aida.plato.feature.AppConfigBuilder
import io.aida.plato.feature.Callback
import io.aida.plato.feature.PostController
import io.aida.plato.helpers.AppBarHelper
import io.aida.plato.util.Toaster
import io.aida.plato.util.json.JsonUtils
import io.aida.plato.model.FeedPost
import io.aida.plato.model.PostCounts
import io.aida.plato.model.Post
import io.aida.plato.model.PostItem
import de.greenrobot.event.EventBus
import java.util.Arrays

class PostModalActivity : BaseActivity() {

    /**
     * These three flags come from the feature's TimelineFilter in onCreate and are passed into
     * TimelineItemHolder when the post is shown.
     */
    private var allowActions: Boolean = false
    private var allowComments: Boolean = false
    private var allowLikes: Boolean = false
    private var container: View? = null
    private var loadingContainer: View? = null
    private var loadingText: TextView? = null
    private var progressWheel: ProgressWheel? = null
    private var retryContainer: View? = null
    private var retryText: TextView? = null
    private var retryButton: Button? = null
    private var timelineComponent: TimelineItemHolder<ComponentItem>? = null
    private var loadingOverlay: View? = null
    private var retryOverlay: View? = null
    private var tabLayout: TabLayout? = null

    private var itemId: String? = null
    /**
     * Chooses which model parses PostChangedEvent data and gates ActionEvent handling; it starts
     * as Post.type().
     */
    private var feedType: String? = Post.type()
    private var featureId: String? = null
    private var postItem: PostItem? =null

    override fun screenTitle(): String = ""
    override fun getLayoutId(): Int = R.layout.timeline_item

    private fun initComponent() {
        // Needs container bound and postItem set, so it runs only from the load success callback;
        // each successful load replaces the previous holder, and the post is bound at position 0.
        timelineComponent = TimelineItemHolder(container!!, appContext(), this, appTheme(), false, false, allowComments, allowLikes, allowActions, null)
        timelineComponent!!.initViews()
        timelineComponent!!.bind(0, postItem!!)
        // The content image is forced square and top-aligned, and requestLayout makes the new
        // ratio apply.
        timelineComponent!!.contentImage.setAspectRatio(1, 1)
        timelineComponent!!.contentImage.setScaleType(ImageView.ScaleType.FIT_START)
        timelineComponent!!.contentImage.requestLayout()
    }

    protected fun getLoadingOverlay() = loadingOverlay

    protected fun getRetryOverlay(): View? {
        return retryOverlay
    }

    override fun applyTheme() {
        // Every view here is dereferenced with !!, so bindViews must already have run.
        appTheme().styleBackground(container!!)
        tabLayout!!.setBackgroundColor(appTheme().tabsBackgroundColor())
        tabLayout!!.setSelectedTabIndicatorColor(appTheme().tabsIndicatorColor())
        appTheme().styleButtons(Arrays.asList(retryButton!!))
        appTheme().styleContainer(retryContainer!!, Arrays.asList(retryText!!), ArrayList<TextView>())
        appTheme().styleContainer(loadingContainer!!, Arrays.asList(loadingText!!), ArrayList<TextView>())
        progressWheel!!.setBarColor(appTheme().progressColor())
    }

    private var postController:PostController? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extras bundle, feature_id or matching feature throws at once through the !!
        // operators.
        val extras = intent.extras!!
        itemId = extras.getString("item_id")
        featureId = extras.getString("feature_id")

        val cfg = AppConfigBuilder(this, appContext()).build()
        val feature = cfg.findFeature(featureId!!)!!
        val filter = TimelineFilter(feature.settings())
        allowActions = filter.allowActions()
        allowComments = filter.allowComments()
        allowLikes = filter.allowLikes()

        postController = PostController(this, appContext(), featureId!!)
        // This registration is paired with the unregister in onDestroy, so events stop reaching a
        // destroyed screen.
        EventBus.getDefault().register(this)

        // A missing item_id aborts creation before setupScreen runs.
        if (itemId == null) throw RuntimeException("item_id should be present")
        setupScreen()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun onEvent(event: PostChangedEvent) {

        var comp: PostCounts?= null

        // Only the check that matches feedType parses the event; if neither type matches, comp
        // stays null and nothing changes.
        if(feedType.equals(Post.type())) comp = Post(JsonUtils.parse(event.data()))
        if(feedType.equals(FeedPost.type())) comp = FeedPost(JsonUtils.parse(event.data()))

        if(comp != null) {
            // Only the two count labels are refreshed, not the whole holder; for example,
            // likeCount 3 and commentCount 0 give "3" and an empty comment label.
            timelineComponent!!.likeCount.text = formatCount(comp.likeCount())
            timelineComponent!!.commentCount.text = formatCount(comp.commentCount())
        }
    }

    override fun onPause() {
        // Safe calls are used because the holder exists only after a post has loaded.
        timelineComponent?.releasePlayer()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        timelineComponent?.resumePlayer()
    }


    override fun onSubmit() {
        resetSubmitState()
    }

    override fun setListeners() {
        // Opening the screen starts the first load here, so the container stays hidden until the
        // post arrives.
        showLoading(true)
    }

    override fun bindViews() {
        container = findViewById(R.id.container)
        tabLayout = findViewById(R.id.tabs)
        loadingOverlay = findViewById(R.id.loading_overlay)
        loadingContainer = findViewById(R.id.loading_container)
        loadingText = findViewById(R.id.loading_text)
        progressWheel = findViewById(R.id.progress_wheel)
        retryOverlay = findViewById(R.id.retry_overlay)
        retryContainer = findViewById(R.id.retry_container)
        retryText = findViewById(R.id.retry_text)
        retryButton = findViewById(R.id.retry)
        // Both overlays start hidden; showLoading decides which one appears.
        loadingOverlay!!.visibility = View.GONE
        retryOverlay!!.visibility = View.GONE
        // Retry runs the full load again, including a new holder on success.
        retryButton!!.setOnClickListener { showLoading(true) }
        AppBarHelper.setup(findViewById<View>(R.id.appbarlayout) as ViewGroup)
    }

    // Zero counts are shown as an empty label
    private fun formatCount(count: Int?):String {
        // A null count also gives an empty label; 12 gives "12".
        return if (count != null && count != 0)
            count.toString()
        else
            ""
    }

    protected fun showLoading(showLoading: Boolean) {
        // The content and the retry overlay are hidden before the request, so only the spinner
        // shows while it is pending.
        container!!.visibility = View.GONE
        retryOverlay!!.visibility = View.GONE
        loadingOverlay!!.visibility = View.VISIBLE
        progressWheel!!.spin()

        postController!!.loadPost(itemId!!, object : Callback<String> {
            override fun onSuccess(data: String) {
                // The response string is parsed as a Post regardless of feedType.
                postItem = Post(JsonUtils.parse(data))
                initComponent()
                loadingOverlay!!.visibility = View.GONE
                container!!.visibility = View.VISIBLE
            }

            override fun onFailure() {
                // On failure the container stays hidden and the retry overlay replaces the loading
                // overlay.
                Toaster.showError(this@PostModalActivity, localizer().translate("post.message.loading_error"))
                this@PostModalActivity.loadingOverlay!!.visibility = View.GONE
                this@PostModalActivity.retryOverlay!!.visibility = View.VISIBLE
            }
        })
    }


    fun onEvent(event: ActionEvent) {
        // All four checks must pass: a Post event, a Post screen, a loaded post, and a parsed post
        // equal to it.
        if (!event.type().equals(Post.type())) return
        if (!feedType.equals(Post.type())) return
        if (postItem == null) return
        val post = Post(JsonUtils.parse(event.data()))
        if (post != postItem) return

        closeScreen()
    }


}
