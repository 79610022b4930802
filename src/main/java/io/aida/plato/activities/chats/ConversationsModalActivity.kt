/*
 * Shows the current user's list of conversations in a modal screen and passes only the level to a
 * ConversationsFragment. onCreate applies the extras, commits the fragment and then sets up the
 * toolbar. onResume refreshes the fragment each time the screen resumes. When the fragment is
 * actionable, its callback dims the mute icon and then restores it, and both onResult and
 * onComplete refresh the toolbar.
 */
package io.aida.plato.activities.chats

import android.os.Bundle
import `in`.imagesgroup.mrf.R
import io.aida.plato.activities.navigation.BaseActivity
import io.aida.plato.activities.themables.ActionableFragment
import io.aida.plato.activities.themables.BaseFragment
import io.aida.plato.feature.Callback
import io.aida.plato.util.BitmapLoader

class ConversationsModalActivity : BaseActivity() {

    private var fragment: BaseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyExtras(intent.extras)
        val transaction = supportFragmentManager.beginTransaction()
        fragment = createFragment()
        transaction.replace(R.id.fragment_container, fragment!!)
        transaction.commit()
        // Runs after the fragment is assigned, so getActionItemId and setupMuteToggle see a
        // non-null fragment if toolbar setup calls them.
        setupToolbar()
    }

    override fun onPreload() {

    }

    override fun onResume() {
        super.onResume()
        // The fragment is set in onCreate, so !! holds after creation, and the list reloads on
        // every resume.
        fragment!!.refresh()
    }

    override fun onLoadFinished() {

    }

    override fun onLoadFailed() {

    }

    private fun createFragment(): BaseFragment {
        val conversations = ConversationsFragment()
        val bundle = Bundle()
        bundle.putParcelable("level", level)
        // Only the level is passed, with no conversation id or user.
        conversations.arguments = bundle
        return conversations
    }

    override fun getLayoutResId(): Int
        = R.layout.feature_modal

    override fun getActionItemId(): Int {
        // Returns -1 when the fragment offers no action item.
        return if (fragment is ActionableFragment) (fragment as ActionableFragment).getActionItemId() else -1
    }

    override fun setupMuteToggle() {
        if (fragment is ActionableFragment) {
            // The icon stays at half alpha until the fragment's first result.
            iconView!!.alpha = 0.5f
            (fragment as ActionableFragment).setActionCallback(object : Callback<Any> {
                override fun onResult(data: Any) {
                    iconView!!.alpha = 1.0f
                    // data must be a Boolean, or the cast throws. true picks the muted icon and
                    // false the unmuted one.
                    if (data as Boolean) {
                        iconView!!.setImageBitmap(BitmapLoader.load(this@ConversationsModalActivity, R.drawable.muted_black,
                                themeManager.tintColor))
                    } else {
                        iconView!!.setImageBitmap(BitmapLoader.load(this@ConversationsModalActivity, R.drawable.unmuted_black,
                                themeManager.tintColor))
                    }
                    refreshToolbar()
                }

                override fun onComplete() {
                    // The toolbar is refreshed on completion too, so it updates even when no
                    // result arrives.
                    refreshToolbar()
                }
            })
        } else {
            refreshToolbar()
        }

    }

    override fun getToolbarTitle(): String {
        // The title is a localized string looked up by key and does not depend on the extras.
        return strings.get("profile.labels.my_conversations")
    }

    override fun closeModal() {
        finish()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit)
    }
}
