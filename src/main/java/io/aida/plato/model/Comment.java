/*
 * Reads a comment as a timeline item of type Comment and offers shorter names over the
 * TimelineItem accessors for its author, time and text.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import java.util.Date;

import in.imagesgroup.mrf.R;

/** Timeline item JSON plus "post_id", "up_votes_count"; "author" is the commenter. */
public class Comment extends TimelineItem {
    public static final ItemType TYPE = new ItemType("Comment");

    public Comment(JSONObject json) {
        super(json, TYPE);
    }

    public User user() {
        return getAuthor();
    }

    public String postId() {
        return str("post_id");
    }

    public int upvoteCount() {
        return integer("up_votes_count");
    }

    public Date createdAt() {
        return getCreatedTime();
    }

    public String description() {
        return getText();
    }

    public String sourceName() {
        return getAuthor().getName();
    }

    /**
     * Always returns the default profile drawable; the author's picture is not looked up here.
     */
    public int imageResource() {
        return R.drawable.profile_default;
    }
}
