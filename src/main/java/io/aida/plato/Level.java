/*
 * Identifies one level by its id and builds its server URLs. Each URL joins Plato's server URL,
 * "levels/", the id and a path, and no separator is added after the server URL. The id is the
 * level's only state, so it is all that goes into a Parcel.
 */
package io.aida.plato;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import io.aida.plato.repository.ConfigRepository;

/** One event (level) on the server; its URLs and its app config. */
public class Level implements Parcelable {
    private final String levelId;

    public Level(String levelId) {
        this.levelId = levelId;
    }

    public String getLevelId() {
        return levelId;
    }

    /**
     * Example: levelId "42" and path "/posts" give serverUrl + "levels/42/posts".
     */
    public String createUrl(String path) {
        return Plato.getServerUrl() + "levels/" + levelId + "/" + trimSlash(path);
    }

    public String createUpdateUrl(String featureId, String path) {
        // A null featureId gives the level-wide URL. With featureId "7" and path "polls" the
        // result is ".../levels/42/features/7/polls".
        return featureId == null ? createUrl(path) : createUrl("features/" + featureId + "/" + trimSlash(path));
    }

    private static String trimSlash(String path) {
        // Removes at most one leading slash, so "//x" becomes "/x".
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** The stored app config of this level. */
    public ConfigRepository configRepository(Context context) {
        return new ConfigRepository(context, this);
    }

    /** The level id, as the screens that list their extras show it. */
    @Override
    public String toString() {
        return levelId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(levelId);
    }

    /**
     * Reads the id back in the same order writeToParcel wrote it.
     */
    public static final Creator<Level> CREATOR = new Creator<Level>() {
        @Override
        public Level createFromParcel(Parcel in) {
            return new Level(in.readString());
        }

        @Override
        public Level[] newArray(int size) {
            return new Level[size];
        }
    };
}
