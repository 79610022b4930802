/*
 * Shows another attendee's profile and offers contact, chat, meeting and badge actions for that
 * person. The profile comes from a JSON "user" argument. onCreate builds the User, translator and
 * badge loader. bindViews looks up every view and closes the overlays. applyTheme colours and
 * labels the views, and bindUser fills the cards, hiding any card whose data is empty or not
 * permitted. setClickListeners wires the actions, and each action reads the user field when
 * tapped. The user field is the shared state: onEvent replaces it when an update for the same id
 * arrives, then rebinds. Every view field is dereferenced with !!, so bindViews must run before
 * any method that touches views.
 */
package io.aida.plato.activities.connects

import agency.tango.android.avatarview.views.AvatarView
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import com.squareup.picasso.Picasso
import de.greenrobot.event.EventBus
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import io.aida.plato.activities.chats.ConversationModalActivity
import io.aida.plato.activities.my_calendar.MeetingsWithUserModalActivity
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity
import io.aida.plato.activities.event_calendars.SlotAdapter
import io.aida.plato.activities.posts.PostChangedEvent
import io.aida.plato.activities.themables.BaseFragment
import io.aida.plato.ui.common.Translator
import io.aida.plato.feature.BadgeLoader
import io.aida.plato.feature.ConversationManager
import io.aida.plato.feature.ResultCallback
import io.aida.plato.utils.AccessGate
import io.aida.plato.util.BitmapLoader
import io.aida.plato.util.Callback
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toaster
import io.aida.plato.util.avatar.AvatarLoader
import io.aida.plato.util.json.JsonUtils
import io.aida.plato.model.AppConfig
import io.aida.plato.model.BadgeList
import io.aida.plato.model.Conversation
import io.aida.plato.model.ProfileSessionStore
import io.aida.plato.model.SessionClickHandler
import io.aida.plato.model.SlotAdapterHelper
import io.aida.plato.model.Standing
import io.aida.plato.model.User
import `in`.imagesgroup.mrf.R
import java.util.ArrayList
import java.util.Arrays

/**
 * Extends BaseFragment by overriding its hooks getLayoutId, bindViews, applyTheme,
 * setClickListeners, refreshViews, loadAssignBadgeState and onPrepareData, and by adding the
 * private bindUser.
 */
class UserProfileFragment : BaseFragment() {
    private var profileCard: View? = null
    private var emailCard: View? = null
    private var emailIcon: ImageView? = null
    private var emailText: TextView? = null
    private var emailLabel: TextView? = null
    private var assistantPhoneCard: View? = null
    private var assistantPhoneIcon: ImageView? = null
    private var assistantPhoneText: TextView? = null
    private var assistantPhoneLabel: TextView? = null
    private var phoneCard: View? = null
    private var phoneIcon: ImageView? = null
    private var phoneText: TextView? = null
    private var phoneLabel: TextView? = null
    private var aboutCard: View? = null
    private var aboutLabel: TextView? = null
    private var aboutText: TextView? = null
    private var sessionsCard: View? = null
    private var requestMeetingCard: View? = null
    private var requestMeetingIcon: ImageView? = null
    private var requestMeetingText: TextView? = null
    private var upcomingMeetingsCard: View? = null
    private var upcomingMeetingsIcon: ImageView? = null
    private var upcomingMeetingsText: TextView? = null
    private var assignBadgeCard: View? = null
    private var assignBadgeIcon: ImageView? = null
    private var assignBadgeText: TextView? = null
    private var nameView: TextView? = null
    private var statusView: TextView? = null
    private var designationView: TextView? = null
    private var companyView: TextView? = null
    private var chatCard: View? = null
    private var chatIcon: ImageView? = null
    private var chatView: TextView? = null
    private var sessionsLabel: TextView? = null
    private var sessionsList: RecyclerView? = null
    /**
     * Its background must be a GradientDrawable, because bindUser casts it and tints it with the
     * colour of the user's standing.
     */
    private var standingContainer: RelativeLayout? = null
    private var chatSeparator: View? = null
    private var emailSeparator: View? = null
    private var phoneSeparator: View? = null
    private var assistantPhoneSeparator: View? = null
    private var aboutSeparator: View? = null
    private var meetingSeparator: View? = null
    private var upcomingMeetingSeparator: View? = null
    /**
     * Its background must also be a GradientDrawable; applyTheme fills it with the accent colour
     * and fades it.
     */
    private var standingImageCard: View? = null
    private var standingImage: ImageView? = null
    private var standingTitle: TextView? = null
    /**
     * The profile being shown. It is parsed once in onCreate and replaced whole by onEvent. Click
     * handlers read it when tapped, not when wired, so they see later updates.
     */
    private var user: User? = null
    /**
     * Its toString() is sent as the "slot_requests" extra when the upcoming-meetings screen is
     * opened.
     */
    private val bindings = ProfileSessionStore()
    /**
     * Only receives its bar colour in applyTheme within this class.
     */
    private var upcomingMeetingProgress: ProgressWheel? = null
    private var avatarView: AvatarView? = null
    private var avatarLoader: AvatarLoader? = null
    private var badgeCard: View? = null
    private var badgeLabel: TextView? = null
    private var badgeList: RecyclerView? = null
    /**
     * Rebuilt on each bindUser that finds badges, for the horizontal strip on the badge card.
     */
    private var badgesAdapter: BadgeThumbnailsAdapter? = null
    private var badgeGrid: RecyclerView? = null
    private var closeView: ImageView? = null
    /**
     * mask, badgesView and closeView together form the badge overlay; every place here that shows
     * or hides one of them does the same to all three.
     */
    private var mask: View? = null
    private var badgeSeparator: View? = null
    private var badgesContainer: View? = null
    private var badgesView: RelativeLayout? = null
    private var badgesLabel: TextView? = null
    private var badgeClickView: View? = null
    /**
     * Created in onCreate with the activity and level; only the assign-badge tap uses it.
     */
    private var badgeLoader: BadgeLoader? = null
    private var progressWheel: ProgressWheel? = null
    private var loadingText: TextView? = null
    private var loadingContainer: View? = null
    /**
     * Covers the screen while the assign-badge flow waits for BadgeLoader; it starts hidden and is
     * hidden again on either result.
     */
    private var loadingOverlay: View? = null
    protected fun getLoadingOverlay(): View? {
        return loadingOverlay
    }

