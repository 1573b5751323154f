/*
 * Drives the crew tab and the notifications screen against the stubbed server from AppTest. Each
 * test puts answers for the paths it needs, opens a screen through main() or Robolectric, then
 * checks the form fields recorded in requests and the views that were drawn. A path left without
 * an answer gets a 404, and the failure tests rely on that to make a request fail. The closing
 * test holds requests on a TestScheduler so that each screen is destroyed before its request
 * completes.
 */
package com.tallelin.mydreamapp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallelin.mydreamapp.ui.activities.MainActivity;
import com.tallelin.mydreamapp.ui.activities.NoticationActivity;
import com.tallelin.mydreamapp.ui.activities.ProjectDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CrewAndNotificationsTest extends AppTest {

    @Test
    public void crewTabListsTheCrew() {
        // Two crew entries. The second row is cast straight to a TextView below, so the test
        // expects each crew row's item view to be the text itself.
        answers.put("pnp_crew", "{\"success\":\"1\",\"data\":[{\"name\":\"Dana Pike\"},{\"name\":\"Luis Ortega\"}]}");
        RecyclerView crew = main(R.id.nav_crew).findViewById(R.id.crew_viewer);
        // main() has already idled, so the crew fetch must be the last request recorded, after
        // anything the default tab loaded first.
        assertEquals("pnp_crew", requests.get(requests.size() - 1).get("path"));
        assertEquals(2, crew.getAdapter().getItemCount());
        assertEquals("Luis Ortega", text((TextView) row(crew, 1)));
    }

    @Test
    public void crewFailureShowsTheNoCrewText() {
        // No answer is put for pnp_crew, so the dispatcher returns 404. The screen is expected to
        // hide the list, show the no-crew text and toast the failure.
        MainActivity main = main(R.id.nav_crew);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_pnp).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.crew_viewer).getVisibility());
        assertEquals("Connection failed...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheCrewOrTheNotificationsWhileTheyLoadTouchesNothing() {
        // holdRequests runs before main(), so every load from here on waits on this scheduler, the
        // first tab's included.
        TestScheduler io = holdRequests();
        MainActivity main = main(R.id.nav_crew);
        closeThenFail(controller, io, main.findViewById(R.id.loading));
        // The held io scheduler is still installed, so the notifications screen's request is held
        // as well and fails only inside the second closeThenFail.
        ActivityController<NoticationActivity> screen = Robolectric.buildActivity(NoticationActivity.class).setup();
        closeThenFail(screen, io, screen.get().findViewById(R.id.notification_loading));
    }

    @Test
    public void openingANotificationClearsItAndOpensTheProject() {
        // The login answer lets the jobs tab load. Its toolbar holds the notification item that is
        // clicked below.
        answers.put("login", JobsTest.JOBS);
        answers.put("notifications", "{\"success\":\"1\",\"data\":[{\"project_id\":\"9\",\"project_name\":\"Barn\"}]}");
        answers.put("notification_destroy", "{\"success\":\"1\"}");
        MainActivity main = main(R.id.nav_jobs);
        // clickMenuItem only records the intent that was started. The test builds the
        // notifications screen from that intent itself.
        shadowOf(main).clickMenuItem(R.id.action_notification);
        Intent intent = shadowOf(main).getNextStartedActivity();
        NoticationActivity screen = Robolectric.buildActivity(NoticationActivity.class, intent).setup().get();
        // The user_id 7 is the value signIn() stored.
        assertEquals("7", last("notifications").get("user_id"));

        View notification = row((RecyclerView) screen.findViewById(R.id.notification_recycler), 0);
        assertEquals("Barn", text((TextView) notification.findViewById(R.id.projectName)));
        // The test expects a tap on the detail icon to send notification_destroy with the row's
        // project_id and the stored user_id, then start the project details screen with that id as
        // P_ID.
        notification.findViewById(R.id.detail).performClick();
        assertEquals("9", last("notification_destroy").get("project_id"));
        assertEquals("7", last("notification_destroy").get("user_id"));
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProjectDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("9", details.getStringExtra("P_ID"));
    }

    @Test
    public void noNotificationsSaysNoNewJob() {
        // A success of 0 is still an answer rather than a failure, so the label is expected to
        // show the no-job text instead of a toast.
        answers.put("notifications", "{\"success\":\"0\",\"message\":\"none\"}");
        // main() is not used here, so the stored sign-in has to be written by hand.
        signIn();
        NoticationActivity screen = Robolectric.setupActivity(NoticationActivity.class);
        assertEquals("No New Job", text((TextView) screen.findViewById(R.id.notification_loading)));
    }
}
