/*
 * The basic timeline post, and the base for FeedPost through a protected constructor that takes a
 * different item type. Its accessors expose the inherited timeline fields under the names PostItem
 * and PostCounts require, plus a video URL and an up-vote count; equality and hashing go by id.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import java.util.Date;

/** A post: the timeline item JSON plus "video_url", "up_votes_count". Posts are equal when their ids are. */
public class Post extends TimelineItem implements PostItem, PostCounts {
    public static final ItemType TYPE = new ItemType("Post");

    public Post(JSONObject json) {
        this(json, TYPE);
    }

    /**
     * Lets subclasses keep Post's behaviour while reporting their own type string.
     */
    protected Post(JSONObject json, ItemType type) {
        super(json, type);
    }

    public static String type() {
        return TYPE.value();
    }

    public static String postType() {
        return TYPE.value();
    }

    public String itemType() {
        return getType();
    }

    public String featureId() {
        return getFeatureId();
    }

    public String getVideoUrl() {
        return str("video_url");
    }

    public String imageUrl() {
        return getImageUrl();
    }

    public User author() {
        return getAuthor();
    }

    public String sourceName() {
        // The source name is the author's name, read through a User built anew on each call.
        return getAuthor().getName();
    }

    public String description() {
        return getText();
    }

    public Date createdAt() {
        return getCreatedTime();
    }

    public Integer commentsCount() {
        return getCommentsCount();
    }

    public int upVotesCount() {
        return integer("up_votes_count");
    }

    @Override
    public Integer likeCount() {
        return getLikesCount();
    }

    @Override
    public Integer commentCount() {
        return getCommentsCount();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Post && String.valueOf(getIdentity()).equals(((Post) other).getIdentity());
    }

    @Override
    public int hashCode() {
        return String.valueOf(getIdentity()).hashCode();
    }
}
