/*
 * Reads a conversation's fields from JSON. setMuted and setUnreadCount write back into the same
 * JSON, so toString() carries the change. from() picks the subclass by "type", and the member
 * lookups scan "users" on each call.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonUtils;

/**
 * {"id","type":"Chat"|"Announcement","title","is_muted","unread_count","users":[User]};
 * an announcement also carries the timeline item keys.
 */
public class Conversation extends BaseUser {

    public Conversation(JSONObject json) {
        super(json);
    }

    /** A ChatConversation, an Announcement or a plain Conversation, by "type". */
    public static Conversation from(JSONObject json) {
        // A missing type reads as the empty string and yields a plain Conversation.
        String type = JsonUtils.getValue(json, "type", "");
        if (type.equals(ChatConversation.TYPE)) return new ChatConversation(json);
        if (type.equals(Announcement.TYPE.value())) return new Announcement(json);
        return new Conversation(json);
    }

    public String getId() {
        return str("id");
    }

    public String conversationId() {
        return getId();
    }

    public String getTitle() {
        return str("title");
    }

    public boolean isMuted() {
        return bool("is_muted");
    }

    public void setMuted(boolean muted) {
        set("is_muted", muted);
    }

    public int getUnreadCount() {
        return integer("unread_count");
    }

    public int unreadCount() {
        return getUnreadCount();
    }

    public void setUnreadCount(int count) {
        set("unread_count", count);
    }

    /** The member with this id, or null. */
    public User getUser(String userId) {
        // userId must not be null, since equals is called on it.
        for (User user : TimelineItem.users(array("users"))) {
            if (userId.equals(user.getId())) {
                return user;
            }
        }
        return null;
    }

    /** The first member other than this user, or null. */
    public User getOtherUser(String userId) {
        // Example: with members A and B, userId A gives B; if every member is A or the list is
        // empty, the result is null.
        for (User user : TimelineItem.users(array("users"))) {
            if (!userId.equals(user.getId())) {
                return user;
            }
        }
        return null;
    }
}
