/*
 * Hosts the app's parts in one container. The bottom navigation swaps in a new fragment for
 * filter, expenses, reports or crew, and any other item shows the jobs list. Each switch replaces
 * the container's fragment, so the earlier one is removed, and returning to a part builds a new
 * fragment that loads again. The toolbar's notification item opens NoticationActivity, and other
 * menu items pass on to the fragments.
 */
package com.tallelin.mydreamapp.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.tallelin.mydreamapp.R;
import com.tallelin.mydreamapp.ui.fragment.ExpensesInfoFragment;
import com.tallelin.mydreamapp.ui.fragment.JobFilterFragment;
import com.tallelin.mydreamapp.ui.fragment.JobsInfoFragment;
import com.tallelin.mydreamapp.ui.fragment.PnpCrewFragment;
import com.tallelin.mydreamapp.ui.fragment.ReportInfoFragment;

/**
 * The main screen: the bottom navigation shows each part in fragmentContainer, jobs first.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each tap builds a new fragment, so state such as a scroll position is not kept
                // when switching parts.
                switch (item.getItemId()) {
                    case R.id.nav_filter:
                        showFragment(new JobFilterFragment());
                        break;
                    case R.id.nav_expenses:
                        showFragment(new ExpensesInfoFragment());
                        break;
                    case R.id.nav_reports:
                        showFragment(new ReportInfoFragment());
                        break;
                    case R.id.nav_crew:
                        showFragment(new PnpCrewFragment());
                        break;
                    // Any id not matched above, the jobs item included, shows the jobs list.
                    default:
                        showFragment(new JobsInfoFragment());
                }
                // Returning true marks the tapped item as selected.
                return true;
            }
        });
        // Only on first creation. After a configuration change the fragment manager restores the
        // fragment that was shown, and adding another here would replace it.
        if (savedInstanceState == null) {
            showFragment(new JobsInfoFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        // replace without addToBackStack, so Back leaves the activity instead of stepping through
        // earlier parts.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items, such as the jobs screen's filter, go on to the fragments.
        if (item.getItemId() == R.id.action_notification) {
            startActivity(new Intent(this, NoticationActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
