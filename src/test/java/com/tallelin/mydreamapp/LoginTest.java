/*
 * Runs the sign-in screen and the empty-field checks of four forms under Robolectric. Server
 * replies are primed per endpoint in answers, and the form fields each request sent are read back
 * through last. A successful sign-in is followed into MainActivity, where the stored user id and
 * the jobs list are checked. A failed sign-in must show the server's message as a toast, start
 * nothing and store no id. The last test fills only the first field of each form and expects a
 * toast and no request at all.
 */
package com.tallelin.mydreamapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelin.mydreamapp.helper_classes.UserPreferences;
import com.tallelin.mydreamapp.ui.activities.AddEditExpenses;
import com.tallelin.mydreamapp.ui.activities.AddEditTaskActivity;
import com.tallelin.mydreamapp.ui.activities.LoginActivity;
import com.tallelin.mydreamapp.ui.activities.MainActivity;
import com.tallelin.mydreamapp.ui.activities.UploadReport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void signInStoresCredentialsAndShowsJobs() {
        // The jobs JSON is the login reply, so one primed answer both signs the user in and fills
        // the jobs list that MainActivity shows afterwards.
        answers.put("login", JobsTest.JOBS);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText("ann@crew.test");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login).performClick();
        // The click's request and its reply are only complete after idle(), so the request fields
        // are read after it.
        idle();

        // Before any date range is picked, sDate goes out as "0".
        assertEquals("0", last("login").get("sDate"));
        assertEquals("secret", last("login").get("password"));
        // This intent is passed to buildActivity at 42, so MainActivity starts with exactly the
        // extras that the login screen put in it.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        // This is read only after MainActivity is up and idle, so the latest login request,
        // whichever screen sent it, must still carry the typed email.
        assertEquals("ann@crew.test", last("login").get("email"));
        // The id that sign-in stores is what later requests send as user_id; ReportsTest expects
        // the same "7".
        assertEquals("7", UserPreferences.getUserPreferences().getString(main, "user_id"));
        TextView name = row((RecyclerView) main.findViewById(R.id.jobs), 0).findViewById(R.id.projectName);
        // "Roof" is the first project of JobsTest.JOBS, bound to row 0.
        assertEquals("Roof", text(name));
    }

    @Test
    public void wrongPasswordToastsTheMessageAndStays() {
        // A reply with success "0" counts as a failure, and its message is the text the toast must
        // show.
        answers.put("login", "{\"success\":\"0\",\"message\":\"Wrong email or password\"}");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText("ann@crew.test");
        ((EditText) login.findViewById(R.id.password)).setText("nope");
        login.findViewById(R.id.login).performClick();
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A null here proves that the failed sign-in left no user id behind.
        assertNull(UserPreferences.getUserPreferences().getString(login, "user_id"));
    }

    /** Fills the form's first field only, taps its button, and returns the toast. */
    String sendWithFirstFieldOnly(Class<? extends Activity> form, int field, int button) {
        // Each call builds a new activity, so the forms share no view state, and only the given
        // field gets text while every other field stays empty.
        Activity activity = Robolectric.setupActivity(form);
        ((EditText) activity.findViewById(field)).setText("Roof");
        activity.findViewById(button).performClick();
        // This is the latest toast of the whole run, not only of this activity's toasts.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void formsWithAnEmptyFieldToastAndSendNothing() {
        // The user is signed in first, so the forms that need a user get as far as their own field
        // check.
        signIn();
        // Only the email is filled here, so the password field is the empty one.
        assertEquals("Enter email and password", sendWithFirstFieldOnly(LoginActivity.class, R.id.email, R.id.login));
        assertEquals("Enter project and task name",
                sendWithFirstFieldOnly(AddEditTaskActivity.class, R.id.project_name, R.id.save));
        assertEquals("Fill in every field", sendWithFirstFieldOnly(AddEditExpenses.class, R.id.project_name, R.id.save));
        assertEquals("Fill in every field", sendWithFirstFieldOnly(UploadReport.class, R.id.project_name, R.id.send));
        // An empty recorded list shows that every empty field was caught before any request went
        // out.
        assertTrue(requests.isEmpty());
    }
}
