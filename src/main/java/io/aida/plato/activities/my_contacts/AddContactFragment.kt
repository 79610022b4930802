/*
 * Shows one contact's profile inside a host activity and lets the user save it to a per-feature
 * contact store with notes, a hot/warm/cold category and chosen tags. onCreate parses the contact
 * JSON from the arguments into contactModel, contact, category and selectedTags, and bindContact
 * copies those into the cards, while applyCategory keeps the temperature buttons and the category
 * field in step. fetchData loads the tags available for this feature into contactData, which
 * decides whether the add button saves at once or first opens the tag picker. saveContact
 * serializes user, notes, tags and category into a new ContactEntry, stores it and finishes the
 * activity. While the view exists, the fragment listens on the default EventBus and rebinds when
 * the shown user changes.
 */
package io.aida.plato.activities.my_contacts

import `in`.imagesgroup.mrf.R
import agency.tango.android.avatarview.views.AvatarView
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import com.pnikosis.materialishprogress.ProgressWheel
import de.greenrobot.event.EventBus
import io.aida.plato.activities.chats.ConversationModalActivity
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.event_calendars.SlotAdapter
import io.aida.plato.activities.my_calendar.MeetingsWithUserModalActivity
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity
import io.aida.plato.activities.posts.PostChangedEvent
import io.aida.plato.activities.themables.BaseFragment
import io.aida.plato.ui.common.Translator
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.feature.BadgeLoader
import io.aida.plato.feature.ContactDataLoader
import io.aida.plato.feature.ContactRepository
import io.aida.plato.feature.ConversationManager
import io.aida.plato.feature.DataCallback
import io.aida.plato.model.ContactEntry
import io.aida.plato.model.ProfileSessionStore
import io.aida.plato.model.SessionClickHandler
import io.aida.plato.model.SlotAdapterHelper
import io.aida.plato.model.TagList
import io.aida.plato.model.User
import io.aida.plato.utils.AccessGate
import io.aida.plato.util.BitmapLoader
import io.aida.plato.util.Callback
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toaster
import io.aida.plato.util.avatar.AvatarLoader
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonUtils
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

class AddContactFragment : BaseFragment() {
    /**
     * Only touched by clearCache; nothing here fills it, so the ?. makes clearing a no-op while it
     * is null.
     */
    private var cacheMap: HashMap<*, *>? = null
    private var progressWheel: ProgressWheel? = null
    private var loadingText: TextView? = null
    private var loadingContainer: View? = null
    private var loadingOverlay: View? = null
    private var saveWithTagsButton: Button? = null
    private var tagsList: RecyclerView? = null
    private var selectTagTitle: TextView? = null
    private var selectTagTitleContainer: View? = null
    private var selectTagContainer: View? = null
    private var mask: View? = null
    /**
     * Its toString() is passed as the slot_requests extra when the meetings-with-user screen is
     * opened.
     */
    private val userStore = ProfileSessionStore()
    private var emailLabel: TextView? = null
    private var phoneLabel: TextView? = null
    private var assistantPhoneLabel: TextView? = null
    private var cardSeparatorEmail: View? = null
    private var cardSeparatorNotes : View? = null
    private var cardSeparatorBadge: View? = null
    private var cardSeparatorAbout: View? = null
    private var cardSeparatorAssistantPhone: View? = null
    private var cardSeparatorPhone: View? = null
    private var cardSeparatorChat: View? = null
    private var cardSeparatorUpcomingMeeting: View? = null
    private var cardSeparatorMeeting: View? = null
    private var addButton: FloatingActionButton? = null
    private var upcomingMeetingFetching: ProgressWheel? = null
    private var assignBadgeCard: View? = null
    private var assignBadgeText: TextView? = null
    private var assignBadgeIcon: ImageView? = null
    private var requestMeetingCard: View? = null
    private var requestMeetingIcon: ImageView? = null
    private var requestMeetingText:TextView? = null
    private var chatIcon: ImageView? = null
    private var assistantPhoneIcon: ImageView? = null
    private var phoneIcon: ImageView? = null
    private var badgeList: RecyclerView? = null
    private var badgeText: TextView? = null
    private var badgeCard: View? = null
    private var aboutText: TextView? = null
    private var aboutLabel: TextView? = null
    private var aboutCard: View? = null
    private var upcomingMeetingsIcon: ImageView? = null
    private var upcomingMeetingsText: TextView? = null
    private var meetingsCard: View? = null
    private var assistantPhoneText: TextView? = null
    private var assistantPhoneCard: View? = null
    private var phoneText: TextView? = null
    private var phoneCard: View? = null
    private var sessionsList: RecyclerView? = null
    private var sessionsText: TextView? = null
    private var sessionsCard: View? = null
    private var chatText: TextView? = null
    private var chatCard: View? = null
    private var coldText: TextView? = null
    private var warmText: TextView? = null
    private var hotCard: View? = null
    private var hotText: TextView? = null
    private var warmCard: View? = null
    private var coldCard: View? = null
    private var emailIcon: ImageView? = null
    private var email: TextView? = null
    private var emailCard: View? = null
    private var contactLoader: ContactDataLoader? = null
    private var tagCard: View? = null
    private var profileCard: View? = null
    private var profileDesignation: TextView? = null
    private var profileCompany: TextView? = null
    private var profileStatus: TextView? = null
    private var profileName: TextView? = null
    private var notesCard: View? = null
    private var notesLabel: TextView? = null
    private var notesEditText: EditText? = null
    /**
     * Current temperature category; it starts from the parsed entry and only applyCategory changes
     * it, and only when the value matches hot, warm or cold. saveContact writes this value.
     */
    private var category: Int = 0
    /**
     * Entry parsed from the contact argument; bindContact reads tags and notes from here, while
     * profile fields come from contact, which onEvent can replace.
     */
    private var contactModel: ContactEntry? = null
    private var tagsAdapter: ContactTagsAdapter? = null
    private var profileImage: AvatarView? = null
    /**
     * Tags available for this feature, taken first from the loader cache and then from the fetch;
     * when null or empty, the add button saves without showing the picker.
     */
    private var contactData: TagList? = null
    /**
     * Tags that will be saved; begins as contactModel's own tag list and is replaced through
     * setSelectedTags.
     */
    private var selectedTags: TagList? = null
    private var avatarLoader: AvatarLoader? = null
    private var featureId: String? = null
    /**
     * Used both to look up an already saved contact by id in the add button and to save the new
     * entry.
     */
    private var contactAdder: ContactRepository? = null
    private var contact: User? = null
    override fun onBindComplete() {}
    override fun getLayoutId() = R.layout.add_contact

