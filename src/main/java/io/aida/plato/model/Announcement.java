/*
 * Reads an announcement post from its conversation JSON; Conversation.from builds one when "type"
 * matches Announcement.TYPE. It answers Likable with its plain id and supplies timeline fields
 * such as text, author, counts and likers.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;

import in.imagesgroup.mrf.R;
import io.aida.plato.components.lists.ComponentItem;

/** A post shown among conversations and on the timeline (type "Announcement"); its comments go by its Likable identity. */
public class Announcement extends Conversation implements ComponentItem, Likable {
    public static final ItemType TYPE = new ItemType("Announcement");

    public Announcement(JSONObject json) {
        super(json);
    }

    public String type() {
        return TYPE.value();
    }

    public String getType() {
        return type();
    }

    public String getIdentity() {
        return getId();
    }

    public String getText() {
        return str("text");
    }

    public String getImageUrl() {
        return str("image_url");
    }

    public Date getCreatedTime() {
        return date("created_at");
    }

    public Integer getProfileImageRes() {
        return R.drawable.profile_default;
    }

    /**
     * A missing "author" gives a User over an empty object, since obj() falls back to a new
     * JSONObject.
     */
    public User getAuthor() {
        return new User(obj("author"));
    }

    /**
     * Counts read 0 when their key is missing, through integer().
     */
    public int getCommentsCount() {
        return integer("comments_count");
    }

    public List<User> getLikers() {
        return TimelineItem.users(array("likers"));
    }

    public int getLikesCount() {
        return integer("likes_count");
    }
}
