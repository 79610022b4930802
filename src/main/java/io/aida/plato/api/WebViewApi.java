/*
 * List repository for a feature's items under "web_views". parse builds the app's own WebView
 * model, not the Android widget, from each item's JSON.
 */
package io.aida.plato.api;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.WebView;
import io.aida.plato.repository.base.ListRepository;
import io.aida.plato.util.json.JsonUtils;

public final class WebViewApi extends ListRepository<WebView> {

    public WebViewApi(Context context, String featureId, Level level) {
        super(context, level, "web_views", featureId);
    }

    @Override
    public WebView parse(String text) {
        return new WebView(JsonUtils.parse(text));
    }
}