    /**
     * Draws each temperature button in its unselected state: an oval filled with the theme
     * background, a 2 dp stroke and text in the button's own color. applyCategory calls this first
     * so at most one button ends up filled, and its cast of each background to GradientDrawable
     * depends on the drawables set here.
     */
    private fun styleTemperatureButtons() {

        val hotColor = themeHelper().parseColor("#e74c3c")

        var bBottom = GradientDrawable()

        bBottom.setColor(themeHelper().backgroundColor())
        bBottom.shape = GradientDrawable.OVAL
        // dp converts 2 dp to pixels for the current screen; the !! throws if the fragment is
        // detached and activity is null.
        bBottom.setStroke(activity?.let{BitmapLoader.dp(it, 2)}!!, hotColor)

        hotCard!!.background = bBottom
        hotText!!.setTextColor(hotColor)


        val warmColor = themeHelper().parseColor("#f1c40f")
        bBottom = GradientDrawable()
        bBottom.setColor(themeHelper().backgroundColor())
        bBottom.shape = GradientDrawable.OVAL
        bBottom.setStroke(activity?.let{BitmapLoader.dp(it, 2)}!!, warmColor)
        warmCard!!.background = bBottom
        warmText!!.setTextColor(warmColor)

        val coldColor = themeHelper().parseColor("#2980b9")
        bBottom = GradientDrawable()
        bBottom.setColor(themeHelper().backgroundColor())
        bBottom.shape = GradientDrawable.OVAL
        bBottom.setStroke(activity?.let{BitmapLoader.dp(it, 2)}!!, coldColor)
        coldCard!!.background = bBottom
        coldText!!.setTextColor(coldColor)
    }

