/*
 * Binds the generic DataSource to lessons: the constructor wires in a LessonApi for the same
 * context, feature id and level, and endpoint supplies the lessons path segment.
 */
package io.aida.plato.feature;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import io.aida.plato.Level;
import io.aida.plato.api.LessonApi;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.Lesson;

public final class LessonLoader
  extends DataSource<Lesson>
{
  public LessonLoader(@NotNull Context context, @NotNull String featureId, @NotNull Level level)
  {
    super(context, featureId, level, new LessonApi(context, featureId, level));
  }
  
  @NotNull
  @Override
  protected String endpoint()
  {
    return "lessons";
  }
}
