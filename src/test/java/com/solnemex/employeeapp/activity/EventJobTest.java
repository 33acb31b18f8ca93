/*
 * Tests the event calendar: days with events get a background in the Caldroid map, and selecting a
 * day either lists its events or shows a message. The helpers open the screen from its tile, move
 * the calendar forward one right-arrow click per month, and read the drawable a day is marked
 * with. tap calls the calendar's listener directly with the chosen date.
 */
package com.solnemex.employeeapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.roomorama.caldroid.CaldroidFragment;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import hirondelle.date4j.DateTime;
import java.sql.Date;
import java.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 14: the event calendar from the home tile "Event"; a tapped day lists its events. */
public class EventJobTest extends JobTest {
    public static EventActivity openEvents() {
        employee();
        // Tile index 6 matches EventActivity's place in DrawerJobTest.TILES.
        return openTile(Robolectric.buildActivity(DrawerActivity.class).setup().get(), 6, EventActivity.class);
    }

    public static CaldroidFragment calendar(EventActivity a) {
        return (CaldroidFragment) a.getSupportFragmentManager().findFragmentById(R.id.calendar1);
    }

    /** The drawable resource the calendar marks the day with, 0 for none. */
    public static int mark(EventActivity a, LocalDate day) {
        // The key is that day at midnight with zero fields, so the lookup finds entries stored for
        // the day itself.
        DateTime key = new DateTime(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), 0, 0, 0, 0);
        Drawable d = calendar(a).getBackgroundForDateTimeMap().get(key);
        // getCreatedFromResId gives the resource the drawable was loaded from, so the result can
        // be compared with R.drawable ids.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** Shows the month of the day (the calendar opens at today's month; the right arrow moves on). */
    public static void showMonthOf(EventActivity a, LocalDate day) {
        // Waits until both the fragment and its right arrow are available before clicking.
        waitFor("the calendar", () -> calendar(a) != null && calendar(a).getRightArrowButton() != null);
        // One click per month from the current month up to the day's month. A day next month gives
        // one click, a day this month none, and earlier months are never reached.
        for (LocalDate m = LocalDate.now().withDayOfMonth(1); m.isBefore(day.withDayOfMonth(1)); m = m.plusMonths(1)) {
            calendar(a).getRightArrowButton().performClick();
        }
    }

    /** Taps the day as Caldroid does: its listener's onSelectDate. */
    public static void tap(EventActivity a, LocalDate day) {
        // java.sql.Date.valueOf converts the LocalDate; the View passed along is a fresh one, not
        // a calendar cell.
        calendar(a).getCaldroidListener().onSelectDate(Date.valueOf(day), new View(a));
    }

    /** The row texts (title, description, date and time) of the listed event at the position. */
    public static String row(EventActivity a, int position) {
        View row = ((ListView) a.findViewById(R.id.listView)).getChildAt(position);
        return ((TextView) row.findViewById(R.id.txt_item)).getText() + " | " + ((TextView) row.findViewById(R.id.txt_data)).getText()
                + " | " + ((TextView) row.findViewById(R.id.txt_date)).getText();
    }

    @Test public void eventDaysAreMarkedAndATappedDayListsItsEvents() {
        LocalDate today = LocalDate.now(), tomorrow = today.plusDays(1);
        EventActivity a = openEvents();
        // Tomorrow may fall in next month, so the calendar is moved there before its mark is
        // checked.
        showMonthOf(a, tomorrow);
        waitFor("tomorrow's event marked", () -> mark(a, tomorrow) == R.drawable.date_holiday);
        // Today carries the current-day drawable even though it has an event, and a day without
        // events has no entry.
        assertEquals(R.drawable.date_current, mark(a, today));
        assertEquals(0, mark(a, today.plusDays(3)));

        tap(a, today);
        // The event list and the no-event text exclude each other: a day with events shows the
        // list and hides the message.
        waitFor("today's events", () -> shown(a.findViewById(R.id.listView)) && ((ListView) a.findViewById(R.id.listView)).getChildCount() == 1);
        assertEquals("Town hall | Quarterly town hall meeting. | DateTime: " + today + "  at 4:00 PM", row(a, 0));
        assertFalse(shown(a.findViewById(R.id.text_data)));

        tap(a, today.plusDays(3));
        waitFor("no events", () -> shown(a.findViewById(R.id.text_data)));
        assertFalse(shown(a.findViewById(R.id.listView)));
        assertEquals("No event on this day", text(a, R.id.text_data));
    }

    @Test public void anEventRunningIntoNextMonthIsMarkedOnItsDaysOfThisMonth() {
        LocalDate today = LocalDate.now(), last = today.withDayOfMonth(today.lengthOfMonth());
        // The second-to-last day of the month lies inside the event, unless it is today, which
        // carries the current-day mark; in that case the last day is used.
        LocalDate day = last.minusDays(1).equals(today) ? last : last.minusDays(1);
        employee();
        // The event runs from the second-to-last day of this month to the first day of the next.
        serverAnswers(200, "{\"error\":false,\"tasks\":[{\"sr_no\":\"9\",\"event_from_date\":\"" + last.minusDays(1)
                + "\",\"event_to_date\":\"" + last.plusDays(1) + "\",\"event_time\":\"10:00:00\",\"event_description\":\"Stock count.\","
                + "\"event_title\":\"Inventory\",\"insert_time_stamp\":\"" + today + " 08:00:00\",\"client_id\":\"1\"}]}");
        EventActivity a = Robolectric.buildActivity(EventActivity.class).setup().get();
        waitFor("the day of this month marked", () -> mark(a, day) == R.drawable.date_holiday);
    }
}