    /**
     * Copies contact and contactModel into the views; every view is dereferenced with !!, so
     * findViews must have run and onCreate must have parsed the contact. It can run more than once
     * (from refreshViews and onEvent), so each branch sets visibility both ways instead of only
     * showing.
     */
    private fun bindContact() {
        profileName!!.text = contact!!.name
        // Optional text lines use GONE when empty so the layout collapses instead of leaving a
        // blank row.
        if (StringUtils.isNotEmpty(contact!!.status)) {
            profileStatus!!.visibility = View.VISIBLE
            profileStatus!!.text = contact!!.status
        } else {
            profileStatus!!.visibility = View.GONE
        }
        if (StringUtils.isNotEmpty(contact!!.designation)) {
            profileDesignation!!.visibility = View.VISIBLE
            profileDesignation!!.text = contact!!.designation
        } else {
            profileDesignation!!.visibility = View.GONE
        }
        if (StringUtils.isNotEmpty(contact!!.company)) {
            profileCompany!!.visibility = View.VISIBLE
            profileCompany!!.text = contact!!.company
        } else {
            profileCompany!!.visibility = View.GONE
        }

        // A contact card needs both the contact's visibility flag and a non-empty value; for
        // example, a phone number with phoneVisible false keeps the phone card hidden.
        if (contact!!.visibility.phoneVisible() && StringUtils.isNotEmpty(contact!!.phone)) {
            phoneCard!!.visibility = View.VISIBLE
            phoneText!!.text = contact!!.phone
        } else {
            phoneCard!!.visibility = View.GONE
        }
        if (contact!!.visibility.emailVisible() && StringUtils.isNotEmpty(contact!!.email)) {
            emailCard!!.visibility = View.VISIBLE
            email!!.text = contact!!.email
        } else {
            emailCard!!.visibility = View.GONE
        }

        if (contact!!.visibility.assistantPhoneVisible() && StringUtils.isNotEmpty(contact!!.assistantPhone)) {
            assistantPhoneCard!!.visibility = View.VISIBLE
            assistantPhoneText!!.text = contact!!.assistantPhone
        } else {
            assistantPhoneCard!!.visibility = View.GONE
        }
        if (StringUtils.isNotEmpty(contact!!.about)) {
            aboutCard!!.visibility = View.VISIBLE
            aboutText!!.text = contact!!.about
        } else {
            aboutCard!!.visibility = View.GONE
        }

        // Whether the badge strip shows is decided by the parsed entry's tag count, but the strip
        // is filled from selectedTags, which start as that same list.
        if (contactModel!!.tags.size != 0) {
            badgeCard!!.visibility = View.VISIBLE
            val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            // Here the adapter gets selectedTags as both of its first two lists, whereas the
            // picker in setListeners passes contactData as the first one.
            val selectedTagsAdapter = ContactTagsAdapter((activity!!), selectedTags!!, selectedTags!!, level, this, true)
            badgeList!!.layoutManager = linearLayoutManager
            val adapter = createAdapter(selectedTagsAdapter)
            badgeList!!.adapter = adapter

        } else {
            badgeCard!!.visibility = View.GONE
        }

        avatarLoader = AvatarLoader()
        avatarLoader!!.loadImage(profileImage!!, contact!!.imageUrl, contact!!.avatarFallback)
        // The request-meeting entry appears only when the contact allows meetings; this method
        // hides the upcoming-meetings card in both branches.
        if (contact!!.visibility.meetingVisible()) {
            requestMeetingCard!!.visibility = View.VISIBLE
            meetingsCard!!.visibility = View.GONE
        } else {
            requestMeetingCard!!.visibility = View.GONE
            meetingsCard!!.visibility = View.GONE
        }
        // Session slots are listed with sticky headers built from the same SlotAdapter.
        if (!contact!!.meetingSlots.isEmpty()) {
            sessionsCard!!.visibility = View.VISIBLE

            val slotAdapter = SlotAdapter((activity!!), contact!!.meetingSlots, level, null, SlotAdapterHelper(), SessionClickHandler(), true)

            sessionsList!!.layoutManager = LinearLayoutManager(activity)
            sessionsList!!.setHasFixedSize(true)
            sessionsList!!.adapter = slotAdapter
            val decoration = StickyHeaderDecoration(slotAdapter)
            // Removes the decoration left by an earlier bind first; without this, each rebind
            // would add another StickyHeaderDecoration and the headers would be drawn repeatedly.
            if (sessionsList!!.itemDecorationCount > 0) sessionsList!!.removeItemDecorationAt(0)
            sessionsList!!.addItemDecoration(decoration)

        } else {
            sessionsCard!!.visibility = View.GONE
        }

        // Resets the notes field to the stored notes, so a rebind from onEvent replaces text the
        // user has typed but not saved.
        notesEditText!!.setText(contactModel!!.notes)

        // Reapplies the category so the temperature buttons match the current field value after
        // each bind.
        applyCategory(category)
    }

