/*
 * Wraps a user's profile JSON and reads each field from one key through the base class helpers
 * str, bool, integer, array and obj. The many alias methods only call another getter, so several
 * names share one key and always agree. Nested parts are wrapped again on every call: standing and
 * primary badge become new objects or null, badges a BadgeList, permissions a Permissions view.
 * canAssignBadgeTo combines a flag from the caller, the user's can_assign_badges key and an id
 * comparison. The only write is refresh, which sets last_seen_at.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.aida.plato.util.json.JsonUtils;

/**
 * {"id","name","status","designation","company","phone","email","assistant_phone","about","avatar_url",
 * "is_active","is_admin","can_assign_badges","points","standing":{},"primary_badge":{},"badges":[],
 * "permissions":{"show_phone","show_email","show_assistant_phone","request_meeting"},
 * "meeting_slots":[{}],"user_fields":{fieldId:value}}.
 */
public class User extends BaseUser {
    /** The type of the events that carry an updated user. */
    public static final String eventType = "User";

    public User(JSONObject json) {
        super(json);
    }

    /**
     * Static access to the same constant, for callers that pass an event type by method.
     */
    public static String eventType() {
        return eventType;
    }

    public String getId() {
        return str("id");
    }

    /**
     * userId and getProfileId both return the id key unchanged.
     */
    public String userId() {
        return getId();
    }

    public String getProfileId() {
        return getId();
    }

    public String getName() {
        return str("name");
    }

    public String name() {
        return getName();
    }

    /**
     * displayName through getAvatarFallback all return the name key as stored; none composes,
     * trims or falls back to another key.
     */
    public String displayName() {
        return getName();
    }

    public String getDisplayName() {
        return getName();
    }

    public String getFullName() {
        return getName();
    }

    public String getAvatarName() {
        return getName();
    }

    public String getAvatarFallback() {
        return getName();
    }

    public String getStatus() {
        return str("status");
    }

    public String status() {
        return getStatus();
    }

    public String getDesignation() {
        return str("designation");
    }

    public String getCompany() {
        return str("company");
    }

    public String getPhone() {
        return str("phone");
    }

    public String getEmail() {
        return str("email");
    }

    public String getAssistantPhone() {
        return str("assistant_phone");
    }

    public String getAbout() {
        return str("about");
    }

    public String getAvatarUrl() {
        return str("avatar_url");
    }

    /**
     * The image URL names all return avatar_url as stored.
     */
    public String avatarUrl() {
        return getAvatarUrl();
    }

    public String getImageUrl() {
        return getAvatarUrl();
    }

    public String imageUrl() {
        return getAvatarUrl();
    }

    public String profileImageUrl() {
        return getAvatarUrl();
    }

    public boolean isActive() {
        return bool("is_active");
    }

    public boolean isAdmin() {
        return bool("is_admin");
    }

    public int getScore() {
        return integer("points");
    }

    /**
     * The points as decimal text, for example 250 becomes "250"; it goes through getScore, so both
     * read points the same way.
     */
    public String getPoints() {
        return String.valueOf(getScore());
    }

    public Standing getStanding() {
        JSONObject standing = JsonUtils.getJsonObject(json, "standing");
        // Null when JsonUtils.getJsonObject finds no standing object; otherwise a new Standing is
        // built on each call.
        return standing == null ? null : new Standing(standing);
    }

    public Standing standing() {
        return getStanding();
    }

    public Badge getPrimaryBadge() {
        JSONObject badge = JsonUtils.getJsonObject(json, "primary_badge");
        // Same pattern as getStanding: null without a primary_badge object, else a fresh Badge per
        // call.
        return badge == null ? null : new Badge(badge);
    }

    public BadgeList getBadges() {
        // A new BadgeList over the badges array on every call.
        return new BadgeList(array("badges"));
    }

    public List<JSONObject> getMeetingSlots() {
        JSONArray array = array("meeting_slots");
        List<JSONObject> slots = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, so the list can hold
            // nulls but always has the array's length.
            slots.add(array.optJSONObject(i));
        }
        return slots;
    }

    public String getUserFieldValue(String fieldId) {
        // Looks up fieldId inside user_fields, passing "" as the fallback argument;
        // UserFieldGroup.getFields tests the result with isEmpty.
        return JsonUtils.getValue(obj("user_fields"), fieldId, "");
    }

    public Permissions getPermissions() {
        // The Permissions constructor is package-private, so only model classes build this view.
        return new Permissions(obj("permissions"));
    }

    public Permissions getVisibility() {
        return getPermissions();
    }

    /** Whether this user may give a badge to another user, given the config's badge setting. */
    public boolean canAssignBadgeTo(User user, boolean badgesAllowed) {
        // All three must hold. Example: badgesAllowed true and can_assign_badges true, but the
        // other user has this user's id, gives false, so no one badges themselves. When
        // badgesAllowed is false, neither the JSON nor the other user's id is read.
        return badgesAllowed && bool("can_assign_badges") && !user.getId().equals(getId());
    }

    public boolean canAssignBadge(User user, boolean badgesAllowed) {
        return canAssignBadgeTo(user, badgesAllowed);
    }

    /** Marks the user as seen now ("last_seen_at", epoch seconds). */
    public void refresh() {
        set("last_seen_at", System.currentTimeMillis() / 1000L);
    }

    /**
     * Reuses the base class bool lookup on the permissions object; the four visibility flags each
     * also have a ...Visible alias.
     */
    public static final class Permissions extends BaseUser {
        Permissions(JSONObject json) {
            super(json);
        }

        public boolean canShowPhone() {
            return bool("show_phone");
        }

        public boolean canShowEmail() {
            return bool("show_email");
        }

        public boolean canShowAssistantPhone() {
            return bool("show_assistant_phone");
        }

        public boolean canRequestMeeting() {
            return bool("request_meeting");
        }

        /**
         * The ...Visible names return exactly the can... flags above.
         */
        public boolean phoneVisible() {
            return canShowPhone();
        }

        public boolean emailVisible() {
            return canShowEmail();
        }

        public boolean assistantPhoneVisible() {
            return canShowAssistantPhone();
        }

        public boolean meetingVisible() {
            return canRequestMeeting();
        }
    }
}
