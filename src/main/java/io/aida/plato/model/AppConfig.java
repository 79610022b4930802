/*
 * Reads a level's app config JSON into typed views. Each accessor wraps the matching sub-object in
 * a small BaseUser subclass built afresh on every call, so nothing is cached and later changes to
 * the JSON show through. Feature lookups scan main_menu.features in order, and theme and
 * translation reads fall back to defaults when a key is absent. Several methods are aliases that
 * return the same value under another name.
 */
package io.aida.plato.model;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.aida.plato.util.json.JsonUtils;

/**
 * A level's app config (also one organisation of the ticket flow), as served at GET level.createUrl("config"):
 * {"id", "app_info":{"app_name","icon_url","share_url",...}, "branding":{"logo_url","default_image_url"},
 * "settings":{"language","standings_enabled","chat_enabled","badges_allowed"},
 * "main_menu":{"features":[Feature...]}, "links":{"terms_of_service_url","privacy_policy_url"},
 * "translations":{key:text}, "theme":{name:"#rrggbb", "primary_color" among them}}.
 */
public class AppConfig extends BaseUser {
    public static final int pageSize = 20;

    public AppConfig(JSONObject json) {
        super(json);
    }

    public String getId() {
        return str("id");
    }

    public AppInfo getAppInfo() {
        return new AppInfo(obj("app_info"));
    }

    /**
     * Reads share_url straight from the raw app_info object rather than through AppInfo.
     */
    public String getShareUrl() {
        return JsonUtils.getString(obj("app_info"), "share_url");
    }

    public Branding getBranding() {
        return new Branding(obj("branding"));
    }

    public Branding appearance() {
        return getBranding();
    }

    public Settings settings() {
        return new Settings(obj("settings"));
    }

    public Settings getSettings() {
        return settings();
    }

    public Settings features() {
        return settings();
    }

    public Settings getFeatures() {
        return settings();
    }

    public boolean isBadgeAllowed() {
        return settings().bool("badges_allowed");
    }

    /**
     * Returns whether badges are allowed, not a settings object.
     */
    public boolean getBadgeSettings() {
        return isBadgeAllowed();
    }

    public MainMenu mainMenu() {
        return new MainMenu(obj("main_menu"));
    }

    /**
     * The first match wins. Features with a null id are skipped, and a null id argument never
     * matches, so it yields null.
     */
    public Feature featureById(String id) {
        for (Feature feature : mainMenu().features()) {
            if (feature.getId() != null && feature.getId().equals(id)) {
                return feature;
            }
        }
        return null;
    }

    public Feature findFeature(String id) {
        return featureById(id);
    }

    /**
     * Returns the first feature whose isType accepts the type, or null when none does.
     */
    public Feature featureOfType(String type) {
        for (Feature feature : mainMenu().features()) {
            if (feature.isType(type)) {
                return feature;
            }
        }
        return null;
    }

    public Links getLinks() {
        return new Links(obj("links"));
    }

    public JSONObject getTheme() {
        return obj("theme");
    }

    public int getColor() {
        // Color.parseColor throws IllegalArgumentException for text it cannot read, so an
        // unreadable "primary_color" fails here. "#000000" is the fallback passed for a missing
        // key.
        return Color.parseColor(JsonUtils.getValue(getTheme(), "primary_color", "#000000"));
    }

    /** The text for a translation key; an unknown key gives the key. */
    public String translate(String key) {
        return JsonUtils.getValue(obj("translations"), key, key);
    }

    public static final class Branding extends BaseUser {
        /**
         * The constructors are package-private, so only code in this package creates these views.
         */
        Branding(JSONObject json) {
            super(json);
        }

        public String getLogoUrl() {
            return str("logo_url");
        }

        public String defaultImageUrl() {
            return str("default_image_url");
        }
    }

    /**
     * Settings flags read false when absent, through bool(). The four standings methods all return
     * the same flag.
     */
    public static final class Settings extends BaseUser {
        Settings(JSONObject json) {
            super(json);
        }

        public String getLanguage() {
            return str("language");
        }

        public boolean getStandingsEnabled() {
            return bool("standings_enabled");
        }

        public boolean isStandingsEnabled() {
            return getStandingsEnabled();
        }

        public boolean isStandingEnabled() {
            return getStandingsEnabled();
        }

        public boolean showStandings() {
            return getStandingsEnabled();
        }

        public boolean isChatEnabled() {
            return bool("chat_enabled");
        }
    }

    public static final class MainMenu extends BaseUser {
        MainMenu(JSONObject json) {
            super(json);
        }

        /**
         * Builds a new list on each call, one Feature per array element, in array order.
         */
        public List<Feature> features() {
            JSONArray array = array("features");
            List<Feature> features = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                features.add(new Feature(array.optJSONObject(i)));
            }
            return features;
        }
    }

    public static final class Links extends BaseUser {
        Links(JSONObject json) {
            super(json);
        }

        public String getTermsOfServiceUrl() {
            return str("terms_of_service_url");
        }

        public String getPrivacyPolicyUrl() {
            return str("privacy_policy_url");
        }
    }
}