    /**
     * Builds the entry from current state rather than from contactModel: the possibly updated
     * contact, the text in the notes field, selectedTags and category. User and tags go through
     * toString() and are parsed back into JSON values, so their toString() must produce valid
     * JSON. After saving, it shows a translated success toast and closes the host activity, so
     * nothing after this call should expect the fragment to stay on screen.
     */
    private fun saveContact() {

        val builder = JsonBuilder()
        builder.putObject("user", JsonUtils.parseObject(contact!!.toString()))
        builder.putString("notes", notesEditText!!.text.toString())
        builder.putArray("tags", JsonUtils.parseArray(selectedTags!!.toString()))
        builder.putInt("category", category)
        val contactJsonObj = builder.build()

        contactAdder!!.save(ContactEntry(contactJsonObj))
        Toaster.show(activity, translator().translate("my_contact.message.add_success"))
        activity!!.finish()

    }

    /**
     * Both arguments are required, and a missing feature_id or contact throws through !!. category
     * and selectedTags are seeded here, before any view exists, so applyTheme and bindContact can
     * use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        featureId = arguments!!.getString("feature_id")
        val contactJson = JsonUtils.parseObject(arguments!!.getString("contact")!!)
        contactModel = ContactEntry(contactJson)
        contact = contactModel!!.user
        category = contactModel!!.category
        selectedTags = contactModel!!.tags
        // Registers a Translator for this level with the base fragment's loaders.
        addLoader(Translator(activity!!, level))
        BadgeLoader(activity!!, level)

        // Repository and loader are both scoped to the feature id, so saved contacts and available
        // tags are kept per feature.
        contactAdder = ContactRepository(activity!!, featureId!!, level)
        contactLoader = ContactDataLoader(activity!!, featureId!!, level)

    }

    /**
     * Unregisters before the view is torn down, pairing with the register in onViewCreated, so
     * onEvent is not delivered once the views are released.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        clearCache()
    }


    override fun clearCache() {
        cacheMap?.clear()
    }

    /**
     * EventBus finds this handler by its onEvent name. Only user-type events whose payload parses
     * to a User with the shown contact's id replace contact and trigger a rebind; events for other
     * users are ignored. contactModel is not replaced, so tags and notes still come from the
     * original entry.
     */
    fun onEvent(event: PostChangedEvent) {
        if (event.type == User.eventType) {
            val userJson = JsonUtils.parseObject(event.payload)
            val user = User(userJson)
            if (contact!!.id == user.id) {
                contact = user
                bindContact()
            }
        }
    }

    /**
     * Registration happens once per view creation; registering again without the matching
     * unregister in onDestroyView would make EventBus throw.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * Rebinds all contact views, then starts loading through the base class.
     */
    override fun refreshViews() {
        bindContact()
        startLoading()
    }

    /**
     * Does two independent things: an access check that decides the assign-badge card, and the tag
     * fetch. checkAccess takes one callback for the granted case and one for the denied case, and
     * only the granted path compares the current user with the contact against the configured
     * badge settings.
     */
    override fun fetchData() {

        AccessGate.checkAccess(activity, level,

            object : Callback {

            override fun execute() {
                val currentUser = profileStore().currentUser
                val config = level.configRepository(activity).load()
                // The !! on currentUser throws if the profile store has no current user.
                if (currentUser!!.canAssignBadge(contact!!, config.badgeSettings)) {
                    assignBadgeCard!!.visibility = View.VISIBLE
                } else {
                    assignBadgeCard!!.visibility = View.GONE
                }
            }

        }, object : Callback {

            override fun execute() {
                assignBadgeCard!!.visibility = View.GONE
            }

        })

        // Cached tags are taken synchronously first so the add button can decide right away; a
        // successful fetch later overwrites them, and a failure leaves the cached value in place.
        // Tags that arrive after the picker is opened are not pushed into the adapter that is
        // already showing.
        contactData = contactLoader!!.cached()
        contactLoader!!.fetch(object : DataCallback<TagList>() {
            override fun onSuccess(data: TagList) {
                contactData = data
            }

            override fun onFailure() {

            }
        })
    }

