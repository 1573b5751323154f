/*
 * Tests the reports tab of MainActivity. It covers the job list fetched through report_list for a
 * date range, the reports of one job with their image lists, and uploading a report through
 * UploadReport with the reload that follows. It also opens a report image in ImageViewer. Replies
 * are primed per endpoint in answers, and REPORTS gets its image links pointed at the test's
 * server so that images really load.
 */
package com.tallelin.mydreamapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelin.mydreamapp.ui.activities.ImageViewer;
import com.tallelin.mydreamapp.ui.activities.MainActivity;
import com.tallelin.mydreamapp.ui.activities.UploadReport;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportsTest extends AppTest {

    /**
     * There are two Roof reports: the first has two images, the second has an empty report_images,
     * so both ways of binding a row are covered.
     */
    static final String REPORTS = "{\"success\":\"1\",\"data\":["
            + "{\"project_name\":\"Roof\",\"date\":\"2026-12-03\",\"about_report\":\"Dried in\",\"report_images\":\"IMG,IMG\"},"
            + "{\"project_name\":\"Roof\",\"date\":\"2026-12-04\",\"about_report\":\"Rain\",\"report_images\":\"\"}]}";

    MainActivity reportsTab() {
        answers.put("report_list", JobsTest.JOBS);
        // Each IMG becomes a URL on the test's server, so "IMG,IMG" turns into two comma-separated
        // links. reportImageOpensFullScreen needs a real URL to get a drawable.
        answers.put("reports", REPORTS.replace("IMG", server.url("/images/r.png").toString()));
        return main(R.id.nav_reports);
    }

    @Test
    public void reportsTabListsJobsForTheRange() {
        MainActivity main = reportsTab();
        // Before a date is picked, sDate is "0". The password shows that report_list sends the
        // stored credentials again.
        assertEquals("0", last("report_list").get("sDate"));
        assertEquals("secret", last("report_list").get("password"));
        // "Gym" is the third job of JobsTest.JOBS, bound to row 2.
        assertEquals("Gym", text((TextView) row((RecyclerView) main.findViewById(R.id.jobs), 2)
                .findViewById(R.id.projectName)));

        // Month 2 comes out as March in the sent sDate ("2026-03-07"), so months count from zero
        // here.
        pickDate(main.findViewById(R.id.r_startDateLayout), 2026, 2, 7);
        pickDate(main.findViewById(R.id.r_endDateLayout), 2026, 2, 9);
        main.findViewById(R.id.r_go_textView).performClick();
        assertEquals("2026-03-07", last("report_list").get("sDate"));
        // Once a range is sent, the go button turns into Reset.
        assertEquals("Reset", text((TextView) main.findViewById(R.id.r_go_textView)));
        controller.pause().resume();
        // After pause and resume, the latest report_list still carries the picked start date, so
        // resuming does not fall back to the open range.
        assertEquals("2026-03-07", last("report_list").get("sDate"));
    }

    RecyclerView jobReports(MainActivity main) {
        // Tapping the first job, Roof, loads its reports, and idle() lets the reply arrive before
        // the list is returned.
        row((RecyclerView) main.findViewById(R.id.jobs), 0).performClick();
        idle();
        return main.findViewById(R.id.report_view);
    }

    @Test
    public void jobReportsShowImagesOrNoReceipt() {
        RecyclerView reports = jobReports(reportsTab());
        // Job id "3" belongs to Roof, and the user id comes from the preferences that sign-in
        // filled.
        assertEquals("3", last("reports").get("job_id"));
        assertEquals("7", last("reports").get("user_id"));
        View first = row(reports, 0);
        assertEquals("Dried in", text((TextView) first.findViewById(R.id.about_report)));
        // "IMG,IMG" splits into two links, so the first row's inner list holds two images.
        assertEquals(2, ((RecyclerView) first.findViewById(R.id.expenses_list)).getAdapter().getItemCount());
        assertEquals(View.GONE, first.findViewById(R.id.no_receipt).getVisibility());
        View second = row(reports, 1);
        // An empty report_images string shows no_receipt and hides the image list.
        assertEquals(View.VISIBLE, second.findViewById(R.id.no_receipt).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.expenses_list).getVisibility());

        // That row recycled for a report with images shows them again.
        reports.getAdapter().bindViewHolder(reports.getChildViewHolder(second), 0);
        // Every bind must set both visibilities; otherwise a recycled row would keep the GONE list
        // of its earlier report.
        assertEquals(View.GONE, second.findViewById(R.id.no_receipt).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.expenses_list).getVisibility());
    }

    @Test
    public void uploadedReportReturnsOkAndTheJobsReportsReload() {
        answers.put("upload_report", "{\"success\":\"1\",\"message\":\"ok\"}");
        MainActivity main = reportsTab();
        // put returns the previous value, so REPORTS is kept here and restored at 166, while the
        // first load gets a failing reply.
        String reports = answers.put("reports", "{\"success\":\"0\"}");
        RecyclerView list = jobReports(main);
        // A failed reports reply hides the whole list.
        assertEquals(View.GONE, list.getVisibility());
        answers.put("reports", reports);
        main.findViewById(R.id.add_report).performClick();
        // This intent is kept so it can be fed back as the request of the canceled result at 179.
        Intent intent = shadowOf(main).getNextStartedActivity();
        UploadReport form = Robolectric.buildActivity(UploadReport.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.project_name)).setText("Roof");
        ((EditText) form.findViewById(R.id.about_report)).setText("Gutters hung");
        form.findViewById(R.id.send).performClick();
        assertEquals("Gutters hung", last("upload_report").get("about_report"));
        assertEquals("7", last("upload_report").get("user_id"));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // After a successful upload the form sets RESULT_OK and closes itself.
        assertTrue(form.isFinishing());

        // The list is cleared so that the count at 180 sees only what the canceled result causes.
        requests.clear();
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, requests.size());
        main.findViewById(R.id.add_report).performClick();
        // An OK result makes MainActivity fetch job 3's reports again. Because REPORTS was
        // restored, the list is visible once more.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("3", last("reports").get("job_id"));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void reportImageOpensFullScreen() throws Exception {
        MainActivity main = reportsTab();
        RecyclerView images = row(jobReports(main), 0).findViewById(R.id.expenses_list);
        // Row 1 is the second image; both links point to the same file.
        row(images, 1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(server.url("/images/r.png").toString(), intent.getStringExtra("img"));

        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
        // The ImageView is the first child of the content frame.
        ImageView image = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // The image loads asynchronously, so the loop polls up to 100 times with 20 ms sleeps,
        // about 2 s in all. It runs idle() on each pass and stops as soon as a drawable appears.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(image.getDrawable());
    }
}
