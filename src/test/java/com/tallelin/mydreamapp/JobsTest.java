/*
 * Exercises the jobs tab and the screens it opens: the job list and its date range, the time
 * dialog, a job's time card, project tasks with their countdown and editor, search, the time tab,
 * and failure cases. JOBS is the shared jobs answer, also used by ExpensesTest and the
 * notifications test. jobsScreen() answers login with it and opens the tab, and openTimeDialog()
 * taps the first job. Tests read what was sent through last() and clear requests before a step to
 * count exactly what that step sends.
 */
package com.tallelin.mydreamapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelin.mydreamapp.ui.activities.AddEditTaskActivity;
import com.tallelin.mydreamapp.ui.activities.JobSearchScreen;
import com.tallelin.mydreamapp.ui.activities.JobTimeScreen;
import com.tallelin.mydreamapp.ui.activities.MainActivity;
import com.tallelin.mydreamapp.ui.activities.ProjectDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class JobsTest extends AppTest {

    /**
     * Three jobs, one for each badge case: Roof has total_time 2.30, Deck has an empty total_time
     * and Gym has none. Roof's project_id 3 is what later requests are checked against.
     */
    static final String JOBS = "{\"success\":\"1\",\"message\":\"ok\",\"user_id\":\"7\",\"data\":["
            + "{\"project_id\":\"3\",\"project_name\":\"Roof\",\"total_time\":\"2.30\"},"
            + "{\"project_id\":\"4\",\"project_name\":\"Deck\",\"total_time\":\"\"},"
            + "{\"project_id\":\"5\",\"project_name\":\"Gym\"}]}";

    MainActivity jobsScreen() {
        answers.put("login", JOBS);
        return main(R.id.nav_jobs);
    }

    /**
     * Reads the total_time text of a laid-out row, which is the badge that shows either the time
     * or Add Time.
     */
    static String badge(RecyclerView jobs, int position) {
        return text((TextView) row(jobs, position).findViewById(R.id.total_time));
    }

    @Test
    public void jobsListShowsTotalTimeOrAddTime() {
        RecyclerView jobs = jobsScreen().findViewById(R.id.jobs);
        // The job list comes from the login path. With no range picked the end date is sent as 0,
        // and the password is the stored login_pass.
        assertEquals("0", last("login").get("eDate"));
        assertEquals("secret", last("login").get("password"));
        assertEquals("Roof", text((TextView) row(jobs, 0).findViewById(R.id.projectName)));
        assertEquals("2.30", badge(jobs, 0));
        // An empty total_time and a missing total_time both show Add Time.
        assertEquals("Add Time", badge(jobs, 1));
        assertEquals("Add Time", badge(jobs, 2));
    }

    @Test
    public void dateRangeGoNeedsBothDatesThenResetReloadsAll() {
        MainActivity main = jobsScreen();
        TextView go = main.findViewById(R.id.go_textView);
        // Months count from 0, so month 4 is May and the start date becomes 2026-05-07.
        pickDate(main.findViewById(R.id.startDateLayout), 2026, 4, 7);
        // Cleared so the check below proves that go with only one date sent nothing.
        requests.clear();
        go.performClick();
        assertEquals("Enter Date", ShadowToast.getTextOfLatestToast());
        assertEquals("Go", text(go));
        assertEquals(0, requests.size());

        // Month 11 is December, so the end date becomes 2026-12-31.
        pickDate(main.findViewById(R.id.endDateLayout), 2026, 11, 31);
        go.performClick();
        assertEquals("2026-05-07", last("login").get("sDate"));
        assertEquals("2026-12-31", last("login").get("eDate"));
        // Once a range has been sent the button reads Reset. The next tap clears both labels,
        // turns the button back to Go and reloads with sDate 0.
        assertEquals("Reset", text(go));
        // A pause and resume keeps the picked range in the last request.
        controller.pause().resume();
        assertEquals("2026-05-07", last("login").get("sDate"));

        go.performClick();
        assertEquals("start date", text((TextView) main.findViewById(R.id.startDate)));
        assertEquals("end date", text((TextView) main.findViewById(R.id.endDate)));
        assertEquals("Go", text(go));
        assertEquals("0", last("login").get("sDate"));
    }

    /**
     * jobsScreen() loads the list first, and tapping row 0 then opens the time dialog for Roof,
     * which the test takes as the latest dialog.
     */
    AlertDialog openTimeDialog() {
        row((RecyclerView) jobsScreen().findViewById(R.id.jobs), 0).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void recordTimeSendsDurationsAsHoursDotMinutes() {
        answers.put("upload_time", "{\"success\":\"1\",\"message\":\"ok\"}");
        AlertDialog dialog = openTimeDialog();
        // The dialog shows the tapped job's name in project_spinner, which the test reads as a
        // TextView.
        assertEquals("Roof", text((TextView) dialog.findViewById(R.id.project_spinner)));
        ((EditText) dialog.findViewById(R.id.taskhr_edit)).setText("2");
        ((EditText) dialog.findViewById(R.id.taskmin_edit)).setText("30");
        ((EditText) dialog.findViewById(R.id.notes)).setText("gutters");
        dialog.findViewById(R.id.save_time).performClick();

        // Hours 2 and minutes 30 are sent joined by a dot as 2.30. With both overtime fields left
        // empty, only the dot is sent.
        assertEquals("2.30", last("upload_time").get("worktime"));
        assertEquals(".", last("upload_time").get("overtime"));
        assertEquals("7", last("upload_time").get("user_id"));
        assertEquals("3", last("upload_time").get("project_id"));
        assertEquals("gutters", last("upload_time").get("notes"));
        // A success answer for upload_time brings this toast.
        assertEquals("Time recorded successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSaveBringsTheTimeFormBack() {
        AlertDialog dialog = openTimeDialog();
        // holdRequests comes after the dialog is open, so only the save request is held.
        TestScheduler io = holdRequests();
        ((EditText) dialog.findViewById(R.id.taskhr_edit)).setText("2");
        dialog.findViewById(R.id.save_time).performClick();
        // While the save is in flight the form container is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.container_id).getVisibility());
        // upload_time has no answer, so the released request gets a 404. The form comes back, the
        // saving view hides and the failure toast shows.
        io.triggerActions();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.container_id).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.saving_time).getVisibility());
        assertEquals("Updation Failed, Try again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeDialogRefusesEmptyDurationAndMinutesOutside0To59() {
        AlertDialog dialog = openTimeDialog();
        // The overtime minutes field keeps 59 but refuses 60 and a non-number, so each refused
        // setText leaves the field empty.
        EditText minutes = dialog.findViewById(R.id.overmin_edit);
        minutes.setText("59");
        assertEquals("59", text(minutes));
        minutes.setText("60");
        assertEquals("", text(minutes));
        minutes.setText("x");
        assertEquals("", text(minutes));

        // With no duration typed, save is expected to toast and send nothing, which the request
        // count of 0 shows.
        requests.clear();
        dialog.findViewById(R.id.save_time).performClick();
        assertEquals("Please enter task duration", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests.size());
    }

    @Test
    public void timeBadgeOpensTheJobsTimeCard() {
        // One report row for the time card; its task_duration and notes are read back from the
        // card below.
        answers.put("job_time", "{\"success\":\"1\",\"message\":\"ok\",\"data\":[{\"report_date\":\"2026-12-01\","
                + "\"task_duration\":\"6.30\",\"over_time\":\"1.00\",\"double_time\":\"0.00\",\"notes\":\"Tear-off\"}]}");
        MainActivity main = jobsScreen();
        // The time badge, not the row itself, opens JobTimeScreen.
        row((RecyclerView) main.findViewById(R.id.jobs), 0).findViewById(R.id.total_time).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(JobTimeScreen.class.getName(), intent.getComponent().getClassName());

        JobTimeScreen screen = Robolectric.buildActivity(JobTimeScreen.class, intent).setup().get();
        // The time card is fetched for job 3, with 0 as the start date and the stored user id.
        assertEquals("3", last("job_time").get("job_id"));
        assertEquals("0", last("job_time").get("sDate"));
        assertEquals("7", last("job_time").get("user_id"));
        View card = row((RecyclerView) screen.findViewById(R.id.jobtime_list), 0);
        assertEquals("6.30", text((TextView) card.findViewById(R.id.report_task)));
        assertEquals("Tear-off", text((TextView) card.findViewById(R.id.report_notes)));
    }

    @Test
    public void detailIconOpensProjectTasksWithCountdownAndEditor() {
        // Two tasks: Flashing with time 00:02 and Vents with 01:00. The countdown starts from a
        // task's time.
        answers.put("tasks", "{\"success\":\"1\",\"data\":[{\"project_name\":\"Roof\",\"task_name\":\"Flashing\","
                + "\"notes\":\"north\",\"time\":\"00:02\"},{\"task_name\":\"Vents\",\"time\":\"01:00\"}]}");
        MainActivity main = jobsScreen();
        row((RecyclerView) main.findViewById(R.id.jobs), 0).findViewById(R.id.detail).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Roof", intent.getStringExtra("P_NAME"));

        ProjectDetailsActivity details = Robolectric.buildActivity(ProjectDetailsActivity.class, intent).setup().get();
        assertEquals("3", last("tasks").get("project_id"));
        assertEquals("7", last("tasks").get("user_id"));
        assertEquals("Roof", details.getSupportActionBar().getTitle());
        RecyclerView tasks = details.findViewById(R.id.tasks);
        View task = row(tasks, 0);
        TextView timer = task.findViewById(R.id.timer);
        View play = task.findViewById(R.id.play_job);
        // 00:02 is counted as two minutes: 120 s less 30 s shows 00:01:30.
        play.performClick();
        shadowOf(details.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("00:01:30", text(timer));
        // A second tap pauses the countdown, and 10 s later the timer is unchanged.
        play.performClick();
        shadowOf(details.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("00:01:30", text(timer));
        // A third tap resumes it. After 30 s more, 60 s remain and the timer shows 00:01:00.
        play.performClick();
        shadowOf(details.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("00:01:00", text(timer));
        // 61 s is more than the 60 s left, so the timer reads Task Done and the play button is
        // hidden.
        shadowOf(details.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Task Done", text(timer));
        assertEquals(View.GONE, play.getVisibility());

        // The row recycled for another task shows that task, and stops a countdown it ran.
        tasks.getAdapter().bindViewHolder(tasks.getChildViewHolder(task), 1);
        // Rebinding the row to Vents shows that task's raw time and makes play visible again.
        assertEquals("01:00", text(timer));
        assertEquals(View.VISIBLE, play.getVisibility());
        // The countdown started on Vents must stop when the row is rebound to Flashing: 5 s later
        // the row still shows Flashing's raw 00:02.
        play.performClick();
        tasks.getAdapter().bindViewHolder(tasks.getChildViewHolder(task), 0);
        shadowOf(details.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:02", text(timer));

        // Tapping the task row opens AddEditTaskActivity, and the editor is expected to be filled
        // with that task's name and notes.
        task.performClick();
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(AddEditTaskActivity.class.getName(), edit.getComponent().getClassName());
        AddEditTaskActivity editor = Robolectric.buildActivity(AddEditTaskActivity.class, edit).setup().get();
        assertEquals("Flashing", text((TextView) editor.findViewById(R.id.task_name)));
        assertEquals("north", text((TextView) editor.findViewById(R.id.notes)));
    }

    @Test
    public void projectWithoutTasksSaysSo() {
        // A success of 0 for tasks is expected to show No tasks in the loading label.
        answers.put("tasks", "{\"success\":\"0\"}");
        ProjectDetailsActivity details = Robolectric.setupActivity(ProjectDetailsActivity.class);
        assertEquals("No tasks", text((TextView) details.findViewById(R.id.loading)));
    }

    @Test
    public void addTaskSavesAndTheJobsListReloads() {
        answers.put("save_task", "{\"success\":\"1\",\"message\":\"ok\"}");
        MainActivity main = jobsScreen();
        // The add button starts the task form. The same intent is used later to deliver the form's
        // result.
        main.findViewById(R.id.taskAddButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddEditTaskActivity form = Robolectric.buildActivity(AddEditTaskActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.project_name)).setText("Roof");
        ((EditText) form.findViewById(R.id.task_name)).setText("Gutters");
        ((EditText) form.findViewById(R.id.time)).setText("01:30");
        form.findViewById(R.id.save).performClick();
        assertEquals("Gutters", last("save_task").get("task_name"));
        assertEquals("01:30", last("save_task").get("time"));
        assertEquals("7", last("save_task").get("user_id"));
        // A successful save is expected to set RESULT_OK on the form.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Delivering RESULT_OK back to the jobs screen reloads the list with sDate 0, the value
        // for no range.
        requests.clear();
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("0", last("login").get("sDate"));
    }

    @Test
    public void searchSendsTheKeyOnEachChangeAndOnSubmit() {
        // J6 is JobSearchScreen, opened from the jobs screen's filter item.
        answers.put("login", JOBS);
        // The search path returns the same jobs, so the first result row is Roof.
        answers.put("search", JOBS);
        MainActivity main = main(R.id.nav_jobs);
        shadowOf(main).clickMenuItem(R.id.action_filter);
        Intent intent = shadowOf(main).getNextStartedActivity();
        JobSearchScreen search = Robolectric.buildActivity(JobSearchScreen.class, intent).setup().get();
        idle();
        // When the screen opens it searches once with an empty key.
        assertEquals("", last("search").get("key"));
        SearchView view = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // A text change without submitting already sends a search with that key.
        view.setQuery("ro", false);
        assertEquals("ro", last("search").get("key"));
        // Submitting roof records two requests, one for the text change and one for the submit,
        // both with the stored login_id.
        requests.clear();
        view.setQuery("roof", true);
        assertEquals(2, requests.size());
        assertEquals("roof", last("search").get("key"));
        assertEquals("ann@crew.test", last("search").get("login_id"));
        assertEquals("Roof", text((TextView) row((RecyclerView) search.findViewById(R.id.jobs), 0)
                .findViewById(R.id.projectName)));

        // A newer key drops the search still running, so no older answer can replace its list.
        TestScheduler io = holdRequests();
        // Both changes are queued while requests are held, yet releasing them records one request,
        // and it carries the last key.
        view.setQuery("r", false);
        view.setQuery("ro", false);
        requests.clear();
        io.triggerActions();
        assertEquals(1, requests.size());
        assertEquals("ro", last("search").get("key"));
    }

    @Test
    public void timeTabListsJobsWithTimeInThePickedRange() {
        // The time tab loads only when go is tapped. Without dates it toasts and sends nothing.
        answers.put("jobs_date_wise", JOBS);
        MainActivity main = main(R.id.nav_filter);
        TextView go = main.findViewById(R.id.go_textView);
        go.performClick();
        assertEquals("Enter Date", ShadowToast.getTextOfLatestToast());
        assertNull(last("jobs_date_wise"));

        // Month 0 is January, so the range sent is 2026-01-01 to 2026-01-31 with the stored user
        // id.
        pickDate(main.findViewById(R.id.startDateLayout), 2026, 0, 1);
        pickDate(main.findViewById(R.id.endDateLayout), 2026, 0, 31);
        go.performClick();
        assertEquals("2026-01-01", last("jobs_date_wise").get("sDate"));
        assertEquals("2026-01-31", last("jobs_date_wise").get("eDate"));
        assertEquals("7", last("jobs_date_wise").get("user_id"));
        RecyclerView jobs = main.findViewById(R.id.jobs);
        assertEquals("Deck", text((TextView) row(jobs, 1).findViewById(R.id.projectName)));

        // Scrolling up shows the add button when the list comes to rest; the next scroll hides it.
        jobs.smoothScrollBy(0, -100);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After scrolling down and letting the list come to rest, the add button is gone.
        jobs.smoothScrollBy(0, 100);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.findViewById(R.id.taskAddButton).getVisibility());
    }

    @Test
    public void closingTheTimeTabWhileItLoadsTouchesNothing() {
        // jobs_date_wise has no answer, so the held request gets a 404 once it is released.
        MainActivity main = main(R.id.nav_filter);
        pickDate(main.findViewById(R.id.startDateLayout), 2026, 0, 1);
        pickDate(main.findViewById(R.id.endDateLayout), 2026, 0, 31);
        // holdRequests comes after both dates are picked, so only the request started by go is
        // held.
        TestScheduler io = holdRequests();
        main.findViewById(R.id.go_textView).performClick();
        closeThenFail(controller, io, main.findViewById(R.id.loading));
    }

    @Test
    public void unsuccessfulAnswerSaysNoJobsAndFailedRequestToasts() {
        // A success of 0 for login shows the no-jobs text and hides the list.
        answers.put("login", "{\"success\":\"0\",\"message\":\"none\"}");
        MainActivity main = main(R.id.nav_jobs);
        assertEquals("No jobs found for you.", text((TextView) main.findViewById(R.id.loading)));
        assertEquals(View.GONE, main.findViewById(R.id.jobs).getVisibility());

        // With the answer removed, the next login request gets a 404.
        answers.remove("login");
        ShadowToast.reset();
        ((TextView) main.findViewById(R.id.go_textView)).setText("Reset");
        main.findViewById(R.id.go_textView).performClick();
        assertEquals("Connection failed...", ShadowToast.getTextOfLatestToast());
    }
}