    /**
     * Wires every tap target; the chat card gets a listener only when the feature config enables
     * chat.
     */
    override fun setListeners() {
        addButton!!.setOnClickListener {
            // A new contact with available tags opens the tag picker first; otherwise it is saved directly
            if (contactAdder!!.find(contact!!.id) != null || contactData.isNullOrEmpty()) {
                saveContact()
            }
            else {
                // Tapping again while the picker is open closes it and its mask without saving;
                // each opening builds a new three-column adapter from contactData with the current
                // selectedTags.
                if (selectTagContainer!!.visibility == View.VISIBLE) {
                    selectTagContainer!!.visibility = View.GONE
                    mask!!.visibility = View.GONE
                }   else {
                    mask!!.visibility = View.VISIBLE
                    selectTagContainer!!.visibility = View.VISIBLE
                    val gridLayoutManager = GridLayoutManager((activity), 3)
                    tagsAdapter = ContactTagsAdapter((activity!!), contactData!!, selectedTags!!, level, this@AddContactFragment, false)

                    tagsList!!.layoutManager = gridLayoutManager
                    val adapter = createAdapter(tagsAdapter!!)
                    tagsList!!.adapter = adapter

                }
            }
        }

        // Saves with whatever selection the picker has left in selectedTags.
        saveWithTagsButton!!.setOnClickListener { saveContact() }

        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        phoneCard!!.setOnClickListener {
            val call = Uri.parse("tel:" + contact!!.phone)
            val intent = Intent(Intent.ACTION_DIAL, call)
            activity!!.startActivity(intent)
        }
        assistantPhoneCard!!.setOnClickListener {
            val call = Uri.parse("tel:" + contact!!.assistantPhone)
            val intent = Intent(Intent.ACTION_DIAL, call)
            activity!!.startActivity(intent)
        }

        // Opens a send intent addressed to the contact, with an empty subject and body, typed as a
        // mail message.
        emailCard!!.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.data = Uri.parse("mailto:" + contact!!.email)
            intent.type = "message/rfc822"
            val builder = IntentBuilder(intent)
            builder.putStringArray(Intent.EXTRA_EMAIL, arrayOf(contact!!.email))
            builder.putString(Intent.EXTRA_SUBJECT, "")
            builder.putString(Intent.EXTRA_TEXT, "")
            builder.build()
            activity!!.startActivity(intent)
        }
        // Goes through AccessGate.requestAccess, whose callback starts the slot picker with the
        // level and the contact serialized as JSON.
        requestMeetingCard!!.setOnClickListener {
            AccessGate.requestAccess(activity, level, object : Callback {
                override fun execute() {
                    val intent = Intent(activity, SelectSlotModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.putLevel("level", level)
                    builder.putString("user", contact!!.toString())
                    builder.build()
                    startActivity(intent)
                }
            })
        }
        meetingsCard!!.setOnClickListener {
            AccessGate.requestAccess(activity, level, object : Callback {
                override fun execute() {
                    val intent = Intent(activity, MeetingsWithUserModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.putLevel("level", level)
                    builder.putString("user", contact!!.toString())
                    builder.putString("slot_requests", userStore.toString())
                    builder.build()
                    startActivity(intent)
                }
            })
        }
        // Chat availability is read from the level's config each time listeners are set; with chat
        // off, the card is hidden and gets no listener.
        if (level.configRepository(activity)
                        .load()
                        .features
                        .isChatEnabled) {
            chatCard!!.setOnClickListener {

                AccessGate.requestAccess(activity, level, object : Callback {
                    override fun execute() {
                        val intent = Intent(activity, ConversationModalActivity::class.java)
                        // Looks up an existing conversation with this user so the chat screen can
                        // reopen it; when there is none, only to_user is passed.
                        val conversation = ConversationManager(activity!!, level).getConversations().findByUser(contact!!.id)

                        val builder = IntentBuilder(intent)
                        builder.putLevel("level", level)
                        if (conversation != null) {
                            builder.putString("conversation_id", conversation.id)
                        }
                        builder.putString("to_user", contact!!.toString())
                        builder.build()
                        startActivity(intent)
                    }
                })

            }
        } else {
            chatCard!!.visibility = View.GONE
        }

        // Taps on the avatar do nothing when the contact has no image URL.
        profileImage!!.setOnClickListener {

            if (StringUtils.isNotEmpty(contact!!.imageUrl)) {
                val intent = Intent(activity, ShowImageModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.putLevel("level", level)
                builder.putString("url", contact!!.imageUrl)
                builder.build()
                startActivity(intent)
            }
        }

        // These only change the highlighted button and the category field; nothing is stored until
        // the add or save button is pressed.
        hotCard!!.setOnClickListener { applyCategory(ContactEntry.hotCategory) }
        warmCard!!.setOnClickListener { applyCategory(ContactEntry.warmCategory) }
        coldCard!!.setOnClickListener { applyCategory(ContactEntry.coldCategory) }
    }


    /**
     * Looks up every view by id in the inflated layout; it must run before setListeners,
     * applyTheme and bindContact, which all use !! on these fields.
     */
    override fun findViews() {
        profileCard = view!!.findViewById(R.id.profile_card)

        tagCard = view!!.findViewById(R.id.tag_card)
        hotCard = view!!.findViewById(R.id.hot_container)
        hotText = view!!.findViewById(R.id.hot_text)
        warmCard = view!!.findViewById(R.id.warm_container)
        warmText = view!!.findViewById(R.id.warm_text)
        coldCard = view!!.findViewById(R.id.cold_container)
        coldText = view!!.findViewById(R.id.cold_text)
        notesCard = view!!.findViewById(R.id.notes_card)
        notesEditText = view!!.findViewById(R.id.notes)
        emailCard = view!!.findViewById(R.id.email_card)
        email = view!!.findViewById(R.id.email)
        chatCard = view!!.findViewById(R.id.chat_card)
        chatText = view!!.findViewById(R.id.chat)
        sessionsCard = view!!.findViewById(R.id.sessions_card)
        sessionsText = view!!.findViewById(R.id.sessions)
        sessionsList = view!!.findViewById(R.id.sessions_list)
        phoneCard = view!!.findViewById(R.id.phone_card)
        phoneText = view!!.findViewById(R.id.phone)
        phoneIcon = view!!.findViewById(R.id.phone_icon)
        assistantPhoneCard = view!!.findViewById(R.id.assistant_phone_card)
        assistantPhoneText = view!!.findViewById(R.id.assistant_phone)
        assistantPhoneIcon = view!!.findViewById(R.id.assistant_phone_icon)
        meetingsCard = view!!.findViewById(R.id.upcoming_meetings_card)
        upcomingMeetingsText = view!!.findViewById(R.id.upcoming_meetings)
        upcomingMeetingsIcon = view!!.findViewById(R.id.upcoming_meetings_icon)
        requestMeetingCard = view!!.findViewById(R.id.request_meeting_card)
        requestMeetingText = view!!.findViewById(R.id.request_meeting)
        assignBadgeCard = view!!.findViewById(R.id.assign_badge_card)
        assignBadgeText = view!!.findViewById(R.id.assign_badge)
        aboutCard = view!!.findViewById(R.id.about_card)
        aboutLabel = view!!.findViewById(R.id.about_label)
        aboutText = view!!.findViewById(R.id.about)
        badgeCard = view!!.findViewById(R.id.badge_card)
        badgeText = view!!.findViewById(R.id.badge)
        badgeList = view!!.findViewById(R.id.badge_list)
        view!!.findViewById<View>(R.id.badge_click_view)
        profileName = view!!.findViewById(R.id.profile_name)
        profileStatus = view!!.findViewById(R.id.profile_status)
        profileDesignation = view!!.findViewById(R.id.profile_designation)
        profileCompany = view!!.findViewById(R.id.profile_company)
        profileImage = view!!.findViewById(R.id.profile_image)
        emailIcon = view!!.findViewById(R.id.email_icon)
        chatIcon = view!!.findViewById(R.id.chat_icon)
        assignBadgeIcon = view!!.findViewById(R.id.assign_badge_icon)
        requestMeetingIcon = view!!.findViewById(R.id.request_meeting_icon)
        addButton = view!!.findViewById(R.id.add_btn)
        selectTagContainer = view!!.findViewById(R.id.select_tag_container)
        selectTagTitleContainer = view!!.findViewById(R.id.select_tag_title_container)
        selectTagTitle = view!!.findViewById(R.id.select_tag_title)
        tagsList = view!!.findViewById(R.id.tags_list)
        saveWithTagsButton = view!!.findViewById(R.id.save_with_tags)
        cardSeparatorMeeting = view!!.findViewById(R.id.card_separator_meeting)
        cardSeparatorUpcomingMeeting = view!!.findViewById(R.id.card_separator_upcoming_meeting)
        cardSeparatorChat = view!!.findViewById(R.id.card_separator_chat)
        cardSeparatorEmail = view!!.findViewById(R.id.card_separator_email)
        cardSeparatorPhone = view!!.findViewById(R.id.card_separator_phone)
        cardSeparatorAssistantPhone = view!!.findViewById(R.id.card_separator_assistant_phone)
        cardSeparatorAbout = view!!.findViewById(R.id.card_separator_about)
        cardSeparatorBadge = view!!.findViewById(R.id.card_separator_badge)
        cardSeparatorNotes = view!!.findViewById(R.id.card_separator_notes)
        view!!.findViewById<View>(R.id.card_separator_tag)
        emailLabel = view!!.findViewById(R.id.email_label)
        notesLabel = view!!.findViewById(R.id.notes_label)
        phoneLabel = view!!.findViewById(R.id.phone_label)
        assistantPhoneLabel = view!!.findViewById(R.id.assistant_phone_label)
        mask = view!!.findViewById(R.id.mask)

        val badges_view = view!!.findViewById<RelativeLayout>(R.id.badges_view)
        view!!.findViewById<View>(R.id.badges_container)
        val list = view!!.findViewById<RecyclerView>(R.id.list)
        val badgesLabel = view!!.findViewById<TextView>(R.id.badges_label)
        upcomingMeetingFetching = view!!.findViewById(R.id.upcoming_meeting_fetching)
        // The mask and the loading overlay start hidden; the mask is shown only together with the
        // tag picker.
        mask!!.visibility = View.GONE
        loadingOverlay = view!!.findViewById(R.id.loading_overlay)
        loadingContainer = view!!.findViewById(R.id.loading_container)
        loadingText = view!!.findViewById(R.id.loading_text)
        loadingOverlay!!.visibility = View.GONE
        progressWheel = view!!.findViewById(R.id.progress_wheel)

    }

    /**
     * Colors come from the theme helper: icons and labels use the primary color, and separators
     * and the progress bar use the accent color. The temperature buttons also use theme colors, so
     * applyCategory runs again here with the category seeded in onCreate.
     */
    override fun applyTheme() {
        themeHelper().applyTo(view!!)
        themeHelper().applyCard(selectTagContainer!!, ArrayList(), ArrayList())
        val textTags = Arrays.asList<TextView>(selectTagTitle!!)
        themeHelper().applyTitleCard(selectTagTitleContainer!!, textTags, ArrayList())
        themeHelper().applyButtons(Arrays.asList<Button>(saveWithTagsButton!!))
        themeHelper().applyCard(notesCard!!, Arrays.asList<TextView>(notesLabel!!), ArrayList())
        themeHelper().applyCard(tagCard!!, ArrayList(), Arrays.asList<TextView>(hotText, warmText, coldText))
        themeHelper().applyInputs(Arrays.asList<TextView>(notesEditText!!))
        themeHelper().applyCard(emailCard!!, Arrays.asList<TextView>(email, emailLabel), ArrayList())
        themeHelper().applyCard(phoneCard!!, Arrays.asList<TextView>(phoneText, phoneLabel), ArrayList())
        themeHelper().applyCard(assistantPhoneCard!!, Arrays.asList<TextView>(assistantPhoneText, assistantPhoneLabel), ArrayList())
        themeHelper().applyCard(meetingsCard!!, Arrays.asList<TextView>(upcomingMeetingsText!!), ArrayList())
        themeHelper().applyCard(assignBadgeCard!!, Arrays.asList<TextView>(assignBadgeText!!), ArrayList())
        themeHelper().applyCard(aboutCard!!, Arrays.asList<TextView>(aboutLabel, aboutText), ArrayList())
        themeHelper().applyCard(badgeCard!!, Arrays.asList<TextView>(badgeText!!), ArrayList())
        themeHelper().applyCard(requestMeetingCard!!, Arrays.asList<TextView>(requestMeetingText!!), ArrayList())
        themeHelper().applyCard(chatCard!!, Arrays.asList<TextView>(chatText!!), ArrayList())
        themeHelper().applyListCard(sessionsCard!!, Arrays.asList<TextView>(sessionsText!!), ArrayList())
        themeHelper().applyProfileCard(profileCard!!, Arrays.asList<TextView>(profileStatus, profileName, profileDesignation, profileCompany), ArrayList())
        upcomingMeetingFetching!!.setBarColor(themeHelper().primaryColor())
        assistantPhoneIcon!!.setImageBitmap(BitmapLoader.tint(activity!!, R.drawable.phone_black_filled, themeHelper().primaryColor()))
        phoneIcon!!.setImageBitmap(BitmapLoader.tint(activity!!, R.drawable.phone_black_filled, themeHelper().primaryColor()))
        upcomingMeetingsIcon!!.setImageBitmap(BitmapLoader.tint(activity!!, R.drawable.today, themeHelper().primaryColor()))
        emailIcon!!.setImageBitmap(BitmapLoader.tint(activity!!, R.drawable.email_black_filled, themeHelper().primaryColor()))
        chatIcon!!.setImageBitmap(BitmapLoader.tint(activity!!, R.drawable.chat_black_filled, themeHelper().primaryColor()))
        requestMeetingIcon!!.setImageBitmap(BitmapLoader.tint(activity!!, R.drawable.agenda_selected, themeHelper().primaryColor()))
        assignBadgeIcon!!.setImageBitmap(BitmapLoader.tint(activity!!, R.drawable.sponsors_selected, themeHelper().primaryColor()))
        cardSeparatorMeeting!!.setBackgroundColor(themeHelper().accentColor())
        cardSeparatorUpcomingMeeting!!.setBackgroundColor(themeHelper().accentColor())
        cardSeparatorChat!!.setBackgroundColor(themeHelper().accentColor())
        cardSeparatorPhone!!.setBackgroundColor(themeHelper().accentColor())
        cardSeparatorAssistantPhone!!.setBackgroundColor(themeHelper().accentColor())
        cardSeparatorAbout!!.setBackgroundColor(themeHelper().accentColor())
        cardSeparatorBadge!!.setBackgroundColor(themeHelper().accentColor())
        cardSeparatorEmail!!.setBackgroundColor(themeHelper().accentColor())
        cardSeparatorNotes!!.setBackgroundColor(themeHelper().accentColor())
        emailLabel!!.setTextColor(themeHelper().primaryColor())
        badgeText!!.setTextColor(themeHelper().primaryColor())
        phoneLabel!!.setTextColor(themeHelper().primaryColor())
        notesLabel!!.setTextColor(themeHelper().primaryColor())
        assistantPhoneLabel!!.setTextColor(themeHelper().primaryColor())
        themeHelper().applyCard(loadingContainer!!, Arrays.asList<TextView>(loadingText!!), ArrayList())
        progressWheel!!.setBarColor(themeHelper().accentColor())
        addButton!!.setColorNormal(themeHelper().primaryColor())
        addButton!!.setColorPressed(themeHelper().primaryColor())
        addButton!!.setIconDrawable(BitmapDrawable(activity!!.resources,
                BitmapLoader.tint(activity!!, R.drawable.modal_ok, themeHelper().iconColor())))
        applyCategory(category)
        // Labels with translation keys go through translator(), so they follow the level's
        // language.
        assignBadgeText!!.setText(translator().translate("profile.labels.assign_badge"))
        sessionsText!!.setText(translator().translate("profile.labels.sessions"))
        emailLabel!!.setText(translator().translate("global.labels.email"))
        phoneLabel!!.setText(translator().translate("global.labels.phone"))
        assistantPhoneLabel!!.setText(translator().translate("global.labels.assistant_phone"))
        aboutLabel!!.setText(translator().translate("about.action"))
        chatText!!.setText(translator().translate("profile.labels.chats"))
        badgeText!!.setText(translator().translate("user_badges.action"))
        requestMeetingText!!.setText(translator().translate("profile.labels.request_meeting"))

        // These labels are fixed English text and do not go through translator().
        notesLabel!!.text = "Notes"
        notesEditText!!.hint = "Type your notes here"
        hotText!!.text = "HOT"
        warmText!!.text = "WARM"
        coldText!!.text = "COLD"
        saveWithTagsButton!!.text = "Save"
        selectTagTitle!!.text = "SelectTags"
    }

    // Resets all three buttons, then fills the one matching the given category
    private fun applyCategory(category: Int) {

        styleTemperatureButtons()
        // Each check is a separate if, so when the three constants differ, at most one matches. A
        // value matching none leaves all buttons outlined and this.category unchanged. Example:
        // with warmCategory, the warm oval is filled with its own color and its text switches to
        // the background color, while hot and cold keep the outline style.
        if (category == ContactEntry.hotCategory) {
            this.category = ContactEntry.hotCategory
            val color = themeHelper().parseColor("#e74c3c")
            (hotCard!!.background as GradientDrawable).setColor(color)
            hotText!!.setTextColor(themeHelper().backgroundColor())
        }
        if (category == ContactEntry.warmCategory) {
            this.category = ContactEntry.warmCategory
            val color = themeHelper().parseColor("#f1c40f")
            (warmCard!!.background as GradientDrawable).setColor(color)
            warmText!!.setTextColor(themeHelper().backgroundColor())
        }
        if (category == ContactEntry.coldCategory) {
            this.category = ContactEntry.coldCategory
            val color = themeHelper().parseColor("#2980b9")
            (coldCard!!.background as GradientDrawable).setColor(color)
            coldText!!.setTextColor(themeHelper().backgroundColor())

        }
    }

    /**
     * saveContact serializes whatever list was last set here; this call does not rebuild
     * bindContact's badge strip.
     */
    fun setSelectedTags(selected: TagList) {
        selectedTags = selected
    }
}
