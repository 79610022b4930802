/*
 * Builds a RecyclerView in code, with no layout file, that lists the Profile feature's row groups
 * through MyBriefcaseAdapter. A StickyHeaderDecoration is driven by the same adapter. The feature
 * is looked up in the level's saved config by the "feature_id" argument. Between onStart and
 * onStop the fragment is registered on the default EventBus, and its two onEvent handlers open the
 * user's own profile or the My Contacts feature.
 */
package io.aida.plato.activities.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import de.greenrobot.event.EventBus
import io.aida.plato.Level
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.base.events.BriefcaseEvent
import io.aida.plato.base.events.ProfileEvent
import io.aida.plato.feature.AppSession
import io.aida.plato.model.AdditionalUserFieldGroups
import io.aida.plato.ui.common.ThemeHelper
import io.aida.plato.ui.common.Translator
import org.json.JSONArray

/**
 * The signed-in user's profile and briefcase: the row groups of the Profile feature's settings
 * ("groups"), under sticky group headers. Arguments: "level", "feature_id". While shown, it opens
 * what the "My profile" and "My briefcase" rows ask for.
 */
class ProfileFragment : Fragment() {

    /**
     * These are plain vals rather than const, so Java callers reach them through the Companion
     * getters.
     */
    companion object {
        // Row types of the built-in rows; document rows are type 6, other types show a field value.
        val qrCodeType = 101
        val calendarType = 102
        val conversationsType = 103
        val activityLogType = 104
        val languageType = 105
        val settingsType = 106
        val termsOfServiceType = 107
        val privacyPolicyType = 108
        val editProfileType = 109
        val briefcaseEventType = 110
        val profileEventType = 111
        val badgesType = 112
        val scoreType = 113
    }

    /**
     * isActive gives isAdded, which is true from the moment the fragment is attached until it is
     * removed.
     */
    fun isActive() = isAdded

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // The "level" argument must be present; otherwise the !! throws and no view is created.
        val level = requireArguments().getParcelable<Level>("level")!!
        // Reads the config held by the level's repository, the same store SplashActivity fills
        // with save after downloading it.
        val feature = level.configRepository(context).load().featureById(requireArguments().getString("feature_id"))
        // A feature without a "groups" array gets an empty JSONArray, so the adapter starts with
        // no groups rather than null.
        val groups = AdditionalUserFieldGroups(feature.settings().optJSONArray("groups") ?: JSONArray())
        // The fragment passes itself to the adapter. The current user can be null when nobody is
        // signed in, as the handlers below also expect.
        val adapter = MyBriefcaseAdapter(context, groups, level, ThemeHelper(context, level), Translator(context, level),
                AppSession(context, level).getCurrentUser(), this)
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // The decoration takes the adapter itself as its header source, so the sticky headers
        // follow the adapter's groups.
        list.addItemDecoration(StickyHeaderDecoration(adapter))
        return list
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts only while the fragment is started, so events posted while it is
        // stopped are not handled here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /** The signed-in user's own profile. */
    fun onEvent(event: ProfileEvent) {
        // Uses the event's level rather than the fragment's argument. With no signed-in user the
        // tap does nothing; otherwise the user is sent in its string form as the "user" extra.
        val user = AppSession(requireContext(), event.level).getCurrentUser() ?: return
        startActivity(Intent(requireContext(), UserModalActivity::class.java).putExtra("level", event.level).putExtra("user", user.toString()))
    }

    /** The level's My Contacts feature, where the contacts the user keeps are. */
    fun onEvent(event: BriefcaseEvent) {
        // When the level's config has no feature of type "MyContacts", nothing opens.
        val contacts = event.level.configRepository(requireContext()).load().featureOfType("MyContacts") ?: return
        startActivity(Intent(requireContext(), FeatureModalActivity::class.java).putExtra("level", event.level).putExtra("feature_id", contacts.id))
    }
}
