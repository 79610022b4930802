/*
 * A timeline poll that reads its question, state flags and options from JSON, computes each
 * option's share of the votes, sorts newest first, and matches a search filter against its
 * question. Equality and hashing use the id, so sets and maps treat two copies of one poll as one.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Timeline item JSON plus "question", "is_closed", "is_answered", "is_vote_recorded",
 * "options":[{"id","text","votes"}]. Newer polls sort first.
 */
public class Poll extends TimelineItem implements Comparable<Poll>, Filterable {
    public static final ItemType TYPE = new ItemType("Poll");

    public Poll(JSONObject json) {
        super(json, TYPE);
    }

    public String getQuestion() {
        return str("question");
    }

    public Date getDate() {
        return getCreatedTime();
    }

    public boolean getClosed() {
        return bool("is_closed");
    }

    public boolean isClosed() {
        return getClosed();
    }

    public boolean isAnswered() {
        return bool("is_answered");
    }

    public boolean isVoteRecorded() {
        return bool("is_vote_recorded");
    }

    /**
     * Builds new Option objects from "options" on each call, so percentageOf recounts the total
     * from the JSON every time.
     */
    public List<Option> getOptions() {
        JSONArray array = array("options");
        List<Option> options = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            options.add(new Option(array.optJSONObject(i)));
        }
        return options;
    }

    /** The share of all votes, in percent (0 when nobody voted). */
    public double percentageOf(int votes) {
        int total = 0;
        for (Option option : getOptions()) {
            total += option.getVotes();
        }
        // Example: options with 3, 1 and 0 votes give a total of 4, so percentageOf(3) is 75.0;
        // with no votes at all, every option gives 0.
        return total == 0 ? 0 : votes * 100.0 / total;
    }

    /** Polls are equal when their ids are. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Poll && String.valueOf(getIdentity()).equals(((Poll) other).getIdentity());
    }

    @Override
    public int hashCode() {
        return String.valueOf(getIdentity()).hashCode();
    }

    @Override
    public int compareTo(Poll other) {
        // The operands are swapped so that a later date sorts first; a null date on either poll
        // throws.
        return other.getDate().compareTo(getDate());
    }

    @Override
    public boolean matches(String filter) {
        String question = getQuestion();
        // A blank filter matches every poll; otherwise the question must contain the filter,
        // ignoring case, so "Lunch" matches "Where to have lunch?".
        return filter.trim().isEmpty() || (question != null && question.toLowerCase().contains(filter.toLowerCase()));
    }

    public static final class Option extends BaseUser {
        Option(JSONObject json) {
            super(json);
        }

        public String getIdentity() {
            return str("id");
        }

        public String getText() {
            return str("text");
        }

        public int getVotes() {
            return integer("votes");
        }
    }
}
