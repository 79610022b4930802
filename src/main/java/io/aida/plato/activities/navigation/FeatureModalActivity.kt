/*
 * Shows one feature, chosen by the type of the feature that bindViews reads from stored config.
 * setupScreen runs bindViews once, and refresh runs it again for Timeline and Forum. All server
 * data comes through fetch and load, which parse a JSON array and draw in the response callback.
 * While the activity exists it is registered on the default EventBus, and update patches the posts
 * list and its rows when a post changes. Polls page backwards by date; pollPage keeps the cursor
 * and the more-flag that hasMore and loadMore read. Types without their own branch list item
 * titles, and a tap opens FeatureItemModalActivity.
 */
package io.aida.plato.activities.navigation

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flipboard.bottomsheet.BottomSheetLayout
import de.greenrobot.event.EventBus
import `in`.imagesgroup.mrf.R
import io.aida.plato.activities.forum.ForumPostViewHolder
import io.aida.plato.activities.polls.PollAdapter
import io.aida.plato.activities.posts.ActionEvent
import io.aida.plato.activities.posts.PostChangedEvent
import io.aida.plato.activities.posts.PostPrivateMessageActivity
import io.aida.plato.activities.profile.ProfileFragment
import io.aida.plato.activities.ticket_master.OrganisationAdapter
import io.aida.plato.components.lists.AdapterListener
import io.aida.plato.components.lists.ComponentItem
import io.aida.plato.components.lists.TimelineItemHolder
import io.aida.plato.model.AppConfig
import io.aida.plato.model.Feature
import io.aida.plato.model.OrganisationList
import io.aida.plato.model.PollList
import io.aida.plato.model.Post
import io.aida.plato.model.TimelineItem
import io.aida.plato.network.DocumentDownloader
import io.aida.plato.network.ResponseHandler
import io.aida.plato.util.Toaster
import org.json.JSONArray
import org.json.JSONObject

/** One main-menu feature ("level", "feature_id"), shown by its type with the parts that type uses. */
open class FeatureModalActivity : BaseActivity(), AdapterListener {
    /**
     * Set in bindViews; the title and refresh read it, so they rely on bindViews having run first.
     */
    lateinit var feature: Feature
    private lateinit var list: RecyclerView
    /**
     * The poll adapter, kept so that onRefresh and loadMore can add pages to it; it is null for
     * other types.
     */
    private var polls: PollAdapter? = null
    /**
     * True when the last page came back full, so an older page may exist.
     */
    private var morePolls = false
    /**
     * The cursor for loadMore: the oldest shown poll's time in epoch seconds, or "" before the
     * first page.
     */
    private var oldestPoll = ""
    /** The timeline's or forum's items, as the rows show them. */
    private var posts = mutableListOf<JSONObject>()

    override fun getLayoutId(): Int = R.layout.feature_list

    /**
     * A null name shows an empty title.
     */
    override fun getScreenTitle(): String = feature.name ?: ""

