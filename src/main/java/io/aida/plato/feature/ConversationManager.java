/*
 * Manages the current user's conversations: it fetches them into a local repository scoped by
 * level and user id, starts conversations, sends messages, mutes conversations and keeps unread
 * counts per conversation. Each network call takes the user from an AppSession built for the same
 * level and reports through a Callback, and ResponseHandler chooses between onFailure and
 * onResult. Local state lives only in the repository, and loadConversations is the only method
 * here that saves conversations into it. sendToUser, incrementUnreadCount and markRead call
 * loadConversations to refresh after a change or when an id is not yet stored.
 */
package io.aida.plato.feature;

import android.content.Context;

import com.koushikdutta.ion.builder.Builders;
import io.aida.plato.IdentityUtils;
import io.aida.plato.Level;
import io.aida.plato.model.Conversation;
import io.aida.plato.model.ConversationList;
import io.aida.plato.model.Conversations;
import io.aida.plato.model.Message;
import io.aida.plato.model.MessageList;
import io.aida.plato.model.User;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.network.ResponseHandler;
import io.aida.plato.network.json.JsonParser;
import io.aida.plato.repository.ConversationRepository;

import java.util.Objects;

public final class ConversationManager {
    private final Context context;
    private final Level level;
    private final ConversationRepository conversationRepository;
    private final AppSession sessionProvider;

    public ConversationManager(Context context, Level level) {
        this.context = context;
        this.level = level;
        // requireNonNull makes construction throw a NullPointerException when no user id is stored
        // for this level, so a manager only exists for an identified user.
        this.conversationRepository = new ConversationRepository(
                this.context,
                this.level,
                Objects.requireNonNull(IdentityUtils.INSTANCE.getUserId(this.context, this.level)));
        this.sessionProvider = new AppSession(context, level);
    }

    /**
     * Reads only the local repository; no request is made.
     */
    public final ConversationList getConversations() {
        return new ConversationList(conversationRepository.getAll());
    }

    public final Conversation getConversation(String conversationId) {
        return this.conversationRepository.findById(conversationId);
    }

    public final void loadConversations(final Callback<Conversations> callback) {
        User user = sessionProvider.getCurrentUser();
        String path = this.level.createUrl("conversations");
        DocumentDownloader.with(context.getApplicationContext(), this.level, user).load(path).asString().withResponse().setCallback(new ResponseHandler(level) {
            @Override
            protected void onFailure(int statusCode, String message) {
                callback.onError();
            }

            @Override
            protected void onResult(String result) {
                Conversations conversations = new Conversations(JsonParser.INSTANCE.parseArray(result));
                // Each parsed conversation is saved in turn. The callback then gets the
                // repository's full contents, which can include conversations stored earlier that
                // are absent from this response.
                for (Conversation conversation : conversations) {
                    conversationRepository.save(conversation);
                }

                callback.onSuccess(conversationRepository.getAll());
            }
        });
    }

