/*
 * Report form. It requires a project name and report text, then posts them with the stored user id
 * through FormActivity.send. When success is "1", send sets RESULT_OK and closes the form. No
 * images are sent from here.
 */
package com.tallelin.mydreamapp.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tallelin.mydreamapp.R;

/**
 * Uploads a report on a project; returns RESULT_OK so the reports list reloads.
 */
public class UploadReport extends FormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_report);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // text() trims both fields first, so text of only spaces is refused.
                if (text(R.id.project_name).isEmpty() || text(R.id.about_report).isEmpty()) {
                    Toast.makeText(UploadReport.this, "Fill in every field", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A failed answer leaves the form open with its text so it can be sent again.
                send(apiService.uploadReport(userId(), text(R.id.project_name), text(R.id.about_report)),
                        "Report uploaded");
            }
        });
    }
}