    override fun bindViews() {
        // Re-read from stored config on every bind, so a reload picks up the latest config.
        feature = level.configRepository(this).load().featureById(extras.getString("feature_id"))
        list = findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        val sheet = findViewById<BottomSheetLayout>(R.id.bottom_sheet)
        when {
            // The profile fragment receives the activity's extras as its arguments.
            feature.isType("Profile") -> supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, ProfileFragment().apply { arguments = extras }).commit()
            feature.isType("Polls") -> pollPage("") { page ->
                val adapter = PollAdapter(this, page, this, findViewById(R.id.root), level, feature.id)
                polls = adapter
                list.adapter = adapter
                // The search box refilters the adapter created with it after every text change.
                findViewById<ViewGroup>(R.id.content).addView(EditText(this).apply {
                    hint = getString(R.string.tm_search)
                    addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                        override fun afterTextChanged(s: Editable) = adapter.setFilter(s.toString())
                    })
                })
            }
            // Organisations come from the level-wide URL, not from the feature's URL.
            feature.isType("TicketMaster") -> fetch(level.createUrl("organisations")) {
                list.adapter = OrganisationAdapter(this, level, OrganisationList(it))
            }
            feature.isType("Timeline") -> load("posts") { items ->
                posts = objects(items)
                // Rows holds the same list object as posts, so update's removals keep getItemCount
                // in step with notifyItemRemoved. A reload replaces posts and builds new Rows on
                // the new list. Holders are recycled, so each view is reset before it is bound.
                list.adapter = Rows(posts, R.layout.timeline_card,
                        { TimelineItemHolder<ComponentItem>(it, level, this, appTheme(), true, true, true, true, true, sheet) },
                        { holder, i -> holder.resetViews(); holder.bind(i, TimelineItem.from(posts[i])) })
            }
            feature.isType("Forum") -> load("posts") { items ->
                posts = objects(items)
                // Built like the timeline rows, with the same shared list, so events update forum
                // rows the same way.
                list.adapter = Rows(posts, R.layout.forum_post_card,
                        { ForumPostViewHolder(it, level, this, appTheme(), true, sheet) },
                        { holder, i -> holder.bind(i, Post(posts[i])) })
            }
            else -> showItems()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered from onCreate to onDestroy, so events also arrive while the screen is in the
        // background.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** Coming back to the screen (BaseActivity.onRestart) loads the timeline or forum again. */
    override fun refresh() {
        if (feature.isType("Timeline") || feature.isType("Forum")) bindViews()
    }

    override fun onPause() {
        val rows = findViewById<RecyclerView>(R.id.list)
        // Only attached rows are visited; rows that are not timeline holders are skipped by the
        // safe cast.
        for (i in 0 until rows.childCount) (rows.getChildViewHolder(rows.getChildAt(i)) as? TimelineItemHolder<*>)?.releasePlayer()
        super.onPause()
    }

    /** The timeline's action: a private message to the organisers. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The base menu items go in first, then the timeline's item is added.
        super.onCreateOptionsMenu(menu)
        if (feature.isType("Timeline")) {
            // The label is looked up by key in the level's translations; a tap opens the private
            // message screen for this level.
            menu.add(localizer().translate("timeline.labels.private_message")).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    .setOnMenuItemClickListener { startActivity(Intent(this, PostPrivateMessageActivity::class.java).putExtra("level", level)); true }
        }
        return true
    }

    /** A like or vote a card made shows in its row; a hidden or shown item shows its state; a deleted post leaves the list. */
    fun onEvent(event: PostChangedEvent) = update(JSONObject(event.data()), false)

    /**
     * Only an ActionEvent whose type equals Post.TYPE's value counts as a deletion; any other type
     * replaces the row.
     */
    fun onEvent(event: ActionEvent) = update(JSONObject(event.data()), event.type() == Post.TYPE.value())

    private fun update(item: JSONObject, deleted: Boolean) {
        // Items are matched by idOf. An item that is not in posts, as on screens without a
        // timeline or forum, is ignored.
        val i = posts.indexOfFirst { idOf(it) == idOf(item) }
        if (i < 0) return
        if (deleted) {
            posts.removeAt(i)
            list.adapter?.notifyItemRemoved(i)
        } else {
            posts[i] = item
            list.adapter?.notifyItemChanged(i, item) // with a payload the row's own holder is bound again
        }
    }

    /** Challenges, Surveys, Agenda and MyContacts: the items' titles; a tap opens the item. */
    private fun showItems() {
        // Contacts are titled by "name" and other items by "title"; a missing field shows as
        // empty.
        val contacts = feature.isType("MyContacts")
        // The handler lists the titles in a ListView added to root and hides the RecyclerView. A
        // tap opens FeatureItemModalActivity with level, feature_id and the tapped item's idOf as
        // item_id.
        val handle = { items: JSONArray ->
            val objects = objects(items)
            val titles = ListView(this)
            titles.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                    objects.map { it.optString(if (contacts) "name" else "title") })
            titles.setOnItemClickListener { _, _, position, _ ->
                startActivity(Intent(this, FeatureItemModalActivity::class.java).putExtra("level", level)
                        .putExtra("feature_id", feature.id).putExtra("item_id", idOf(objects[position])))
            }
            list.visibility = View.GONE
            findViewById<ViewGroup>(R.id.root).addView(titles)
        }
        // Contacts use the level-wide users list, so resourceOf is not called for them.
        if (contacts) fetch(level.createUrl("users"), handle) else load(resourceOf(feature), handle)
    }

    /** GETs a JSON array from the server as the signed-in user. */
    fun fetch(url: String, onItems: (JSONArray) -> Unit) {
        // Requests go out as the signed-in user. A body that is not a JSON array throws
        // JSONException in JSONArray's constructor, and a failure shows the server's message as a
        // toast.
        DocumentDownloader.signedIn(this, level).load(url).asString().withResponse()
                .setCallback(object : ResponseHandler(level) {
                    override fun onResult(result: String) = onItems(JSONArray(result))

                    override fun onFailure(statusCode: Int, message: String) = Toaster.show(this@FeatureModalActivity, message)
                })
    }

    /**
     * Example: feature "7" and "posts" on level "42" give serverUrl +
     * "levels/42/features/7/posts".
     */
    fun load(resource: String, onItems: (JSONArray) -> Unit) = fetch(level.createUpdateUrl(feature.id, resource), onItems)

    /** A page of the feature's polls older than before (epoch seconds; "" for the newest), newest first. */
    private fun pollPage(before: String, onPage: (PollList) -> Unit) = load("polls?before=$before") { items ->
        val page = PollList(items).apply { sort() }
        // Keeps the first pageSize polls; with a page size of 20, 23 polls come back as 20.
        if (page.size > AppConfig.pageSize) page.subList(AppConfig.pageSize, page.size).clear()
        // A full page sets the flag, so 20 of 20 allows loadMore while 12 of 20 stops it. A final
        // page that is exactly full leads to one more request that returns empty.
        morePolls = page.size == AppConfig.pageSize
        // The cursor is the last poll's time in whole seconds, truncated, so 3500 ms gives "3". An
        // empty page leaves the cursor unchanged.
        page.lastOrNull()?.let { oldestPoll = (it.date.time / 1000).toString() }
        onPage(page)
    }

    /** Back on the poll list, its first page is offered as newer polls. */
    override fun onRefresh() {
        // The newest page goes to addNewItems; this call also resets the cursor and the flag from
        // that page.
        polls?.let { adapter -> pollPage("") { adapter.addNewItems(it) } }
    }

    override fun attach(adapter: RecyclerView.Adapter<*>) {}

    override fun hasMore(): Boolean = morePolls

    override fun loadMore() {
        // The flag is cleared before the request, so hasMore reports false while a page is loading
        // and the same cursor is not loaded twice; the response sets the flag again.
        morePolls = false
        pollPage(oldestPoll) { polls?.addItems(it) }
    }

    override fun onItemsChanged() {}

    /** Rows of one card layout, each bound by its holder. */
    class Rows<H : RecyclerView.ViewHolder>(private val items: List<Any>, private val layout: Int,
                                            private val create: (View) -> H, private val bind: (H, Int) -> Unit) : RecyclerView.Adapter<H>() {
        /**
         * Each holder comes from create on a fresh inflation of the one layout; items only
         * supplies the count, and bind reads its own data.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): H =
                create(LayoutInflater.from(parent.context).inflate(layout, parent, false))

        override fun onBindViewHolder(holder: H, position: Int) = bind(holder, position)

        override fun getItemCount(): Int = items.size
    }

    /**
     * Helpers shared with FeatureItemModalActivity. idOf falls back from "id" to "identity" to "",
     * so {"identity":"s1"} gives "s1" and an object with neither key gives "".
     */
    companion object {
        /** The feature types this screen shows. */
        val TYPES = listOf("Profile", "Polls", "TicketMaster", "Timeline", "Forum", "Challenges", "Surveys", "Agenda", "MyContacts")

        /** An item's id; surveys name it "identity". */
        fun idOf(item: JSONObject): String = item.optString("id", item.optString("identity"))

        /**
         * Returns a mutable list because update removes and replaces entries; an element that is
         * not an object throws.
         */
        fun objects(items: JSONArray) = (0 until items.length()).mapTo(mutableListOf()) { items.getJSONObject(it) }

        /** The server list of a feature type's items. */
        fun resourceOf(feature: Feature): String = when {
            // Example: a Challenges feature lists "challenges", and any type not named here falls
            // back to "polls".
            feature.isType("Challenges") -> "challenges"
            feature.isType("Surveys") -> "surveys"
            feature.isType("Agenda") -> "sessions"
            else -> "polls"
        }
    }
}
