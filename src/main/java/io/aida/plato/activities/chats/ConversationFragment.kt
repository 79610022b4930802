/*
 * Shows one chat conversation as a scrolling list of messages and lets the user send new ones,
 * with all loading and sending done through a single ConversationManager. onCreate reads the
 * recipient and conversation id from the arguments. onLoad, the retry button and
 * ConversationOpenEvent all go through loadConversation, which fetches the conversation list when
 * nothing is cached and then calls loadMessages. loadMessages either rebuilds the whole list
 * behind a loading overlay or appends only newer messages. Sends go straight to the user until a
 * conversation id exists, then to that conversation. EventBus registration lasts from
 * onViewCreated to onDestroyView, and onResume/onPause set and clear the active chat user.
 */
package io.aida.plato.activities.chats

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import de.greenrobot.event.EventBus
import `in`.imagesgroup.mrf.R
import io.aida.plato.Level
import io.aida.plato.Plato
import io.aida.plato.IdentityUtils
import io.aida.plato.feature.AppConfigBuilder
import io.aida.plato.feature.Callback
import io.aida.plato.feature.ConversationManager
import io.aida.plato.model.Conversation
import io.aida.plato.model.Conversations
import io.aida.plato.model.Message
import io.aida.plato.model.MessageList
import io.aida.plato.model.User
import io.aida.plato.activities.themables.ActionableFragment
import io.aida.plato.activities.themables.BaseFragment
import io.aida.plato.util.BitmapLoader
import io.aida.plato.util.PlatformUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toaster
import io.aida.plato.util.json.JsonUtils
import org.json.JSONObject

class ConversationFragment : BaseFragment(), ActionableFragment {

    private lateinit var recyclerView: RecyclerView

    private lateinit var sendView: ImageView

    private lateinit var inputText: EditText

    private lateinit var container: View

    private lateinit var loadingOverlay: View

    private lateinit var retryOverlay: View

    private lateinit var loadingContainer: View

    private lateinit var retryContainer: View

    private lateinit var loadingText: TextView

    private lateinit var retryText: TextView

    private lateinit var retryButton: Button

    private lateinit var loggedOutUserInstructions: TextView

    private lateinit var editContainer: View

    private lateinit var progressWheel: ProgressWheel

    /**
     * Blocks a second send while one is in flight; it is set before each request and cleared in
     * both the success and error callbacks.
     */
    private var sending = false

    /**
     * Null until initList runs, and replaced by a new adapter on each initList call, so every
     * adapter!! below depends on initList having run first.
     */
    private  var adapter : MessagesAdapter? = null

    private lateinit var chatService: ConversationManager

    /**
     * An empty string means no conversation exists yet. It is set from the arguments, from an open
     * event, or from the first sendToUser reply.
     */
    private lateinit var  conversationId: String

    /**
     * Cached conversation; while it is null, loadConversation fetches the whole conversation list
     * to find it by id.
     */
    private var conversation: Conversation? = null

    private var recipient: User? = null

    private var recipientId : String? = null

    /**
     * Handed to each new adapter in initList; a full load replaces it before the list is rebuilt.
     */
    private var messages: MessageList = MessageList()

    /**
     * Set through setModalActivity. initList dereferences it with !!, so it must be set before the
     * list is first built.
     */
    private var modalActivity: ConversationModalActivity? = null


    /**
     * The inner return leaves the function directly, so recipientId is used only when no recipient
     * object was parsed; the result is null when neither argument was given.
     */
    private fun getTargetId() : String? {
        return recipient?.let {
            return it.getId()
        } ?: recipientId
    }

    private fun initList() {
        val layoutManager = LinearLayoutManager(activity)
        // Stacks items from the bottom, so the newest messages are visible when the list first
        // opens.
        layoutManager.stackFromEnd = true
        adapter = MessagesAdapter(modalActivity!!, messages, level)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = wrapAdapter(adapter!!)
    }


