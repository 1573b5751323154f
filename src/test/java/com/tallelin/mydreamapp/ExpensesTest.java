/*
 * Covers the expenses tab and its add form. Listing uses a date range, a job's expenses appear as
 * one card per date with a total and a receipt link, and the form has a success path and a refusal
 * path. expensesTab() answers expenses_list with the shared jobs JSON and opens the tab.
 * jobExpenses() builds an expenses answer from amount strings and taps the first job. total()
 * draws a card's first expense row before it reads that card's total.
 */
package com.tallelin.mydreamapp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelin.mydreamapp.ui.activities.AddEditExpenses;
import com.tallelin.mydreamapp.ui.activities.ImageViewer;
import com.tallelin.mydreamapp.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExpensesTest extends AppTest {

    MainActivity expensesTab() {
        // Reusing JobsTest.JOBS fills the list with Roof, Deck and Gym in that order, and the
        // first job's project_id is 3.
        answers.put("expenses_list", JobsTest.JOBS);
        return main(R.id.nav_expenses);
    }

    @Test
    public void expensesTabListsJobsForTheRange() {
        MainActivity main = expensesTab();
        // With no dates picked the start date is sent as 0. The email is the login_id that
        // signIn() stored.
        assertEquals("0", last("expenses_list").get("sDate"));
        assertEquals("ann@crew.test", last("expenses_list").get("email"));
        assertEquals("Deck", text((TextView) row((RecyclerView) main.findViewById(R.id.jobs), 1)
                .findViewById(R.id.projectName)));

        // Months count from 0, so month 1 picks February and the request carries 2026-02-03.
        pickDate(main.findViewById(R.id.e_startDateLayout), 2026, 1, 3);
        pickDate(main.findViewById(R.id.e_endDateLayout), 2026, 1, 4);
        main.findViewById(R.id.e_go_textView).performClick();
        assertEquals("2026-02-03", last("expenses_list").get("sDate"));
        assertEquals("2026-02-04", last("expenses_list").get("eDate"));
        // After a pause and resume, the last request still carries the picked start date, whether
        // or not the resume sent a new one.
        controller.pause().resume();
        assertEquals("2026-02-03", last("expenses_list").get("sDate"));
        // A second tap on go resets the range: the next request sends 0 and the start label goes
        // back to its placeholder.
        main.findViewById(R.id.e_go_textView).performClick();
        assertEquals("0", last("expenses_list").get("eDate"));
        assertEquals("start date", text((TextView) main.findViewById(R.id.e_startDate)));
    }

    /** Opens the expenses of the first job; each card's amounts are given per date. */
    View[] jobExpenses(MainActivity main, String... amounts) {
        // Builds a success answer with one date entry per element of amounts. Entry i is dated
        // 2026-12-0 followed by i+1, so the first card reads 2026-12-01.
        StringBuilder json = new StringBuilder("{\"success\":\"1\",\"data\":[");
        for (int i = 0; i < amounts.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"project_name\":\"Roof\",\"date\":\"2026-12-0").append(i + 1)
                    .append("\",\"expenses\":[");
            // Each element is split on spaces, giving one expense per amount. Only the first
            // expense of a date gets a receipt URL; the others get an empty string.
            String[] each = amounts[i].split(" ");
            for (int j = 0; j < each.length; j++) {
                json.append(j > 0 ? "," : "").append("{\"expense_name\":\"Nails\",\"amount\":\"").append(each[j])
                        .append("\",\"receipt\":\"").append(j == 0 ? "http://img/r.png" : "").append("\"}");
            }
            json.append("]}");
        }
        answers.put("expenses", json.append("]}").toString());
        // Tapping job row 0 (project_id 3) fetches the expenses, and idle() lets the answer reach
        // the list.
        row((RecyclerView) main.findViewById(R.id.jobs), 0).performClick();
        idle();
        View[] cards = new View[amounts.length];
        for (int i = 0; i < amounts.length; i++) {
            // Each card is laid out through row() so that its child views exist and can be read.
            cards[i] = row((RecyclerView) main.findViewById(R.id.exp_list), i);
        }
        return cards;
    }

    /**
     * total() asks the adapter for expense row 0 before reading total_amt. The tests read the
     * total only after that call.
     */
    static String total(View card) {
        ListView list = card.findViewById(R.id.expenses_list);
        list.getAdapter().getView(0, null, list);
        return text((TextView) card.findViewById(R.id.total_amt));
    }

    @Test
    public void closingTheExpensesWhileTheyLoadTouchesNothing() {
        MainActivity main = expensesTab();
        // holdRequests comes after the tab has loaded, so only the expenses fetch started by the
        // tap is held.
        TestScheduler io = holdRequests();
        row((RecyclerView) main.findViewById(R.id.jobs), 0).performClick();
        idle();
        closeThenFail(controller, io, main.findViewById(R.id.loading));
        // main() builds a fresh MainActivity while the scheduler is still held, so that tab's
        // expenses_list load is held and then failed in turn.
        main = main(R.id.nav_expenses);
        closeThenFail(controller, io, main.findViewById(R.id.loading));
    }

    @Test
    public void jobExpensesShowPerDateWithTotalAndReceipt() {
        MainActivity main = expensesTab();
        // One amount of 12.3456 shows as $12.34. The total is cut to two decimals; rounding would
        // give 12.35.
        View card = jobExpenses(main, "12.3456")[0];
        // Job 3 is the first job in JobsTest.JOBS.
        assertEquals("3", last("expenses").get("job_id"));
        assertEquals("7", last("expenses").get("user_id"));
        assertEquals("2026-12-01", text((TextView) card.findViewById(R.id.date)));
        assertEquals("$12.34", total(card));

        ListView list = card.findViewById(R.id.expenses_list);
        // The first expense carries the receipt URL, so its image opens ImageViewer with that URL
        // in the img extra.
        list.getAdapter().getView(0, null, list).findViewById(R.id.exp_image).performClick();
        Intent image = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), image.getComponent().getClassName());
        assertEquals("http://img/r.png", image.getStringExtra("img"));
    }

    @Test
    public void expenseTotalKeepsTheAmountsForm() {
        // Worked totals: 5 and 2 show $7.0, a lone 7 shows $7, and 0.7 and 0.1 show $0.8 rather
        // than the raw double sum 0.7999999999999999.
        View[] cards = jobExpenses(expensesTab(), "5 2", "7", "0.7 0.1");
        assertEquals("$7.0", total(cards[0]));
        assertEquals("$7", total(cards[1]));
        assertEquals("$0.8", total(cards[2]));
    }

    @Test
    public void jobWithoutExpensesOffersToAddOne() {
        // A success of 0 for expenses is expected to hide the expense list and show an add link in
        // its place.
        answers.put("expenses", "{\"success\":\"0\"}");
        MainActivity main = expensesTab();
        row((RecyclerView) main.findViewById(R.id.jobs), 0).performClick();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.exp_list).getVisibility());
        // The add link is searched for under main_container, the view that holds the tab's
        // content.
        View add = main.findViewById(R.id.main_container).findViewById(R.id.addExpensesTv);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals(AddEditExpenses.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addExpenseSendsTodaysDateAndCloses() {
        answers.put("add_expense", "{\"success\":\"1\",\"message\":\"ok\"}");
        MainActivity main = expensesTab();
        // The tab's add button starts the form, and the form is built below from that started
        // intent.
        main.findViewById(R.id.addExpenses).performClick();
        AddEditExpenses form = Robolectric.buildActivity(AddEditExpenses.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.project_name)).setText("Roof");
        ((EditText) form.findViewById(R.id.expense_name)).setText("Tarp");
        ((EditText) form.findViewById(R.id.amount)).setText("30");
        form.findViewById(R.id.save).performClick();
        // The form sends today's date as yyyy-MM-dd; the test formats the current date the same
        // way. The amount and the stored user_id are sent too.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), last("add_expense").get("date"));
        assertEquals("30", last("add_expense").get("amount"));
        assertEquals("7", last("add_expense").get("user_id"));
        // A success answer is expected to finish the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void refusedExpenseShowsTheServersMessageAndStays() {
        answers.put("add_expense", "{\"success\":\"0\",\"message\":\"No such project of yours\"}");
        signIn();
        // Opened without an intent, the form still posts add_expense with what was typed.
        AddEditExpenses form = Robolectric.setupActivity(AddEditExpenses.class);
        ((EditText) form.findViewById(R.id.project_name)).setText("Barn");
        ((EditText) form.findViewById(R.id.expense_name)).setText("Tarp");
        ((EditText) form.findViewById(R.id.amount)).setText("30");
        form.findViewById(R.id.save).performClick();
        // With success 0 the server's message is toasted and the form stays open.
        assertEquals("No such project of yours", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }
}