    /**
     * Requires an arguments Bundle that holds a "user" JSON string; if either is missing, the !!
     * throws. The translator is set here, before applyTheme and the badge overlays call
     * getTranslator().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userJson = getArguments()!!.getString("user")
        user = User(JsonUtils.parse(userJson!!))
        setTranslator(Translator(getActivity()!!, getLevel()))
        badgeLoader = BadgeLoader(getActivity()!!, getLevel())
    }

    /**
     * Layout for this fragment. Every id that bindViews looks up must exist in it, or the cast
     * after findViewById fails.
     */
    override fun getLayoutId(): Int {
        return R.layout.user_profile
    }

    /**
     * Unregisters from EventBus before teardown, pairing with the register in onViewCreated, so
     * onEvent stops arriving once the view is gone.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    // Rebinds the profile when an update for the displayed user arrives
    fun onEvent(event: PostChangedEvent) {
        // Only User updates count, and only when the id matches the user on screen. Example: while
        // id 7 is shown, an event for id 9 is parsed and then dropped.
        if (event.getType() == User.eventType()) {
            val newUser = User(JsonUtils.parse(event.getPayload()))
            if (user!!.getId() == newUser.getId()) {
                // The parsed User replaces the old one whole before the rebind, so the next tap on
                // any card uses the new phone, email or avatar.
                user = newUser
                bindUser()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers after super.onViewCreated. With greenrobot EventBus, posted PostChangedEvent
        // objects reach this object's onEvent method by its name.
        EventBus.getDefault().register(this)
    }

    override fun refreshViews() {
        // bindUser here is the same path onEvent uses; loadData runs after it.
        bindUser()
        loadData()
    }

    /**
     * Fills every card from user and sets each card's visibility in both branches, so nothing
     * stale survives from an earlier bind. It can run many times, from refreshViews and from
     * onEvent.
     */
    private fun bindUser() {
        nameView!!.setText(user!!.getName())
        // Optional header lines are shown with text when non-empty, otherwise set to GONE so the
        // layout collapses. Example: status "" hides statusView while designation "CTO" stays
        // visible.
        if (StringUtils.isNotEmpty(user!!.getStatus())) {
            statusView!!.setVisibility(View.VISIBLE)
            statusView!!.setText(user!!.getStatus())
        } else {
            statusView!!.setVisibility(View.GONE)
        }
        if (StringUtils.isNotEmpty(user!!.getDesignation())) {
            designationView!!.setVisibility(View.VISIBLE)
            designationView!!.setText(user!!.getDesignation())
        } else {
            designationView!!.setVisibility(View.GONE)
        }
        if (StringUtils.isNotEmpty(user!!.getCompany())) {
            companyView!!.setVisibility(View.VISIBLE)
            companyView!!.setText(user!!.getCompany())
        } else {
            companyView!!.setVisibility(View.GONE)
        }
        // Contact cards need both the user's permission flag and a non-empty value. A permitted
        // but blank phone still hides the card, and a filled but unpermitted one does too.
        if (user!!.getPermissions().canShowPhone() && StringUtils.isNotEmpty(user!!.getPhone())) {
            phoneCard!!.setVisibility(View.VISIBLE)
            phoneText!!.setText(user!!.getPhone())
        } else {
            phoneCard!!.setVisibility(View.GONE)
        }
        if (user!!.getPermissions().canShowEmail() && StringUtils.isNotEmpty(user!!.getEmail())) {
            emailCard!!.setVisibility(View.VISIBLE)
            emailText!!.setText(user!!.getEmail())
        } else {
            emailCard!!.setVisibility(View.GONE)
        }
        if (user!!.getPermissions().canShowAssistantPhone() && StringUtils.isNotEmpty(user!!.getAssistantPhone())) {
            assistantPhoneCard!!.setVisibility(View.VISIBLE)
            assistantPhoneText!!.setText(user!!.getAssistantPhone())
        } else {
            assistantPhoneCard!!.setVisibility(View.GONE)
        }
        if (StringUtils.isNotEmpty(user!!.getAbout())) {
            aboutCard!!.setVisibility(View.VISIBLE)
            aboutText!!.setText(user!!.getAbout())
        } else {
            aboutCard!!.setVisibility(View.GONE)
        }
        // Each bind gives the badge strip a fresh horizontal layout manager and a new adapter,
        // wrapped by wrapAdapter before it is attached.
        if (user!!.getBadges().size != 0) {
            badgeCard!!.setVisibility(View.VISIBLE)
            val manager: LinearLayoutManager = LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL,
                false
            )
            badgesAdapter = BadgeThumbnailsAdapter(
                getActivity()!!, user!!.getBadges(),
                getLevel()
            )
            badgeList!!.setLayoutManager(manager)
            badgeList!!.setAdapter(wrapAdapter(badgesAdapter!!))
        } else {
            badgeCard!!.setVisibility(View.GONE)
        }
        // A new AvatarLoader is created on each bind. It gets the avatar view, the avatar URL and
        // the avatar name.
        avatarLoader = AvatarLoader()
        avatarLoader!!.loadImage(avatarView!!, user!!.getAvatarUrl(), user!!.getAvatarName())
        // Only the request-meeting card depends on canRequestMeeting; the upcoming-meetings card
        // is set to GONE in both branches.
        if (user!!.getPermissions().canRequestMeeting()) {
            requestMeetingCard!!.setVisibility(View.VISIBLE)
            upcomingMeetingsCard!!.setVisibility(View.GONE)
        } else {
            requestMeetingCard!!.setVisibility(View.GONE)
            upcomingMeetingsCard!!.setVisibility(View.GONE)
        }
        if (!user!!.getMeetingSlots().isEmpty()) {
            sessionsCard!!.setVisibility(View.VISIBLE)
            // The slot adapter is built over the user's meeting slots, with null as its fourth
            // argument and true as its last.
            val slotAdapter = SlotAdapter(
                getActivity()!!, user!!.getMeetingSlots(), getLevel(), null,
                SlotAdapterHelper(), SessionClickHandler(), true
            )
            sessionsList!!.setLayoutManager(LinearLayoutManager(getActivity()))
            sessionsList!!.setHasFixedSize(true)
            sessionsList!!.setAdapter(slotAdapter)
            val mItemDivider = StickyHeaderDecoration(slotAdapter)
            // Index 0 is removed before the new decoration is added, so rebinding keeps exactly
            // one sticky-header decoration, tied to the new adapter. Example: first bind, count 0,
            // add gives 1; a second bind removes that one and adds the new one, still 1.
            if (sessionsList!!.itemDecorationCount > 0) sessionsList!!.removeItemDecorationAt(0)
            sessionsList!!.addItemDecoration(mItemDivider)
        } else {
            sessionsCard!!.setVisibility(View.GONE)
        }
        val standing: Standing? = user!!.getStanding()
        // The standing shows only when the loaded config enables the standing feature and the user
        // has a standing. The config is loaded from the level's repository on every bind.
        if (getLevel()
                .configRepository(getActivity()).load().getFeatures().isStandingEnabled() && standing != null
        ) {
            standingContainer!!.setVisibility(View.VISIBLE)
            // Picasso fetches the standing image from its URL and places it into standingImage.
            Picasso.get().load(standing.getImageUrl()).into(standingImage)
            standingTitle!!.setText(standing.getTitle())
            // The cast throws if the container's background is not a GradientDrawable. Its fill
            // comes from the theme colour for the standing's colour key, so each standing keeps
            // its own tint.
            val background: GradientDrawable = standingContainer!!.getBackground() as GradientDrawable
            background.setColor(getThemeHelper().colorFor(standing.getColorKey()))
        } else {
            standingContainer!!.setVisibility(View.GONE)
        }
    }

    /**
     * Nothing is prepared here; the data comes from the arguments parsed in onCreate.
     */
    override fun onPrepareData() {}
    /**
     * Wires each card, and every handler reads user at tap time. Request-meeting,
     * upcoming-meetings and chat launch only inside the callback passed to
     * AccessGate.requireAccess.
     */
    override fun setClickListeners() {
        phoneCard!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call. Example: phone 5550100 becomes the URI tel:5550100.
                val intent: Intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + user!!.getPhone())
                )
                getActivity()!!.startActivity(intent)
            }
        })
        assistantPhoneCard!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent: Intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + user!!.getAssistantPhone())
                )
                getActivity()!!.startActivity(intent)
            }
        })
        emailCard!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sends with type message/rfc822. The address goes in EXTRA_EMAIL as a one-element
                // array, and the subject and body are empty strings; commit() runs before the
                // intent is started.
                val intent: Intent = Intent(Intent.ACTION_SEND)
                intent.setData(Uri.parse("mailto:" + user!!.getEmail()))
                intent.setType("message/rfc822")
                val builder = IntentBuilder(intent)
                builder.put(Intent.EXTRA_EMAIL, arrayOf(user!!.getEmail()))
                builder.put(Intent.EXTRA_SUBJECT, "")
                builder.put(Intent.EXTRA_TEXT, "")
                builder.commit()
                getActivity()!!.startActivity(intent)
            }
        })
        requestMeetingCard!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The slot picker opens only when AccessGate runs this callback. The user travels
                // as user.toString() under the same "user" key this fragment reads in onCreate.
                AccessGate.requireAccess(
                    getActivity(), getLevel(), object : Callback {
                        override fun execute() {
                            val intent: Intent = Intent(
                                getActivity(),
                                SelectSlotModalActivity::class.java
                            )
                            val builder = IntentBuilder(intent)
                            builder.put("level", getLevel())
                            builder.put("user", user!!.toString())
                            builder.commit()
                            startActivity(intent)
                        }
                    })
            }
        })
        upcomingMeetingsCard!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AccessGate.requireAccess(
                    getActivity(), getLevel(), object : Callback {
                        override fun execute() {
                            val intent: Intent = Intent(
                                getActivity(),
                                MeetingsWithUserModalActivity::class.java
                            )
                            val builder = IntentBuilder(intent)
                            builder.put("level", getLevel())
                            builder.put("user", user!!.toString())
                            // Besides level and user, sends the bindings store as a string under
                            // "slot_requests".
                            builder.put("slot_requests", bindings.toString())
                            builder.commit()
                            startActivity(intent)
                        }
                    })
            }
        })
        // When the loaded config disables chat, the chat card is hidden and gets no listener at
        // all.
        if (getLevel()
                .configRepository(getActivity()).load().getFeatures().isChatEnabled()
        ) {
            chatCard!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AccessGate.requireAccess(
                        getActivity(), getLevel(), object : Callback {
                            override fun execute() {
                                val intent: Intent = Intent(
                                    getActivity(),
                                    ConversationModalActivity::class.java
                                )
                                // Looks up an existing conversation with this user by id.
                                // "conversation_id" is added only when one is found; otherwise
                                // only level and the target user are sent.
                                val conversation: Conversation? =
                                    ConversationManager(getActivity()!!, getLevel())
                                        .getConversations().findByUser(user!!.getId())
                                val builder = IntentBuilder(intent)
                                builder.put("level", getLevel())
                                if (conversation != null) {
                                    builder.put("conversation_id", conversation.getId())
                                }
                                builder.put("to_user", user!!.toString())
                                builder.commit()
                                startActivity(intent)
                            }
                        })
                }
            })
        } else {
            chatCard!!.setVisibility(View.GONE)
        }
        avatarView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Opens the full-size image screen only when an avatar URL exists; with none, the
                // tap does nothing.
                if (StringUtils.isNotEmpty(user!!.getAvatarUrl())) {
                    val intent: Intent = Intent(
                        getActivity(),
                        ShowImageModalActivity::class.java
                    )
                    val builder = IntentBuilder(intent)
                    builder.put("level", getLevel())
                    builder.put("url", user!!.getAvatarUrl())
                    builder.commit()
                    startActivity(intent)
                }
            }
        })
        // Opens the badge overlay on a three-column grid of the user's own badges. This adapter
        // gets only the activity, the badge list and the level.
        badgeClickView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mask!!.setVisibility(View.VISIBLE)
                badgesView!!.setVisibility(View.VISIBLE)
                closeView!!.setVisibility(View.VISIBLE)
                badgesLabel!!.setText(getTranslator().translate("user_badges.action"))
                val badges = user!!.getBadges()
                val mLayoutManager: GridLayoutManager =
                    GridLayoutManager(getActivity(), 3)
                val adapter: BadgesAdapter = BadgesAdapter(
                    getActivity()!!,
                    badges,
                    getLevel()
                )
                badgeGrid!!.setLayoutManager(mLayoutManager)
                badgeGrid!!.setHasFixedSize(true)
                val mWrappedAdapter = wrapAdapter(adapter)
                badgeGrid!!.setAdapter(mWrappedAdapter)
            }
        })
        assignBadgeCard!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The loading overlay covers the wait, and both onSuccess and onFailure hide it
                // again, so a result never leaves it stuck on screen.
                getLoadingOverlay()!!.setVisibility(View.VISIBLE)
                badgeLoader!!.load(object : ResultCallback<BadgeList>() {
                    override fun onSuccess(data: BadgeList) {
                        getLoadingOverlay()!!.setVisibility(View.GONE)
                        mask!!.setVisibility(View.VISIBLE)
                        badgesView!!.setVisibility(View.VISIBLE)
                        closeView!!.setVisibility(View.VISIBLE)
                        badgesLabel!!.setText(getTranslator().translate("user_badges.action"))
                        val mLayoutManager: GridLayoutManager =
                            GridLayoutManager(getActivity(), 3)
                        // Unlike the view-only grid, this adapter gets every badge BadgeLoader
                        // returned, plus true and the target user.
                        val adapter: BadgesAdapter = BadgesAdapter(
                            getActivity()!!,
                            data,
                            getLevel(), true, user!!
                        )
                        badgeGrid!!.setLayoutManager(mLayoutManager)
                        badgeGrid!!.setHasFixedSize(true)
                        val mWrappedAdapter = wrapAdapter(adapter)
                        badgeGrid!!.setAdapter(mWrappedAdapter)
                    }

                    // On failure the badge overlay stays closed; only a toast tells the user to
                    // try again.
                    override fun onFailure() {
                        getLoadingOverlay()?.setVisibility(View.GONE)
                        Toaster.show(getActivity(), "Loading badges failed, please try again")
                    }
                })
            }
        })
        // Hides the three views that both badge listeners show, returning to the plain profile.
        closeView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mask!!.setVisibility(View.GONE)
                badgesView!!.setVisibility(View.GONE)
                closeView!!.setVisibility(View.GONE)
            }
        })
    }

    /**
     * Decides whether the assign-badge card shows. checkAccess gets two callbacks: the first
     * compares the signed-in user with the shown one, using the config's badge flag, and the
     * second hides the card outright.
     */
    override fun loadAssignBadgeState() {
        user!!.getPermissions().canRequestMeeting()
        AccessGate.checkAccess(
            getActivity(), getLevel(), object : Callback {
                override fun execute() {
                    // getCurrentUser() must return a user here, or the !! on the next check
                    // throws.
                    val current = getSessionProvider().getCurrentUser()
                    val config: AppConfig = getLevel()
                        .configRepository(getActivity()).load()
                    if (current!!.canAssignBadgeTo(user!!, config.isBadgeAllowed())) {
                        assignBadgeCard!!.setVisibility(View.VISIBLE)
                    } else {
                        assignBadgeCard!!.setVisibility(View.GONE)
                    }
                }
            }, object : Callback {
                override fun execute() {
                    assignBadgeCard!!.setVisibility(View.GONE)
                }
            }
        )
    }

    /**
     * Looks up every view that the other methods use. Each cast assumes the layout's view type and
     * throws on a mismatch.
     */
    override fun bindViews() {
        profileCard = getView()!!.findViewById<View>(
            R.id
                .profile_card
        )
        emailCard = getView()!!.findViewById<View>(R.id.email_card)
        emailText = getView()!!.findViewById<View>(R.id.email) as TextView
        chatCard = getView()!!.findViewById<View>(R.id.chat_card)
        chatView = getView()!!.findViewById<View>(R.id.chat) as TextView
        sessionsCard = getView()!!.findViewById<View>(R.id.sessions_card)
        sessionsLabel = getView()!!.findViewById<View>(R.id.sessions) as TextView
        sessionsList = getView()!!.findViewById<View>(
            R.id
                .sessions_list
        ) as RecyclerView
        phoneCard = getView()!!.findViewById<View>(R.id.phone_card)
        phoneText = getView()!!.findViewById<View>(R.id.phone) as TextView
        phoneIcon = getView()!!.findViewById<View>(R.id.phone_icon) as ImageView
        assistantPhoneCard = getView()!!.findViewById<View>(R.id.assistant_phone_card)
        assistantPhoneText = getView()!!.findViewById<View>(R.id.assistant_phone)
                as TextView
        assistantPhoneIcon = getView()!!.findViewById<View>(
            R.id.assistant_phone_icon
        ) as ImageView
        upcomingMeetingsCard = getView()!!.findViewById<View>(
            R.id
                .upcoming_meetings_card
        )
        upcomingMeetingsText = getView()!!.findViewById<View>(R.id.upcoming_meetings)
                as TextView
        upcomingMeetingsIcon = getView()!!.findViewById<View>(
            R.id.upcoming_meetings_icon
        ) as ImageView
        requestMeetingCard = getView()!!.findViewById<View>(
            R.id
                .request_meeting_card
        )
        requestMeetingText = getView()!!.findViewById<View>(R.id.request_meeting) as TextView
        assignBadgeCard = getView()!!.findViewById<View>(
            R.id
                .assign_badge_card
        )
        assignBadgeText = getView()!!.findViewById<View>(R.id.assign_badge) as TextView
        aboutCard = getView()!!.findViewById<View>(R.id.about_card)
        aboutLabel = getView()!!.findViewById<View>(R.id.about_label) as TextView
        aboutText = getView()!!.findViewById<View>(R.id.about) as TextView
        badgeCard = getView()!!.findViewById<View>(R.id.badge_card)
        badgeLabel = getView()!!.findViewById<View>(R.id.badge) as TextView
        badgeList = getView()!!.findViewById<View>(
            R.id
                .badge_list
        ) as RecyclerView
        badgeClickView = getView()!!.findViewById<View>(R.id.badge_click_view)
        nameView = getView()!!.findViewById<View>(R.id.profile_name) as TextView
        statusView = getView()!!.findViewById<View>(R.id.profile_status) as TextView
        designationView = getView()!!.findViewById<View>(R.id.profile_designation)
                as TextView
        companyView = getView()!!.findViewById<View>(
            R.id.profile_company
        ) as TextView
        avatarView = getView()!!.findViewById<View>(
            R.id.profile_image
        ) as AvatarView
        emailIcon = getView()!!.findViewById<View>(R.id.email_icon) as ImageView
        chatIcon = getView()!!.findViewById<View>(R.id.chat_icon) as ImageView
        assignBadgeIcon = getView()!!.findViewById<View>(R.id.assign_badge_icon)
                as ImageView
        requestMeetingIcon = getView()!!.findViewById<View>(R.id.request_meeting_icon)
                as ImageView
        standingImageCard = getView()!!.findViewById<View>(R.id.standing_image_card)
        standingContainer = getView()!!.findViewById<View>(R.id.standing_container) as RelativeLayout
        standingImage = getView()!!.findViewById<View>(R.id.standing_image) as ImageView
        standingTitle = getView()!!.findViewById<View>(R.id.standing_title) as TextView
        meetingSeparator = getView()!!.findViewById<View>(R.id.card_separator_meeting)
        upcomingMeetingSeparator = getView()!!.findViewById<View>(R.id.card_separator_upcoming_meeting)
        chatSeparator = getView()!!.findViewById<View>(R.id.card_separator_chat)
        emailSeparator = getView()!!.findViewById<View>(R.id.card_separator_email)
        phoneSeparator = getView()!!.findViewById<View>(R.id.card_separator_phone)
        assistantPhoneSeparator = getView()!!.findViewById<View>(R.id.card_separator_assistant_phone)
        aboutSeparator = getView()!!.findViewById<View>(R.id.card_separator_about)
        badgeSeparator = getView()!!.findViewById<View>(R.id.card_separator_badge)
        emailLabel = getView()!!.findViewById<View>(R.id.email_label) as TextView
        phoneLabel = getView()!!.findViewById<View>(R.id.phone_label) as TextView
        assistantPhoneLabel = getView()!!.findViewById<View>(
            R.id.assistant_phone_label
        ) as TextView
        mask = getView()!!.findViewById<View>(R.id.mask)
        badgesView = getView()!!.findViewById<View>(R.id.badges_view) as RelativeLayout
        badgesContainer = getView()!!.findViewById<View>(R.id.badges_container)
        badgeGrid = getView()!!.findViewById<View>(R.id.list) as RecyclerView
        badgesLabel = getView()!!.findViewById<View>(R.id.badges_label) as TextView
        closeView = getView()!!.findViewById<View>(R.id.close_view) as ImageView
        upcomingMeetingProgress = getView()!!.findViewById<View>(R.id.upcoming_meeting_fetching) as ProgressWheel
        // Both overlays start hidden: the badge trio here and the loading overlay below. Only the
        // badge and assign-badge taps reopen them.
        mask!!.setVisibility(View.GONE)
        badgesView!!.setVisibility(View.GONE)
        closeView!!.setVisibility(View.GONE)
        loadingOverlay = getView()!!.findViewById<View>(R.id.loading_overlay)
        loadingContainer = getView()!!.findViewById<View>(R.id.loading_container)
        loadingText = getView()!!.findViewById<View>(R.id.loading_text) as TextView
        loadingOverlay!!.setVisibility(View.GONE)
        progressWheel = getView()!!.findViewById<View>(R.id.progress_wheel) as ProgressWheel
    }

    /**
     * Themes the whole view first, then each card's labels. It tints the icons with the primary
     * colour, paints the separators in the secondary colour and sets translated label text from
     * keys.
     */
    override fun applyTheme() {
        getThemeHelper().applyTo(getView()!!)
        getThemeHelper().applyToLabels(
            emailCard!!, Arrays.asList<TextView>(emailText, emailLabel), ArrayList()
        )
        getThemeHelper().applyToLabels(
            phoneCard!!, Arrays.asList<TextView>(phoneText, phoneLabel), ArrayList()
        )
        getThemeHelper().applyToLabels(
            assistantPhoneCard!!, Arrays.asList<TextView>(
                assistantPhoneText,
                assistantPhoneLabel
            ), ArrayList()
        )
        // Single-label cards pass their one label alone; the empty ArrayList fills the last list
        // argument in each of these calls.
        getThemeHelper().applyToLabels(
            upcomingMeetingsCard!!, Arrays.asList(upcomingMeetingsText!!), ArrayList()
        )
        getThemeHelper().applyToLabels(
            assignBadgeCard!!, Arrays.asList(assignBadgeText!!), ArrayList()
        )
        getThemeHelper().applyToLabels(
            aboutCard!!, Arrays.asList<TextView>(aboutLabel, aboutText), ArrayList()
        )
        getThemeHelper().applyToLabels(badgeCard!!, Arrays.asList(badgeLabel!!), ArrayList())
        getThemeHelper().applyToLabels(
            requestMeetingCard!!, Arrays.asList(
                requestMeetingText!!
            ), ArrayList()
        )
        getThemeHelper().applyToLabels(
            chatCard!!, Arrays.asList(
                chatView!!
            ), ArrayList()
        )
        getThemeHelper().applyToSectionCard(
            sessionsCard!!, Arrays.asList(
                sessionsLabel!!
            ), ArrayList()
        )
        // The profile card gets status, designation and company as the first list and the name
        // alone as the second.
        getThemeHelper().applyToCard(
            profileCard!!, Arrays.asList<TextView>(
                statusView,
                designationView,
                companyView
            ),
            Arrays.asList(nameView!!)
        )
        upcomingMeetingProgress!!.setBarColor(getThemeHelper().primaryColor())
        phoneIcon!!.setImageBitmap(
            BitmapLoader.tinted(
                getActivity()!!, R.drawable.phone_black_filled,
                getThemeHelper().primaryColor()
            )
        )
        assistantPhoneIcon!!.setImageBitmap(
            BitmapLoader.tinted(
                getActivity()!!, R.drawable.phone_black_filled,
                getThemeHelper().primaryColor()
            )
        )
        upcomingMeetingsIcon!!.setImageBitmap(
            BitmapLoader.tinted(
                getActivity()!!, R.drawable.today,
                getThemeHelper().primaryColor()
            )
        )
        emailIcon!!.setImageBitmap(
            BitmapLoader.tinted(
                getActivity()!!, R.drawable.email_black_filled,
                getThemeHelper().primaryColor()
            )
        )
        chatIcon!!.setImageBitmap(
            BitmapLoader.tinted(
                getActivity()!!, R.drawable.chat_black_filled,
                getThemeHelper().primaryColor()
            )
        )
        requestMeetingIcon!!.setImageBitmap(
            BitmapLoader.tinted(
                getActivity()!!, R.drawable.agenda_selected,
                getThemeHelper().primaryColor()
            )
        )
        assignBadgeIcon!!.setImageBitmap(
            BitmapLoader.tinted(
                getActivity()!!, R.drawable.sponsors_selected,
                getThemeHelper().primaryColor()
            )
        )
        meetingSeparator!!.setBackgroundColor(getThemeHelper().secondaryColor())
        upcomingMeetingSeparator!!.setBackgroundColor(getThemeHelper().secondaryColor())
        chatSeparator!!.setBackgroundColor(getThemeHelper().secondaryColor())
        phoneSeparator!!.setBackgroundColor(getThemeHelper().secondaryColor())
        assistantPhoneSeparator!!.setBackgroundColor(getThemeHelper().secondaryColor())
        aboutSeparator!!.setBackgroundColor(getThemeHelper().secondaryColor())
        badgeSeparator!!.setBackgroundColor(getThemeHelper().secondaryColor())
        emailSeparator!!.setBackgroundColor(getThemeHelper().secondaryColor())
        // The standing image card is filled with the accent colour and drawn at 0.2 alpha, that is
        // 20% opaque, while the standing title uses the full accent colour.
        val standingImageBackground: GradientDrawable = standingImageCard!!.getBackground() as GradientDrawable
        standingImageBackground.setColor(getThemeHelper().accentColor())
        standingImageCard!!.setAlpha(0.2f)
        standingTitle!!.setTextColor(getThemeHelper().accentColor())
        emailLabel!!.setTextColor(getThemeHelper().primaryColor())
        badgeLabel!!.setTextColor(getThemeHelper().primaryColor())
        phoneLabel!!.setTextColor(getThemeHelper().primaryColor())
        assistantPhoneLabel!!.setTextColor(getThemeHelper().primaryColor())
        // The badge overlay's container is themed as a panel; its heading is passed both as the
        // target and as the label list.
        getThemeHelper().applyToPanel(badgesContainer!!)
        getThemeHelper().applyToLabels(badgesLabel!!, Arrays.asList(badgesLabel!!), ArrayList())
        closeView!!.setImageBitmap(
            BitmapLoader.tinted(
                getActivity()!!, R.drawable.close_filled,
                getThemeHelper().iconColor()
            )
        )
        getThemeHelper().applyToLabels(loadingContainer!!, Arrays.asList(loadingText!!), ArrayList())
        progressWheel!!.setBarColor(getThemeHelper().secondaryColor())
        // Label text comes from translation keys. badgeLabel and the badge overlay heading share
        // the key "user_badges.action", so both read the same.
        assignBadgeText!!.setText(getTranslator().translate("profile.labels.assign_badge"))
        sessionsLabel!!.setText(getTranslator().translate("profile.labels.sessions"))
        emailLabel!!.setText(getTranslator().translate("global.labels.email"))
        phoneLabel!!.setText(getTranslator().translate("global.labels.phone"))
        assistantPhoneLabel!!.setText(getTranslator().translate("global.labels.assistant_phone"))
        aboutLabel!!.setText(getTranslator().translate("about.action"))
        chatView!!.setText(getTranslator().translate("profile.labels.chats"))
        badgeLabel!!.setText(getTranslator().translate("user_badges.action"))
        requestMeetingText!!.setText(getTranslator().translate("profile.labels.request_meeting"))
    }
}
