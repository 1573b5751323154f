/*
 * Expense form. It first fills the date field with today's date. On save it checks that project,
 * expense name, amount and date are all non-empty after trimming, then posts them through
 * FormActivity.send. The amount and date go as typed strings; any further check is left to the
 * server.
 */
package com.tallelin.mydreamapp.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tallelin.mydreamapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adds an expense to a project, dated today unless another date is typed.
 */
public class AddEditExpenses extends FormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById here and before text() is called.
        setContentView(R.layout.activity_add_edit_expenses);
        // Latin digits whatever the device's locale, as the server reads this text.
        ((EditText) findViewById(R.id.date)).setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // text() trims, so a field holding only spaces counts as empty.
                if (text(R.id.project_name).isEmpty() || text(R.id.expense_name).isEmpty()
                        || text(R.id.amount).isEmpty() || text(R.id.date).isEmpty()) {
                    Toast.makeText(AddEditExpenses.this, "Fill in every field", Toast.LENGTH_SHORT).show();
                    return;
                }
                // send runs the call off the main thread. A failed answer leaves the form open
                // with its values so the user can change them.
                send(apiService.addExpense(userId(), text(R.id.project_name), text(R.id.expense_name),
                        text(R.id.amount), text(R.id.date)), "Expense added");
            }
        });
    }
}
