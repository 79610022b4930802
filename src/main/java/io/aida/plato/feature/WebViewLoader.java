/*
 * Binds the generic DataSource to web views: the constructor supplies a WebViewApi built from the
 * same context, feature id and level, and endpoint returns the web_views path segment.
 */
package io.aida.plato.feature;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import io.aida.plato.Level;
import io.aida.plato.api.WebViewApi;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.WebView;

public final class WebViewLoader
  extends DataSource<WebView>
{
  public WebViewLoader(@NotNull Context context, @NotNull String featureId, @NotNull Level level)
  {
    super(context, featureId, level, new WebViewApi(context, featureId, level));
  }
  
  @NotNull
  @Override
  protected String endpoint()
  {
    return "web_views";
  }
}
