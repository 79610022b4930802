/*
 * Starts background syncs for the configured features of a level. startFeatures first hands a
 * user-load action to AccessGate, then loads the level's configuration and walks its main-menu
 * features. For each recognised type it wraps a matching Action around that feature and passes it
 * to AccessGate.runIfPermitted, with every action receiving the same context and level. Any
 * exception thrown along the way ends the whole walk and goes to one handler instead of reaching
 * the caller.
 */
package io.aida.plato.feature;

import android.content.Context;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import io.aida.plato.Level;
import io.aida.plato.utils.AccessGate;
import io.aida.plato.model.Feature;

public final class FeatureLauncher
{
  public final void startFeatures(@NotNull Context context, @NotNull Level level)
  {
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(level, "level");
    try
    {
      // The initial user load is submitted before the configuration is read, so it is requested
      // even if loading the configuration later throws.
      AccessGate.runIfPermitted(context, level, new InitialSyncAction(context, level));
      Iterator<Feature> features = level.configRepository(context).load().mainMenu().features().iterator();
      while (features.hasNext())
      {
        Feature localFeature = features.next();
        // Types are compared one by one in a fixed chain; a feature whose type matches none of
        // these names gets no action and is skipped.
        if (localFeature.isType("Polls")) {
          AccessGate.runIfPermitted(context, level, new PollsAction(context, localFeature, level));
        } else if (localFeature.isType("Agenda")) {
          AccessGate.runIfPermitted(context, level, new AgendaAction(context, localFeature, level));
        } else if (localFeature.isType("EventCalendar")) {
          AccessGate.runIfPermitted(context, level, new EventCalendarAction(context, localFeature, level));
        } else if (localFeature.isType("Assessments")) {
          AccessGate.runIfPermitted(context, level, new AssessmentsAction(context, localFeature, level));
        } else if (localFeature.isType("Surveys")) {
          // Surveys is the only type here that passes two actions in one call, one for answers and
          // one for results.
          AccessGate.runIfPermitted(context, level, new SurveysAction(context, localFeature, level), new SurveyResultsAction(context, localFeature, level));
        } else if (localFeature.isType("Puzzle")) {
          AccessGate.runIfPermitted(context, level, new PuzzleAction(context, localFeature, level));
        } else if (localFeature.isType("Gallery")) {
          AccessGate.runIfPermitted(context, level, new GalleryAction(context, localFeature, level));
        } else if (localFeature.isType("Blogs")) {
          AccessGate.runIfPermitted(context, level, new BlogsAction(context, localFeature, level));
        } else if (localFeature.isType("Workforce")) {
          AccessGate.runIfPermitted(context, level, new WorkforceAction(context, localFeature, level));
        } else if (localFeature.isType("Presentations")) {
          AccessGate.runIfPermitted(context, level, new PresentationsAction(context, localFeature, level));
        } else if (localFeature.isType("Challenges")) {
          AccessGate.runIfPermitted(context, level, new ChallengesAction(context, localFeature, level));
        } else if (localFeature.isType("LearningModule")) {
          AccessGate.runIfPermitted(context, level, new LearningModuleAction(context, localFeature, level));
        } else if (localFeature.isType("Attendance")) {
          AccessGate.runIfPermitted(context, level, new AttendanceAction(context, localFeature, level));
        } else if (localFeature.isType("MyContacts")) {
          AccessGate.runIfPermitted(context, level, new MyContactsAction(context, localFeature, level));
        }
      }
    }
    catch (Exception exception)
    {
      // Because the catch wraps the loop, one failing feature also stops every later feature in
      // the list from being started.
      l.d.b_2.a(exception);
    }
  }
}
