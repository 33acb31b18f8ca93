/*
 * Tests the notice list reached from the home tile and the notice detail screen. rows waits until
 * the adapter holds the expected count, then builds and binds a fresh holder for each position, so
 * rows that are off screen are read as well. tap clicks a laid-out row and returns the intent it
 * started, and the tests start DisplayNoticeActivity with that intent.
 */
package com.solnemex.employeeapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the employee's notices, from the home tile "Notice". */
public class NoticeJobTest extends JobTest {
    /** The n rows of a notice list, once loaded, as the adapter binds them: "subject / recipient". */
    @SuppressWarnings("unchecked")
    public static List<String> rows(Activity a, int n) {
        RecyclerView list = a.findViewById(R.id.NoticeRecyclerView);
        // The first holder is awaited too, because the count alone can match before the list has
        // been laid out.
        waitFor(n + " notices", () -> list.getAdapter().getItemCount() == n && list.findViewHolderForAdapterPosition(0) != null);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // View type 0 is used for every position, and a detached holder is bound so the result
            // does not depend on which rows are on screen.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            out.add(((TextView) row.itemView.findViewById(R.id.tvNoticeText)).getText() + " / " + ((TextView) row.itemView.findViewById(R.id.tvNoticeTo)).getText());
        }
        return out;
    }

    /** Taps row i of a notice list and returns the intent it starts. */
    public static Intent tap(Activity a, int i) {
        ((RecyclerView) a.findViewById(R.id.NoticeRecyclerView)).findViewHolderForAdapterPosition(i).itemView.performClick();
        // findViewHolderForAdapterPosition only finds laid-out holders, so row i must be on
        // screen.
        return next(a);
    }

    @Test public void listSearchAndOpenTheFoundNotice() {
        // Logs in as employee E002, whose list includes a notice addressed to them by name.
        session("E002", "Farah Field", "farah@example.com", "3", "0");
        ViewNoticeActivity a = openTile(Robolectric.buildActivity(DrawerActivity.class).setup().get(), 1, ViewNoticeActivity.class);
        assertEquals(List.of("Sales review / Farah Field", "Office closed on Friday / All Members"), rows(a, 2));

        MenuItem search = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The query is not submitted; typing it filters the list, and uppercase "OFFICE" still
        // matches.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("OFFICE", false);
        assertEquals(List.of("Office closed on Friday / All Members"), rows(a, 1));
        Intent show = tap(a, 0);
        // The notice id travels as the string extra "Id".
        assertEquals("1", show.getStringExtra("Id"));

        DisplayNoticeActivity d = Robolectric.buildActivity(DisplayNoticeActivity.class, show).setup().get();
        waitFor("the notice", () -> text(d, R.id.tvNoticeTitle).equals("Office closed on Friday"));
        assertEquals("The office is closed this Friday for maintenance.", text(d, R.id.tvNoticeDescription));
        // The date is shown as dd-MM-yyyy, here yesterday's.
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(d, R.id.tvNoticeDate));
        assertFalse(shown(d.findViewById(R.id.relative_count)));
    }

    @Test public void anErrorPageAsTheReplyHidesTheProgressAndShowsAMessage() {
        employee();
        // An HTML body with status 200 cannot be parsed as JSON; the progress dialog must still
        // close and a message appear.
        serverAnswers(200, "<html>Server error</html>");
        Robolectric.buildActivity(ViewNoticeActivity.class).setup();
        waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void aNoticeDatedInAnotherFormIsListedAndOpensWithThatDate() {
        employee();
        // UpdateDate uses slashes in day/month/year order; both the list and the detail screen
        // show it exactly as received.
        serverAnswers(200, "{\"error\":false,\"tasks\":[{\"NoticeID\":\"7\",\"Subject\":\"Fire drill\",\"Description\":\"At noon.\","
                + "\"notice_type\":\"All Members\",\"UpdateDate\":\"16/12/2026\",\"notice_photo\":\"\",\"count\":\"0\"}]}");
        ViewNoticeActivity a = Robolectric.buildActivity(ViewNoticeActivity.class).setup().get();
        assertEquals(List.of("Fire drill / All Members"), rows(a, 1));
        RecyclerView list = a.findViewById(R.id.NoticeRecyclerView);
        assertEquals("16/12/2026", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvNoticeTime)).getText().toString());

        DisplayNoticeActivity d = Robolectric.buildActivity(DisplayNoticeActivity.class, tap(a, 0)).setup().get();
        waitFor("the notice", () -> text(d, R.id.tvNoticeTitle).equals("Fire drill"));
        assertEquals("16/12/2026", text(d, R.id.tvNoticeDate));
    }
}
