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
  /**
   * Startup sync. The user load is requested first. Then each main-menu feature of a known type
   * gets its sync actions, each run through AccessGate.runIfPermitted. Features of other types are
   * skipped.
   */
  public final void startFeatures(@NotNull Context context, @NotNull Level level)
  {
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(level, "level");
    // Any exception stops the remaining features. It is passed to l.d.b_2.a and not rethrown to
    // the caller.
    try
    {
      AccessGate.runIfPermitted(context, level, new InitialSyncAction(context, level));
      Iterator<Feature> features = level.appSkeleton(context).settings().mainMenu().features().iterator();
      while (features.hasNext())
      {
        Feature feature = features.next();
        // Types are checked in this order. A feature runs at most one branch.
        if (feature.isType("Polls")) {
          AccessGate.runIfPermitted(context, level, new PollsAction(context, feature, level));
        } else if (feature.isType("Agenda")) {
          AccessGate.runIfPermitted(context, level, new AgendaAction(context, feature, level));
        } else if (feature.isType("EventCalendar")) {
          AccessGate.runIfPermitted(context, level, new EventCalendarAction(context, feature, level));
        } else if (feature.isType("Assessments")) {
          AccessGate.runIfPermitted(context, level, new AssessmentsAction(context, feature, level));
        } else if (feature.isType("Surveys")) {
          // Surveys hand two actions to one gate call: answer sync and results sync.
          AccessGate.runIfPermitted(context, level, new SurveysAction(context, feature, level), new SurveyResultsAction(context, feature, level));
        } else if (feature.isType("Puzzle")) {
          AccessGate.runIfPermitted(context, level, new PuzzleAction(context, feature, level));
        } else if (feature.isType("Gallery")) {
          AccessGate.runIfPermitted(context, level, new GalleryAction(context, feature, level));
        } else if (feature.isType("Blogs")) {
          AccessGate.runIfPermitted(context, level, new BlogsAction(context, feature, level));
        } else if (feature.isType("Workforce")) {
          AccessGate.runIfPermitted(context, level, new WorkforceAction(context, feature, level));
        } else if (feature.isType("Presentations")) {
          AccessGate.runIfPermitted(context, level, new PresentationsAction(context, feature, level));
        } else if (feature.isType("Challenges")) {
          AccessGate.runIfPermitted(context, level, new ChallengesAction(context, feature, level));
        } else if (feature.isType("LearningModule")) {
          AccessGate.runIfPermitted(context, level, new LearningModuleAction(context, feature, level));
        } else if (feature.isType("Attendance")) {
          AccessGate.runIfPermitted(context, level, new AttendanceAction(context, feature, level));
        } else if (feature.isType("MyContacts")) {
          AccessGate.runIfPermitted(context, level, new MyContactsAction(context, feature, level));
        }
      }
    }
    catch (Exception exception)
    {
      l.d.b_2.a(exception);
    }
  }
}
