/*
 * Walks an employee through the facility booking tab of the booking screen, reached from the home
 * drawer's tile at index 2. The form is driven through its spinners, date pickers and buttons. A
 * check press validates dates and times on screen, then asks the server and writes its verdict
 * into txt_available; a book press sends the booking. The built activity and the fragment's root
 * view sit in fields that every helper reads, so openBooking must run first in each test. The
 * cases are a multi-day booking with extras, a clash followed by a free slot, the screen's
 * refusals, and a time changed after a check.
 */
package com.solnemex.employeeapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.activity.BookingActivity;
import com.solnemex.employeeapp.activity.DrawerActivity;
import com.solnemex.employeeapp.model.CustomListViewDialog;
import java.time.LocalDate;
import java.time.LocalTime;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: book a facility from the home tile "Facility" (Booking tab 0). */
public class BookingFacilityJobTest extends JobTest {
    /**
     * Set by openBooking and read by every form helper; JUnit builds a new test instance for each
     * test, so these never carry over between tests.
     */
    private BookingActivity screen;
    private View form;

    /** The employee taps the home tile "Facility". */
    static BookingActivity openFromHome() {
        employee();
        return openTile(Robolectric.buildActivity(DrawerActivity.class).setup().get(), 2, BookingActivity.class);
    }

    /** Opens tab 0 and waits for facilities, services and colleagues. */
    private void openBooking() {
        screen = openFromHome();
        BookingFacilityFragment f = fragment(screen, BookingFacilityFragment.class);
        form = f.getView();
        Spinner facilities = form.findViewById(R.id.sp_facilityname);
        // Two facilities, two colleagues and two services mean every list the form fetches has
        // landed; the hourly slot row is visible for the facility selected first.
        waitFor("facilities, services and colleagues", () -> facilities.getCount() == 2 && f.getEmployeeItems().size() == 2
                && f.getServiceList().size() == 2 && shown(form.findViewById(R.id.ll_hr_time_slot)));
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(BookingActivity a, Class<T> type) {
        // Returns the first fragment of the requested type the manager holds; the AssertionError
        // fails the test if that tab's fragment was never added.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    private void select(int spinner, int position) {
        ((Spinner) form.findViewById(spinner)).setSelection(position);
        // Idling runs the spinner's item-selected callback, so the form records the choice before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the minute (R.array.minute1: 00, 15, 30, 45), then the hour (R.array.hours: item 0 is "HH", item 1 "00"). */
    private void start(int hour, int minute) { time(R.id.spinnerStartMinute, R.id.spinnerStartHour, hour, minute); }

    private void end(int hour, int minute) { time(R.id.spinnerEndMinute, R.id.spinnerEndHour, hour, minute); }

    private void time(int minuteSpinner, int hourSpinner, int hour, int minute) {
        // Minute positions step by 15 and the hour position is hour + 1 because of the "HH"
        // placeholder, so start(10, 30) selects minute position 2 and hour position 11; a minute
        // that is not a multiple of 15 rounds down.
        select(minuteSpinner, minute / 15);
        select(hourSpinner, hour + 1);
    }

    private void pickDate(int field, LocalDate date) {
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0 while LocalDate's count from 1, so one is
        // subtracted.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The positive button delivers the date to the form's listener; the idle then lets the
        // field update.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String available() { return text(form, R.id.txt_available); }

    /** Check refuses with this toast and sends nothing (a check shows its progress dialog before it asks). */
    private void refused(String toast) {
        ShadowToast.reset();
        // The latest dialog is captured so that a progress dialog opened by the press would show
        // up as a different object.
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.btn_avalability).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        // A refused check also leaves the availability line hidden.
        assertFalse(shown(form.findViewById(R.id.txt_available)));
    }

    @Test public void employeeBooksATrainingHallRangeWithServicesInviteesAndComment() throws Exception {
        openBooking();
        select(R.id.sp_facilityname, 1);
        LocalDate from = LocalDate.now().plusDays(3), to = from.plusDays(1);
        pickDate(R.id.tv_from_date, from);
        pickDate(R.id.tv_to_date, to);
        form.findViewById(R.id.btn_avalability).performClick();
        // The availability text is written only when the server's reply lands, so the test polls
        // for it.
        waitFor("not booked", () -> "Selected Facility is available for booking".equals(available()));

        form.findViewById(R.id.mSpinner).performClick();
        AlertDialog services = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the multi-choice dialog is Tea and coffee, which the status row shows later.
        shadowOf(services).clickOnItem(1);
        services.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.searchMultiSpinnerUnlimited).performClick();
        AlertDialog invitees = ShadowAlertDialog.getLatestAlertDialog();
        // The invitee dialog's view is a linear layout whose second child is the list of colleague
        // names.
        ListView names = (ListView) ((LinearLayout) shadowOf(invitees).getView()).getChildAt(1);
        assertEquals("Farah Field", names.getAdapter().getItem(1));
        // Position 1 and id 1 toggle Farah Field as if she were tapped.
        names.performItemClick(null, 1, 1);
        invitees.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) form.findViewById(R.id.edt_comment)).setText("Induction day");
        form.findViewById(R.id.btn_book).performClick();
        waitForToast("Facility booked successfully.");
        // The intent started after booking carries viewpager_position 1, so a booking screen built
        // from it opens on the status tab.
        Intent status = next(screen);
        assertEquals(1, status.getIntExtra("viewpager_position", 0));

