/*
 * Wraps a feature web page's JSON and adds no accessors of its own.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** A feature web page: {"id","url"}. */
public class WebView extends BaseUser {

    public WebView(JSONObject json) {
        super(json);
    }
}
