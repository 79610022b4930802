/*
 * Reads fields without throwing on a missing key: raw turns a null object, a missing key and an
 * explicit JSON null alike into null, and each getter maps that to null, a default, an empty array
 * or the epoch.
 */
package io.aida.plato.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/** Reads JSON; times are epoch seconds. Malformed text throws an unchecked exception. */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static JSONObject parse(String text) {
        try {
            // JSONException is checked; wrapping it lets callers parse without a try block.
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JSONObject parseObject(String text) {
        return parse(text);
    }

    public static JSONArray parseArray(String text) {
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object raw(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        // JSONObject.NULL is a real object, so without this check an explicit null would reach
        // callers as a non-null value.
        return value == JSONObject.NULL ? null : value;
    }

    public static String getString(JSONObject json, String key) {
        Object value = raw(json, key);
        // Non-string values come back as text, e.g. the number 5 gives "5".
        return value == null ? null : value.toString();
    }

    /** The value converted to the class of the default, or the default when absent or null. */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(JSONObject json, String key, T defaultValue) {
        Object value = raw(json, key);
        if (value == null) {
            return defaultValue;
        }
        if (defaultValue instanceof Long) {
            // Example: with a default of 0L, 3.9 gives 3 (truncated) and "12" gives 12, while
            // "abc" throws NumberFormatException.
            return (T) Long.valueOf(value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString()));
        }
        if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString()));
        }
        if (defaultValue instanceof Double) {
            return (T) Double.valueOf(value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString()));
        }
        if (defaultValue instanceof Boolean) {
            // Only "true" in any letter case parses as true; "yes" or "1" give false.
            return (T) Boolean.valueOf(value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString()));
        }
        if (defaultValue instanceof String) {
            return (T) value.toString();
        }
        // Other defaults get the raw value cast without a check; because of erasure, a mismatched
        // type fails only where the caller uses the result.
        return (T) value;
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        Object value = raw(json, key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static JSONObject getObject(JSONObject json, String key, JSONObject defaultValue) {
        JSONObject value = getJsonObject(json, key);
        return value == null ? defaultValue : value;
    }

    public static JSONArray getArray(JSONObject json, String key) {
        Object value = raw(json, key);
        // Never null: a missing key or a non-array value gives a new empty array.
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    /** Epoch seconds; absent gives the epoch. */
    public static Date getDate(JSONObject json, String key) {
        // Example: 90 gives 90000 ms after the epoch; the read goes through getValue with a Long
        // default, so a string of digits works too.
        return new Date(getValue(json, key, 0L) * 1000L);
    }
}