    /**
     * Once the platform is ready, and only if a modal activity is attached, finds the current
     * user's own participant in the conversation by user id and opens that participant's profile.
     * Both callers run it only after conversation is non-null, which the !! below needs.
     */
    private fun awaitPlatform() {
        PlatformUtils.awaitPlatform(object : io.aida.plato.util.Callback {
            override fun onPlatformReady() {
                modalActivity?.let {
                    val conversation = conversation!!
                    val me = conversation.getUser(IdentityUtils.getUserId(activity!!, level)!!)
                    me?.let {
                        modalActivity!!.openProfile(it.getProfileId())
                    }
                }
             }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-blank "to_user" JSON wins over "to_id", so only one of recipient and recipientId
        // is set.
        val arguments = arguments!!
        // Level is required: the !! when building chatService fails if the "level" argument is
        // missing.
        val level = arguments.getParcelable<Level>("level")
        // A missing id becomes the empty string, which later isNotBlank/isBlank checks treat as
        // "no conversation yet".
        conversationId = arguments.getString("conversation_id") ?: ""
        val recipientData = arguments.getString("to_user")
        if (StringUtils.isBlank(recipientData)) {
            recipientId = arguments.getString("to_id")

        } else {
            val data = JsonUtils.parse(recipientData!!)
            recipient = User(data)
        }
        chatService = ConversationManager(activity!!, level!!)
        if (conversationId != null) {
            // This may return null; loadConversation then loads the full list and looks the id up
            // again.
            conversation = chatService.getConversation(conversationId)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.conversation
    }


    override fun onDestroyView() {
        // Unregisters before the views go away, because onEvent touches views; this pairs with the
        // register call in onViewCreated.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    // Called by EventBus when another conversation is opened in this screen.
    fun onEvent(event: ConversationOpenEvent) {
        // Views are changed below, so the work is posted to the main thread whatever thread the
        // event was delivered on. The same conversation only loads its newer messages; another one
        // is loaded in full in place of the one shown.
        Handler(Looper.getMainLooper()).post {
            val other = event.getConversationId() != conversationId
            // Clearing the cache makes loadConversation refetch the list and look up the new id,
            // rather than reusing the old conversation.
            if (other) conversation = null
            conversationId = event.getConversationId()
            loadConversation(other)
        }
    }

    override fun onPause() {
        // Paired with onResume: the target user counts as the active chat only while this screen
        // is in the foreground.
        Plato.activeChat.setUserId(null)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Plato.activeChat.setUserId(getTargetId())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }


    /**
     * With an id, the conversation loads behind the overlay; without one, only an empty list is
     * prepared for a first message.
     */
    override fun onLoad() {
        if(StringUtils.isNotBlank(conversationId)){
            loadConversation(true)
        }
        initList()
        loadData()
    }

    /**
     * When an id exists, marks the conversation read and announces it. The logged-out hint shows
     * only for a parsed recipient that is not active, and stays hidden when only to_id was given.
     */
    override fun updateLoggedOutState() {
        if(StringUtils.isNotBlank(conversationId)){
            chatService.markRead(conversationId)
            EventBus.getDefault().post(ConversationSelectEvent(conversationId))
        }

        recipient?.let {
            if(! recipient!!.isActive()){
                loggedOutUserInstructions.visibility = View.VISIBLE
            } else {
                loggedOutUserInstructions.visibility = View.GONE
            }
        } ?: let{
            loggedOutUserInstructions.visibility = View.GONE
        }
    }

    override fun applyTheme() {
        val helper = themeHelper
        helper.themeButtons(listOf(retryButton))
        helper.themeTextViews(retryContainer, listOf(retryText), ArrayList())
        helper.themeTextViews(loadingContainer, listOf(loadingText), ArrayList())
        helper.themeView(editContainer)
        helper.themeEditTexts(listOf(inputText))
        inputText.setHintTextColor(helper.primaryColor)
        // The send icon is loaded already tinted with the theme's primary color.
        sendView.setImageBitmap(
            BitmapLoader.load(
                activity!!, R.drawable.chat_send, helper.primaryColor))
        helper.themeRoot(view!!)
        progressWheel.setBarColor(helper.primaryColor)
        helper.themeTexts(listOf(loggedOutUserInstructions), ArrayList())
        loggedOutUserInstructions.text = translator.translate("my_chat.labels.logged_out_user")
    }


    /**
     * The muted icon is used only when a conversation is loaded and muted; before loading, the
     * unmuted icon is shown.
     */
    override fun getMuteIconRes(): Int {
        return conversation?.let {
            if(it.isMuted()){
                return R.drawable.muted_black
            } else {
                return R.drawable.unmuted_black
            }
        } ?: R.drawable.unmuted_black
    }

    override fun initListeners() {
        sendView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Ignores taps while the previous send is still pending.
                if(sending){
                    return
                }
                val message = inputText.getText().toString();
                if(StringUtils.isBlank(message)){
                    Toaster.info(activity, translator.translate("connectmessage.message.type_message"))
                    return;
                }

                // Dims the send icon as a busy sign; both callbacks restore full alpha and reset
                // sending.
                sendView.alpha = 0.5f
                sending = true

                // Without a conversation yet, the first message is sent to the user directly.
                if(StringUtils.isBlank(conversationId)){
                    // Requires a recipient or to_id here; getTargetId()!! fails when neither was
                    // passed and no conversation exists.
                    chatService.sendToUser(message, getTargetId()!!, object : Callback<String> {
                        override fun onError() {
                            sendView.alpha = 1.0f
                            sending = false
                            Toaster.error(activity, translator.translate("connect_message.message.error"))
                        }

                        override fun onSuccess(data: String) {
                            sendView.alpha = 1.0f
                            sending = false
                            val env = JsonUtils.parse(data)
                            // The reply holds "conversation" and "message" objects, and an empty
                            // JSONObject is used for either one if it is missing. Storing the id
                            // routes every later send through sendMessage.
                            conversation = Conversation(JsonUtils.getObject(env, "conversation", JSONObject()))
                            conversationId = conversation!!.getId()
                            adapter!!.addMessage(Message(JsonUtils.getObject(env, "message", JSONObject())))
                            inputText.setText("")
                        }

                    })
                } else {
                    chatService.sendMessage(message, conversationId, object: Callback<Message> {
                        override fun onError() {
                            sendView.alpha = 1.0f
                            sending = false
                            Toaster.error(activity, translator.translate("connect_message.message.error"))
                        }

                        override fun onSuccess(data: Message) {
                            sendView.alpha = 1.0f
                            sending = false
                            adapter!!.addMessage(data)
                            inputText.setText("")
                            // Scrolls to the last position, e.g. 5 items gives position 4, so the
                            // new message is visible.
                            recyclerView.scrollToPosition(adapter!!.itemCount - 1);
                        }

                    })
                }

            }
        })

        retryButton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Retry repeats the full load with the overlay shown.
                loadConversation(true)
            }
        })

        loggedOutUserInstructions.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Tapping the hint opens a share chooser whose text is the translated label
                // followed directly by the app's share URL.
                val config = AppConfigBuilder(
                    activity!!,
                    level
                ).build()

                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    translator.translate("my_chat.labels.share_app")+config.getShareUrl()
                )
                shareIntent.type = "text/plain"
                startActivity(shareIntent)
            }
        })

        initList()
    }

    override fun findViews() {
        val v = view!!
        recyclerView = v.findViewById(R.id.list)
        container = v.findViewById(R.id.container)
        loadingOverlay = v.findViewById(R.id.loading_overlay)
        loadingContainer = v.findViewById(R.id.loading_container)
        loadingText = v.findViewById(R.id.loading_text)
        progressWheel = v.findViewById(R.id.progress_wheel)
        retryOverlay = v.findViewById(R.id.retry_overlay)
        retryContainer = v.findViewById(R.id.retry_container)
        retryText = v.findViewById(R.id.retry_text)
        retryButton = v.findViewById(R.id.retry)
        sendView = v.findViewById(R.id.send)
        inputText = v.findViewById(R.id.text)
        editContainer = v.findViewById(R.id.edit_container)
        loggedOutUserInstructions = v.findViewById(R.id.logged_out_user_instructions)
        // Both overlays start hidden; the content container keeps the visibility set in the
        // layout.
        loadingOverlay.visibility = View.GONE
        retryOverlay.visibility = View.GONE
    }

    fun setModalActivity(modalActivity: ConversationModalActivity) {
        this.modalActivity = modalActivity
    }

    private fun loadConversation(showLoader: Boolean) {
        if(conversation == null){
            if(showLoader){
                // Hides the content and any retry screen and shows the spinner while the list
                // loads.
                container.visibility = View.GONE
                retryOverlay.visibility = View.GONE
                loadingOverlay.visibility = View.VISIBLE
                progressWheel.spin()
            }
            chatService.loadConversations(object : Callback<Conversations> {
                override fun onError() {
                    // Skips UI updates if the view was torn down before the reply arrived.
                    if(!isViewAttached()){
                        return
                    }
                    loadingOverlay.visibility = View.GONE
                    retryOverlay.visibility = View.VISIBLE
                }

                override fun onSuccess(data: Conversations) {
                    if(!isViewAttached()){
                        return
                    }

                    // A null result means the id is not in the loaded list, so the retry overlay
                    // is shown instead of messages.
                    conversation = data.getConversation(conversationId)
                    conversation?.let {
                        awaitPlatform()
                        loadMessages(showLoader)
                    } ?:let{
                        loadingOverlay.visibility = View.GONE
                        retryOverlay.visibility = View.VISIBLE
                    }
                }
            })
        } else {
            // The conversation is already cached, so messages load without refetching the list.
            loadMessages(showLoader)
            awaitPlatform()
        }
    }


    private fun loadMessages(showLoader: Boolean){
        if(showLoader){
            container.visibility = View.GONE
            retryOverlay.visibility = View.GONE
            loadingOverlay.visibility = View.VISIBLE
            progressWheel.spin()
            // Empty start and end bounds request the conversation's messages without a date limit,
            // for a full rebuild.
            chatService.loadMessages(conversationId, "", "", object: Callback<MessageList> {
                override fun onError() {
                    Toaster.error(activity, translator.translate("connect_message.message.load_error"))
                    loadingOverlay.visibility = View.GONE
                    retryOverlay.visibility = View.VISIBLE
                }

                override fun onSuccess(data: MessageList) {
                    if(!isViewAttached()){
                        return
                    }
                    messages = data
                    // Rebuilds the adapter over the new list before the overlay is hidden and the
                    // content is shown.
                    initList()
                    loadingOverlay.visibility = View.GONE
                    container.visibility = View.VISIBLE
                }
            })
        } else {
            // Only fetch messages newer than the last one already shown.
            val endDate = adapter?.getLastTimestamp() ?: ""
            chatService.loadMessages(conversationId, "", endDate, object: Callback<MessageList> {
                override fun onError() {
                    Toaster.error(activity, translator.translate("connect_message.message.load_error"))
                    loadingOverlay.visibility = View.GONE
                    retryOverlay.visibility = View.VISIBLE
                }

                override fun onSuccess(data: MessageList) {
                    messages = data
                    // New messages are appended one at a time, and the list then scrolls to the
                    // newest.
                    for(msg in data){
                        adapter!!.addMessage(msg)
                    }
                    recyclerView.scrollToPosition(adapter!!.itemCount - 1);
                }

            })
        }
    }

    /**
     * Asks the server for the opposite of the current mute state. Only on success is the local
     * flag flipped and the new state reported, e.g. muted true sends false and reports false. With
     * no conversation loaded, the callback errors at once.
     */
    override fun toggleMute(callback: Callback<Any?>) {
        conversation?.let {
            val chatManager = ConversationManager(activity!!, level)
            chatManager.setMuted(it.getId(), !it.isMuted(), object : Callback<String> {
                override fun onError() {
                    callback.onError()
                    // The caller's callback is told first, then the user sees the translated error
                    // toast.
                    Toaster.error(activity, translator.translate("my_chat.message.mute_error"))
                }

                override fun onSuccess(data: String) {
                    conversation!!.let{
                        it.setMuted(!it.isMuted())
                        if(it.isMuted()){
                            callback.onSuccess(true)
                        } else {
                            callback.onSuccess(false)
                        }
                    }
                }
            })
        } ?: let{callback.onError()}
    }
}
