package com.tallelin.mydreamapp;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallelin.mydreamapp.helper_classes.UserPreferences;
import com.tallelin.mydreamapp.network_helpers.ApiClient;
import com.tallelin.mydreamapp.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against a MockWebServer that answers each path with the JSON put in answers (and any
 * .png with a placeholder image), and records each request's path and form fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final MockWebServer server = new MockWebServer();
    protected final Map<String, String> answers = new HashMap<>();
    protected final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /** The main screen that main() opened. */
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        final byte[] image = Files.readAllBytes(Paths.get("stubs/receipt.png"));
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath().substring(1);
                Map<String, String> fields = new HashMap<>();
                fields.put("path", path);
                for (String pair : request.getBody().readUtf8().split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) {
                        fields.put(kv[0], URLDecoder.decode(kv[1]));
                    }
                }
                requests.add(fields);
                if (path.endsWith(".png")) {
                    return new MockResponse().setBody(new Buffer().write(image));
                }
                String body = answers.get(path);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        ApiClient.BASE_URL = server.url("/").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** Stores what a sign-in stores. */
    protected void signIn() {
        UserPreferences prefs = UserPreferences.getUserPreferences();
        prefs.setString(RuntimeEnvironment.getApplication(), "login_id", "ann@crew.test");
        prefs.setString(RuntimeEnvironment.getApplication(), "login_pass", "secret");
        prefs.setString(RuntimeEnvironment.getApplication(), "user_id", "7");
    }

    /** The last request to path, or null. */
    protected Map<String, String> last(String path) {
        Map<String, String> found = null;
        for (Map<String, String> r : requests) {
            if (r.get("path").equals(path)) {
                found = r;
            }
        }
        return found;
    }

    /** Signs in and opens the main screen on the given tab. */
    protected MainActivity main(int tab) {
        signIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(tab);
        idle();
        return main;
    }

    /** From now on requests wait, still running, until the returned scheduler's triggerActions(). */
    protected static TestScheduler holdRequests() {
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        return io;
    }

    /**
     * Closes the screen while its held requests still run, then lets them fail (paths without an
     * answer get 404): the closed screen's loading label stays as it was, nothing toasts and no
     * callback throws.
     */
    protected static void closeThenFail(ActivityController<?> screen, TestScheduler io, View loading) {
        List<Throwable> thrown = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(thrown::add);
        screen.pause().stop().destroy();
        ShadowToast.reset();
        io.triggerActions();
        idle();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("[]", thrown.toString());
    }

    /** The row at position, laid out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a date field and picks the date (month from 0) in the picker it opens. */
    protected static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs what the main thread has due in the next frames. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static String text(TextView view) {
        return view.getText().toString();
    }
}