    /**
     * Starts a conversation with another user by posting the trimmed text and the target user id;
     * with no session user it reports onError and makes no request.
     */
    public final void sendToUser(String post, final String toUserId, final Callback<String> callback) {
        User user = sessionProvider.getCurrentUser();
        if (user == null){
            callback.onError();
            return;
        }
        Builders.Any.B request = DocumentDownloader.with(context.getApplicationContext(), this.level, user).load(
                this.level.createUrl("conversations"));
        request.setBodyParameter("text", post.trim());
        request.setBodyParameter("to_user", toUserId);
        request.asString().withResponse().setCallback(new ResponseHandler(this.level) {
            @Override
            protected void onFailure(int statusCode, String message) {
                callback.onError();
            }

            @Override
            protected void onResult(final String result) {
                // After the post succeeds, the list is reloaded so the new conversation is stored
                // locally. The caller gets the post's own response body, or onError if the reload
                // fails even though the post already went through.
                loadConversations(new Callback<Conversations>() {
                    @Override
                    public void onSuccess(Conversations data) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }
                });
            }
        });
    }

    /**
     * Sends is_muted as the text true or false. The stored Conversation is not changed here, and
     * success hands back the conversation id rather than the server body.
     */
    public final void setMuted(final String conversationId, boolean muted, final Callback<String> callback) {
        User user = sessionProvider.getCurrentUser();
        if (user == null){
            callback.onError();
            return;
        }
        String path = this.level.createUrl(String.format("conversations/%s/mute", conversationId));
        Builders.Any.B request = DocumentDownloader.with(context.getApplicationContext(), this.level, user).load(path);
        request.setBodyParameter("is_muted", String.valueOf(muted));
        request.asString().withResponse().setCallback(new ResponseHandler(this.level) {
            @Override
            protected void onFailure(int statusCode, String message) {
                callback.onError();
            }

            @Override
            protected void onResult(String result) {
                callback.onSuccess(conversationId);
            }
        });
    }

    public final void loadMessages(String conversationId, String before, String after, final Callback<MessageList> callback) {
        User user = sessionProvider.getCurrentUser();
        // before and after are formatted straight into the query after createUrl; a null for
        // either becomes the text null, e.g. before 10 and after null give ?before=10&after=null.
        String path = String.format(this.level.createUrl(String.format("conversations/%s/connect_messages", conversationId)) + "?before=%s&after=%s", before, after);
        DocumentDownloader.with(context.getApplicationContext(), this.level, user).load(path).asString().withResponse().setCallback(new ResponseHandler(this.level) {
            @Override
            protected void onFailure(int statusCode, String message) {
                callback.onError();
            }

            @Override
            protected void onResult(String result) {
                // The parsed messages go only to the caller and are not stored in any repository.
                MessageList messages = new MessageList(JsonParser.INSTANCE.parseArray(result));
                callback.onSuccess(messages);
            }
        });
    }

    /**
     * Raises the stored unread count by one; only the repository changes, and no request is sent.
     */
    public final void incrementUnreadCount(final String conversationId) {
        Conversation conversation = getConversation(conversationId);
        if (conversation != null) {
            conversationRepository.setUnreadCount(conversation, conversation.getUnreadCount() + 1);
        } else {
            // Not known locally yet: reload the conversations, then retry
            loadConversations(new Callback<Conversations>() {
                @Override
                public void onSuccess(Conversations data) {
                    // After the reload, the lookup is tried once more; if the id is still unknown,
                    // or the reload fails, the count is left unchanged.
                    Conversation conversation = getConversation(conversationId);
                    if (conversation != null) {
                        conversationRepository.setUnreadCount(conversation, conversation.getUnreadCount() + 1);
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Sets the stored unread count to zero. The first lookup goes through the ConversationList
     * wrapper, and its findById result is cast to Conversation; the retry after a reload uses
     * getConversation.
     */
    public final void markRead(final String conversationId) {
        Conversation conversation = (Conversation) getConversations().findById(conversationId);
        if (conversation != null) {
            conversationRepository.setUnreadCount(conversation, 0);
        } else {
            // Not known locally yet: reload the conversations, then retry
            loadConversations(new Callback<Conversations>() {
                @Override
                public void onSuccess(Conversations data) {
                    Conversation conversation = getConversation(conversationId);
                    if (conversation != null) {
                        conversationRepository.setUnreadCount(conversation, 0);
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Posts the trimmed text into an existing conversation and parses the response as a single
     * JSON object into the returned Message; with no session user it reports onError and makes no
     * request.
     */
    public final void sendMessage(String post, String conversationId, final Callback<Message> callback) {
        User user = sessionProvider.getCurrentUser();
        if (user == null){
            callback.onError();
            return;
        }
        String path = level.createUrl(String.format("conversations/%s/connect_messages", conversationId));
        Builders.Any.B request = DocumentDownloader.with(context.getApplicationContext(), level, user).load(path);
        request.setBodyParameter("text", post.trim());
        request.asString().withResponse().setCallback(new ResponseHandler(level) {
            @Override
            protected void onFailure(int statusCode, String message) {
                callback.onError();
            }

            @Override
            protected void onResult(String result) {
                // The new message goes only to the caller and is not stored.
                Message message = new Message(JsonParser.INSTANCE.parseObject(result));
                callback.onSuccess(message);
            }
        });
    }

    /**
     * Static accessor that lets other code read or change the manager's stored conversations
     * directly.
     */
    public static final ConversationRepository getConversationRepository(ConversationManager manager) {
        return manager.conversationRepository;
    }
}
