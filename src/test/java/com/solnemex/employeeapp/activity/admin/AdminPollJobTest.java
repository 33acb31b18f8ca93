/*
 * Checks the admin's poll screens reached from dashboard tile 2. It covers the list's vote totals,
 * its expiry text and search by subject or question, creating a five-option poll that employees
 * then see, and the order of form validation. The helpers open the list, follow its FAB intent to
 * the add screen, set the option count through a spinner and save. Saving waits on a toast because
 * the save reply arrives asynchronously.
 */
package com.solnemex.employeeapp.activity.admin;

import static com.solnemex.employeeapp.activity.PollJobTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.activity.ViewPoll;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 22: the admin's poll list with vote totals and search; creating a poll. */
public class AdminPollJobTest extends JobTest {
    /**
     * Waits for the seeded Team outing card, so callers get a list that is already filled.
     */
    private AdminViewPollActivity openPollList() {
        admin();
        AdminViewPollActivity a = openTile(Robolectric.buildActivity(AdminDashboardActivity.class).setup().get(), 2, AdminViewPollActivity.class);
        waitFor("the polls", () -> card(a, "Team outing") != null);
        return a;
    }

    /**
     * Returns an option's text, or null when the option view is hidden, so unused option slots can
     * be asserted as null.
     */
    static String option(View card, int id) {
        View v = card.findViewById(id);
        return shown(v) ? ((TextView) v).getText().toString() : null;
    }

    private AdminAddPollActivity openAddPoll() {
        AdminViewPollActivity list = openPollList();
        // The poll list's add button has the id fabFacility, and its intent must name the add poll
        // screen.
        list.findViewById(R.id.fabFacility).performClick();
        Intent i = next(list);
        assertEquals(AdminAddPollActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(AdminAddPollActivity.class, i).setup().get();
    }

    private static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    /** Picks the number of options ("2" is item 0) and types them into the fields it adds. */
    private static void options(AdminAddPollActivity a, String... texts) {
        ((Spinner) a.findViewById(R.id.spinnerCustom)).setSelection(texts.length - 2);
        // For example, five texts select item 3 and wait until five option fields have been added
        // to the container.
        waitFor("option fields", () -> ((LinearLayout) a.findViewById(R.id.ll_radio_button_container)).getChildCount() == texts.length);
        LinearLayout fields = a.findViewById(R.id.ll_radio_button_container);
        for (int i = 0; i < texts.length; i++) ((EditText) fields.getChildAt(i)).setText(texts[i]);
    }

    private static void save(Activity a) {
        // Clearing toasts first means the wait below ends only on a toast from this click.
        ShadowToast.reset();
        a.findViewById(R.id.btn_save).performClick();
        waitFor("a reply", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test public void listShowsVoteTotalsAndSearchFiltersBySubjectOrQuestion() {
        AdminViewPollActivity a = openPollList();
        View team = card(a, "Team outing");
        // Each option shows its text followed by its vote total in parentheses.
        assertEquals("Beach (0 Votes)", option(team, R.id.radioButton1));
        assertEquals("Hills (1 Votes)", option(team, R.id.radioButton2));
        assertEquals("City tour (0 Votes)", option(team, R.id.radioButton3));
        // Team outing has three options, so the fourth slot is hidden.
        assertNull(option(team, R.id.radioButton4));
        // Options are shown disabled on the admin's list.
        assertFalse(team.findViewById(R.id.radioButton2).isEnabled());
        // Canteen menu's date line is labelled as expired.
        assertTrue(((TextView) card(a, "Canteen menu").findViewById(R.id.endDate)).getText().toString().startsWith("Expired On : "));

        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // An upper-case query still finds the subject Team outing, so matching ignores case.
        search.setQuery("OUTING", false);
        waitFor("subject filter", () -> card(a, "Canteen menu") == null);
        assertNotNull(card(a, "Team outing"));
        // The second query matches Canteen menu by its question text, not its subject.
        search.setQuery("salad", true);
        waitFor("question filter", () -> card(a, "Team outing") == null);
        assertNotNull(card(a, "Canteen menu"));
        // Collapsing the search view brings both cards back.
        item.collapseActionView();
        waitFor("full list", () -> card(a, "Team outing") != null && card(a, "Canteen menu") != null);
    }

    @Test public void adminCreatesAPollThatEmployeesThenSee() {
        AdminAddPollActivity a = openAddPoll();
        type(a, R.id.admin_add_poll_et_input_subject, "Parking");
        type(a, R.id.admin_add_poll_et_input_question, "Which level for visitors?");
        // Five options select item 3 of the count spinner; the fifth option later appears as
        // radioButton5 on the list.
        options(a, "Ground", "Level 1", "Level 2", "Level 3", "Roof");
        save(a);
        assertEquals("Poll created successfully", ShadowToast.getTextOfLatestToast());
        Intent i = next(a);
        assertEquals(AdminViewPollActivity.class.getName(), i.getComponent().getClassName());
        // Saving finishes the add screen and starts the list.
        assertTrue(a.isFinishing());
        AdminViewPollActivity list = Robolectric.buildActivity(AdminViewPollActivity.class, i).setup().get();
        waitFor("the new poll", () -> card(list, "Parking") != null);
        assertEquals("Roof (0 Votes)", option(card(list, "Parking"), R.id.radioButton5));

        employee();
        ViewPoll polls = Robolectric.buildActivity(ViewPoll.class).setup().get();
        waitFor("the new poll for the employee", () -> card(polls, "Parking") != null);
        // For the employee, the new poll shows its vote control.
        assertTrue(shown(card(polls, "Parking").findViewById(R.id.lv_vote)));
    }

    @Test public void missingSubjectQuestionOrOptionIsRefusedBeforeAnyRequest() {
        AdminAddPollActivity a = openAddPoll();
        // Options are set first, with one left empty, which shows that the subject and question
        // checks come before the option check.
        options(a, "Yes", "");
        save(a);
        assertEquals("Please enter Subject", ShadowToast.getTextOfLatestToast());
        type(a, R.id.admin_add_poll_et_input_subject, "Lunch");
        save(a);
        assertEquals("Please enter Question", ShadowToast.getTextOfLatestToast());
        type(a, R.id.admin_add_poll_et_input_question, "Pizza on Friday?");
        save(a);
        assertEquals("Please enter all options", ShadowToast.getTextOfLatestToast());
        // No intent was started after any of the three refusals.
        assertNull(next(a));
    }
}
