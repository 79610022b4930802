/*
 * Hosts a single conversation in a modal screen. It reads the incoming extras and hands the level,
 * the conversation id and the recipient JSON to a ConversationFragment. The toolbar is titled with
 * the conversation name. When the fragment is actionable, a callback keeps the toolbar's mute icon
 * in line with the fragment's mute state. closeModal finishes with a fade-in and a top-to-bottom
 * exit animation.
 */
package io.aida.plato.activities.chats

import android.os.Bundle
import `in`.imagesgroup.mrf.R
import io.aida.plato.activities.navigation.BaseActivity
import io.aida.plato.activities.themables.ActionableFragment
import io.aida.plato.feature.Callback
import io.aida.plato.model.User
import io.aida.plato.util.json.JsonUtils
import io.aida.plato.util.BitmapLoader

class ConversationModalActivity : BaseActivity() {

    private var fragment: ConversationFragment? = null
    private var conversationName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyExtras(intent.extras)
        // args is read after applyExtras. Without "name" the title is the other user's name.
        conversationName = args!!.getString("name") ?: User(JsonUtils.parse(args!!.getString("to_user")!!)).displayName()
        val transaction = supportFragmentManager.beginTransaction()
        fragment = createFragment()
        transaction.replace(R.id.fragment_container, fragment!!)
        transaction.commit()
    }

    override fun onPreload() {

    }

    override fun onResume() {
        super.onResume()
        // The fragment is assigned in onCreate, and it is refreshed on every resume.
        fragment!!.refresh()
    }

    override fun onLoadFinished() {

    }

    override fun onLoadFailed() {

    }

    private fun createFragment(): ConversationFragment {
        val conversation = ConversationFragment()
        val bundle = Bundle()
        bundle.putParcelable("level", level)
        // The id and the user JSON are passed through unchanged and are null when missing from the
        // extras.
        bundle.putString("conversation_id", args!!.getString("conversation_id"))
        bundle.putString("to_user", args!!.getString("to_user"))
        conversation.arguments = bundle
        // Gives the fragment a reference back to this activity.
        conversation.setModalActivity(this)
        return conversation
    }

    override fun getLayoutResId(): Int
        = R.layout.feature_modal

    override fun getActionItemId(): Int {
        // Returns -1 when the fragment offers no action item.
        return if (fragment is ActionableFragment) (fragment as ActionableFragment).getActionItemId() else -1
    }

    override fun setupMuteToggle() {
        if (fragment is ActionableFragment) {
            // The icon is dimmed to half alpha until the fragment reports its mute state, and
            // onResult restores full alpha.
            iconView!!.alpha = 0.5f
            (fragment as ActionableFragment).setActionCallback(object : Callback<Any> {
                override fun onResult(data: Any) {
                    iconView!!.alpha = 1.0f
                    // data must be a Boolean, or the cast throws. true shows the muted icon and
                    // false the unmuted one, both tinted with the theme tint color.
                    if (data as Boolean) {
                        iconView!!.setImageBitmap(BitmapLoader.load(this@ConversationModalActivity, R.drawable.muted_black,
                                themeManager.tintColor))
                    } else {
                        iconView!!.setImageBitmap(BitmapLoader.load(this@ConversationModalActivity, R.drawable.unmuted_black,
                                themeManager.tintColor))
                    }
                    refreshToolbar()
                }

                // Here only onResult refreshes the toolbar, and onComplete does nothing.
                override fun onComplete() {

                }
            })
        } else {
            refreshToolbar()
        }
    }

    override fun getToolbarTitle(): String {
        // Throws if asked for before onCreate has set conversationName.
        return conversationName!!
    }

    override fun closeModal() {
        finish()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit)
    }
}
