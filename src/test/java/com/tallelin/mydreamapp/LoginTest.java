package com.tallelin.mydreamapp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelin.mydreamapp.ui.activities.LoginActivity;
import com.tallelin.mydreamapp.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    static final String JOBS = "{\"success\":\"1\",\"message\":\"ok\",\"user_id\":\"7\",\"data\":["
            + "{\"project_id\":\"3\",\"project_name\":\"Roof\",\"total_time\":\"2.30\"}]}";

    @Test
    public void signInStoresCredentialsAndShowsJobs() {
        answers.put("login", JOBS);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText("ann@crew.test");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login).performClick();
        idle();

        assertEquals("0", last("login").get("sDate"));
        assertEquals("secret", last("login").get("password"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        assertEquals("ann@crew.test", last("login").get("email"));
        RecyclerView jobs = main.findViewById(R.id.jobs);
        jobs.measure(0, 0);
        jobs.layout(0, 0, 1000, 1000);
        TextView name = jobs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.projectName);
        assertEquals("Roof", name.getText().toString());
    }

    @Test
    public void emptyFieldToastsAndSendsNothing() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText("ann@crew.test");
        login.findViewById(R.id.login).performClick();
        assertEquals("Enter email and password", ShadowToast.getTextOfLatestToast());
        assertTrue(requests.isEmpty());
    }
}