        BookingActivity again = Robolectric.buildActivity(BookingActivity.class, status).setup().get();
        RecyclerView list = fragment(again, BookingStatusFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor("the booking in the status tab", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Training Hall", text(row, R.id.tv_facility_name));
        // A multi-day booking shows its dates as from, then "  to  ", then to.
        assertEquals(from + "  to  " + to, text(row, R.id.tv_date));
        assertEquals("Tea and coffee", text(row, R.id.tv_service));
        assertEquals("Farah Field", text(row, R.id.tv_invitee));
        // The training hall's booking is confirmed straight away, unlike the conference room's in
        // the next test, which is saved with status 0.
        assertEquals("Booking confirmed by Admin", text(row, R.id.tv_status));
        // The comment is read back from the booking the server stored.
        JSONObject saved = BookingStatusJobTest.bookingsOf("E001").getJSONObject(0);
        assertEquals("Induction day", saved.getString("facility_comment"));
    }

    @Test public void aClashListsTheBookingAndAFreeHourIsBooked() throws Exception {
        openBooking();
        LocalDate day = LocalDate.now().plusDays(2);
        // The first facility is booked by a single date and hour spinners, not by a date range.
        pickDate(R.id.tv_date, day);
        // 10:30 to 11:30 overlaps the 10:00 to 11:00 booking by Farah Field that the server holds
        // for that day.
        start(10, 30);
        end(11, 30);
        form.findViewById(R.id.btn_avalability).performClick();
        waitFor("already booked", () -> available().endsWith("Already booked by someone else."));
        // The clash arrives as a custom dialog that lists each overlapping booking with who made
        // it and its times.
        CustomListViewDialog clash = (CustomListViewDialog) ShadowDialog.getLatestDialog();
        assertEquals("Facility ' Conference Room ' is Already booked for following date & time.",
                ((TextView) clash.findViewById(R.id.resultMsg)).getText().toString());
        View row = ((RecyclerView) clash.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals("Booked By : Farah Field", text(row, R.id.tv_booked_by));
        assertEquals("10:00  to  11:00", text(row, R.id.tv_time));
        // Closing the clash dialog leaves the check failed, so booking is refused with a toast
        // asking for a new check.
        clash.findViewById(R.id.yes).performClick();
        form.findViewById(R.id.btn_book).performClick();
        assertEquals("check for availability", ShadowToast.getTextOfLatestToast());

        // 11:00 starts exactly when the clashing booking ends; the test expects ranges that only
        // touch not to clash.
        start(11, 0);
        end(12, 15);
        form.findViewById(R.id.btn_avalability).performClick();
        waitFor("not booked", () -> "Selected Facility is available for booking".equals(available()));
        form.findViewById(R.id.btn_book).performClick();
        waitForToast("Booking request sent for confirmation.");
        JSONObject saved = BookingStatusJobTest.bookingsOf("E001").getJSONObject(0);
        // The stored booking uses the day for both dates, the chosen times, and
        // verification_status 0, awaiting confirmation.
        assertEquals(day + " " + day + " 11:00 12:15 0", saved.getString("from_date") + " " + saved.getString("to_date")
                + " " + saved.getString("from_time") + " " + saved.getString("to_time") + " " + saved.getString("verification_status"));
    }

    @Test public void checksRefuseMissingReversedOrEqualDatesAndTimesBeforeAnyRequest() {
        openBooking();
        select(R.id.sp_facilityname, 1);
        // With no dates chosen, the first refusal names the start date; each later pick exposes
        // the next check in order.
        refused("Please select start date");
        pickDate(R.id.tv_from_date, LocalDate.now().plusDays(5));
        refused("Please select end date");
        pickDate(R.id.tv_to_date, LocalDate.now().plusDays(3));
        // The from date, five days ahead, lies after the to date, three days ahead.
        refused("From date should be less than To date.");

        // Switching to the first facility brings back the single date and the time spinners.
        select(R.id.sp_facilityname, 0);
        refused("Please select date");
        pickDate(R.id.tv_date, LocalDate.now().plusDays(5));
        refused("Start time is required");
        start(10, 15);
        refused("end time is required");
        end(10, 15);
        // Equal start and end raise two toasts: the same-time message, then the greater-than one
        // as the latest.
        refused("End time should be greater than start time");
        assertTrue(ShadowToast.showedToast("Start time and end time not be same"));
        // An end before the start, 09:45 against 10:15, is refused with the same message.
        end(9, 45);
        refused("End time should be greater than start time");

        // Another facility and back resets the time spinners: no hour is taken as picked.
        select(R.id.sp_facilityname, 1);
        select(R.id.sp_facilityname, 0);
        pickDate(R.id.tv_date, LocalDate.now().plusDays(5));
        refused("Start time is required");

        // Only today's slots are held against the clock (not checked in the quarter hour after midnight).
        pickDate(R.id.tv_date, LocalDate.now());
        start(0, 15);
        end(0, 30);
        if (LocalTime.now().isAfter(LocalTime.of(0, 15))) refused("Start time should be greater than current time");
    }

    @Test public void aTimeChangedAfterTheCheckMustBeCheckedAgainBeforeBooking() {
        openBooking();
        pickDate(R.id.tv_date, LocalDate.now().plusDays(3));
        start(11, 0);
        end(12, 0);
        form.findViewById(R.id.btn_avalability).performClick();
        waitFor("not booked", () -> "Selected Facility is available for booking".equals(available()));
        // An end moved before the start after a successful check must cancel that check's result.
        end(9, 45);
        ShadowToast.reset();
        form.findViewById(R.id.btn_book).performClick();
        // Idling runs anything the book press posted before its toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("check for availability", ShadowToast.getTextOfLatestToast());
    }
}
