/*
 * The base model for timeline entries: it reads the shared fields from its JSON and keeps the type
 * it was built with. from maps a feed entry's "type" string to the matching subclass, and an
 * unknown type becomes a plain TimelineItem carrying that string. Likers are parsed from the
 * "likers" array into User models.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import in.imagesgroup.mrf.R;
import io.aida.plato.components.lists.ComponentItem;
import io.aida.plato.util.json.JsonUtils;

/**
 * A timeline entry: {"id","type","feature_id","title","text","image_url","video_url","created_at",
 * "author":{User},"comments_count","likes_count","likers":[User]}; its type comes from its class.
 */
public class TimelineItem extends BaseUser implements ComponentItem, Likable {
    /**
     * Set by the constructor rather than read from "type", so getType reports the class's type
     * even if the JSON names another.
     */
    private final ItemType itemType;

    public TimelineItem(JSONObject json, ItemType itemType) {
        super(json);
        this.itemType = itemType;
    }

    /** The model for an entry of a timeline feed, chosen by its "type". */
    public static ComponentItem from(JSONObject json) {
        // A missing type falls back to the default given here, which no known type equals, so a
        // plain TimelineItem results.
        String type = JsonUtils.getValue(json, "type", "");
        // Example: {"type":"Poll"} builds a Poll, while {"type":"Quiz"} falls through to a
        // TimelineItem whose getType is "Quiz".
        if (type.equals(Post.TYPE.value())) return new Post(json);
        if (type.equals(FeedPost.type())) return new FeedPost(json);
        if (type.equals(Notification.TYPE.value())) return new Notification(json);
        if (type.equals(Poll.TYPE.value())) return new Poll(json);
        if (type.equals(InstagramPost.TYPE.value())) return new InstagramPost(json);
        if (type.equals(Tweet.TYPE.value())) return new Tweet(json);
        if (type.equals(Comment.TYPE.value())) return new Comment(json);
        if (type.equals(Announcement.TYPE.value())) return new Announcement(json);
        return new TimelineItem(json, new ItemType(type));
    }

    public String getType() {
        return itemType.value();
    }

    public String getIdentity() {
        return str("id");
    }

    public String getFeatureId() {
        return str("feature_id");
    }

    public String getTitle() {
        return str("title");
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
        // Always the bundled default profile drawable, whatever the JSON holds.
        return R.drawable.profile_default;
    }

    public User getAuthor() {
        return new User(obj("author"));
    }

    public int getCommentsCount() {
        return integer("comments_count");
    }

    public int getLikesCount() {
        return integer("likes_count");
    }

    public List<User> getLikers() {
        return users(array("likers"));
    }

    /**
     * Wraps each array element as a User, in array order.
     */
    static List<User> users(JSONArray array) {
        List<User> users = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            users.add(new User(array.optJSONObject(i)));
        }
        return users;
    }
}
