/*
 * Tests the admin's add-event form, reached from dashboard tile 4. pickDate and pickTime click a
 * field, set the latest date or time dialog and confirm it. add clears the toast record, taps the
 * add button and waits for a new toast. A successful add is then checked on the employee side with
 * EventJobTest's calendar helpers. The refusal test fixes one field per call and so walks the
 * form's checks in order.
 */
package com.solnemex.employeeapp.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.activity.EventActivity;
import com.solnemex.employeeapp.activity.EventJobTest;
import java.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 24: the admin adds an event, which then shows in the calendar. */
public class AdminEventJobTest extends JobTest {
    private AdminAddEventActivity openAddEvent() {
        admin();
        return openTile(Robolectric.buildActivity(AdminDashboardActivity.class).setup().get(), 4, AdminAddEventActivity.class);
    }

    private static void pickDate(AdminAddEventActivity a, int field, LocalDate day) {
        a.findViewById(field).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so LocalDate's 1–12 month is lowered by one.
        d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's callback so the field shows the picked value before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(AdminAddEventActivity a, int hour, int minute) {
        a.findViewById(R.id.tv_at_time).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String add(AdminAddEventActivity a) {
        // Resetting first means an earlier toast cannot satisfy the wait.
        ShadowToast.reset();
        a.findViewById(R.id.btn_add).performClick();
        waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test public void adminAddsAnEventThatThenShowsInTheCalendar() {
        // If today falls in month M, to is the 1st of month M+2 and inNextMonth is the 15th of
        // month M+1, a day inside the range in the month after this one.
        LocalDate today = LocalDate.now(), to = today.withDayOfMonth(1).plusMonths(2), inNextMonth = to.minusMonths(1).plusDays(14);
        AdminAddEventActivity a = openAddEvent();
        ((EditText) a.findViewById(R.id.et_event_title)).setText("Offsite");
        ((EditText) a.findViewById(R.id.et_event_description)).setText("Two days by the lake.");
        pickDate(a, R.id.tv_from_date, today);
        pickDate(a, R.id.tv_to_date, to);
        pickTime(a, 9, 5);
        assertEquals("event added successfully", add(a));
        // A successful add starts the dashboard and finishes this screen.
        assertEquals(AdminDashboardActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());

        EventActivity events = EventJobTest.openEvents();
        EventJobTest.showMonthOf(events, inNextMonth);
        // date_holiday is the drawable that marks a day with an event.
        waitFor("the event's days marked", () -> EventJobTest.mark(events, inNextMonth) == R.drawable.date_holiday);
        EventJobTest.tap(events, inNextMonth);
        waitFor("the event listed", () -> ((ListView) events.findViewById(R.id.listView)).getChildCount() == 1);
        // The row joins title, description and day with " | ", then two spaces before "at" and the
        // time 9:05 in 12-hour form.
        assertEquals("Offsite | Two days by the lake. | DateTime: " + inNextMonth + "  at 9:05 AM", EventJobTest.row(events, 0));
    }

    @Test public void missingFieldsAndAReversedRangeAreRefusedBeforeAnyRequest() {
        LocalDate today = LocalDate.now();
        AdminAddEventActivity a = openAddEvent();
        // Each call fills one more field, so the messages show the check order: title,
        // description, start, end, range, time.
        assertEquals("Please enter title", add(a));
        ((EditText) a.findViewById(R.id.et_event_title)).setText("Offsite");
        assertEquals("Please enter description", add(a));
        ((EditText) a.findViewById(R.id.et_event_description)).setText("By the lake.");
        assertEquals("Please select start date", add(a));
        pickDate(a, R.id.tv_from_date, today.plusDays(5));
        assertEquals("Please select end date", add(a));
        pickDate(a, R.id.tv_to_date, today.plusDays(4));
        // An end one day before the start is refused. An end on the same day as the start passes
        // on to the time check.
        assertEquals("From date should be less than To date.", add(a));
        pickDate(a, R.id.tv_to_date, today.plusDays(5));
        assertEquals("Please select time", add(a));
        // No started activity means every refusal stayed on this screen.
        assertNull(next(a));
    }
}
