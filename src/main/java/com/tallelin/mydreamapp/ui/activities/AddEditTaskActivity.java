/*
 * Task form. It prefills project, task name and notes from the intent's extras; a missing extra
 * gives null, which setText shows as empty. On save it requires a project and a task name, then
 * posts through FormActivity.send.
 */
package com.tallelin.mydreamapp.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tallelin.mydreamapp.R;

/**
 * Adds a task, or edits the one whose project_name, task_name and notes come as extras.
 */
public class AddEditTaskActivity extends FormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_task);
        ((EditText) findViewById(R.id.project_name)).setText(getIntent().getStringExtra("project_name"));
        ((EditText) findViewById(R.id.task_name)).setText(getIntent().getStringExtra("task_name"));
        ((EditText) findViewById(R.id.notes)).setText(getIntent().getStringExtra("notes"));
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notes and time may stay empty and are then sent as empty strings.
                if (text(R.id.project_name).isEmpty() || text(R.id.task_name).isEmpty()) {
                    Toast.makeText(AddEditTaskActivity.this, "Enter project and task name", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This one save_task call serves both adding and editing, so nothing tells the
                // server which case this is.
                send(apiService.saveTask(userId(), text(R.id.project_name), text(R.id.task_name),
                        text(R.id.notes), text(R.id.time)), "Task saved");
            }
        });
    }
}
