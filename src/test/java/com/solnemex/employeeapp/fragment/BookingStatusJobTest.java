/*
 * Tests the booking status and cancelled tabs of the booking screen. Bookings are created and
 * cancelled directly on the test server through post, which sends a form or JSON body and parses
 * the JSON reply; bookingsOf reads back the employee's list the same way. Rows are found among
 * laid-out list children by facility name or date, or rebound through the shared helpers to test
 * view holder reuse. The cases are a cancel with a reason plus ratings, rows that keep their own
 * state when reused, failed cancels and reloads that must clear dialogs and rows, and a reply that
 * lands after the screen is destroyed.
 */
package com.solnemex.employeeapp.fragment;

import static com.solnemex.employeeapp.activity.ConfigureFacilityJobTest.listing;
import static com.solnemex.employeeapp.activity.ConfigureFacilityJobTest.rebind;
import static com.solnemex.employeeapp.activity.ConfigureFacilityJobTest.rows;
import static com.solnemex.employeeapp.activity.ViewVisitorJobTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.activity.BookingActivity;
import com.solnemex.employeeapp.activity.ViewVisitorJobTest;
import com.sun.net.httpserver.HttpServer;
import com.solnemex.employeeapp.utils.Config;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: the own bookings on the Booking status tab; cancel one with a reason, rate a confirmed one. */
public class BookingStatusJobTest extends JobTest {

    /** Posts to the stand-in as the app does (a body starting with "{" is read as JSON). */
    static JSONObject post(String url, String body) throws Exception {
        // Uses a plain java.net connection, so the request reaches the same server the app talks
        // to, without going through the app's code.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The whole reply is parsed as one JSON object; a reply that isn't JSON throws and fails
        // the test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** What the stand-in lists for the employee, newest first. */
    static JSONArray bookingsOf(String empId) throws Exception {
        // The reply keeps the employee's bookings in its "tasks" array.
        return post(Config.URL_getFacilityBookedByEmployeeId, "client_id=1&emp_id=" + empId).getJSONArray("tasks");
    }

    /** A booking E001 made earlier. */
    private static void booked(String facilityId, LocalDate day, String fromTime, String toTime) throws Exception {
        // Builds the JSON body the booking endpoint takes: the same day for both ends, the given
        // times, no comment or services, and an empty invitee array.
        JSONObject b = new JSONObject().put("facility_id", facilityId).put("from_date", day.toString()).put("to_date", day.toString())
                .put("from_time", fromTime).put("to_time", toTime).put("employee_id", "E001").put("client_id", "1")
                .put("facility_comment", "").put("service_required", "").put("jArray", new JSONArray());
        // An error flag of false means the server stored the booking.
        assertFalse(post(Config.URL_bookFacilityJson, b.toString()).getBoolean("error"));
    }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    private static View row(RecyclerView list, String facility) {
        // Only laid-out children are searched, so a row off screen returns null; the tall
        // qualifier on the first test keeps all its rows laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (facility.equals(text(r, R.id.tv_facility_name))) return r;
        }
        return null;
    }

    private static View rowOn(RecyclerView list, LocalDate day) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The date text must equal the day exactly, which holds for single-day bookings.
            if (day.toString().equals(text(list.getChildAt(i), R.id.tv_date))) return list.getChildAt(i);
        }
        return null;
    }

    @org.robolectric.annotation.Config(qualifiers = "h1600dp") // tall enough to lay out all three rows
    @Test public void employeeCancelsAPendingBookingWithAReasonAndRatesTodaysConfirmedOne() throws Exception {
        LocalDate later = LocalDate.now().plusDays(4), yesterday = LocalDate.now().minusDays(1);
        // Facility 1, the Conference Room, stays pending confirmation; the two facility 2 bookings
        // with empty times come back confirmed, one yesterday and one today.
        booked("1", later, "09:00", "10:00");
        booked("2", yesterday, "", "");
        booked("2", LocalDate.now(), "", "");
        BookingActivity screen = BookingFacilityJobTest.openFromHome();
        TabLayout tabs = screen.findViewById(R.id.simpleTabLayout);
        tabs.getTabAt(1).select();
        RecyclerView list = BookingFacilityJobTest.fragment(screen, BookingStatusFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor("the three bookings", () -> list.getChildCount() == 3);

        View pending = row(list, "Conference Room");
        assertEquals("Booking confirmation is pending by Admin", text(pending, R.id.tv_status));
        assertEquals(later.toString(), text(pending, R.id.tv_date));
        assertEquals("09:00  to  10:00", text(pending, R.id.tv_time));
        // A pending row offers cancel but no rating; the confirmed row below shows the reverse.
        assertTrue(shown(pending.findViewById(R.id.ll_cancel_pay)));
        assertFalse(shown(pending.findViewById(R.id.linearRating)));
        View confirmed = rowOn(list, LocalDate.now());
        assertEquals("Booking confirmed by Admin", text(confirmed, R.id.tv_status));
        assertFalse(shown(confirmed.findViewById(R.id.ll_cancel_pay)));
        assertTrue(shown(confirmed.findViewById(R.id.linearRating)));

        confirmed.findViewById(R.id.linearRating).performClick();
        android.support.v7.app.AlertDialog rate = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Submitting with no stars is refused and the dialog stays open.
        rate.findViewById(R.id.textSubmit).performClick();
        waitForToast("Please give a rating.");
        assertTrue(rate.isShowing());
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4f);
        ((EditText) rate.findViewById(R.id.editComments)).setText("Well kept");
        rate.findViewById(R.id.textSubmit).performClick();
        waitForToast("Thank you for your rating.");
        // A successful rating closes the dialog.
        assertFalse(rate.isShowing());
        // The next dialog starts with no stars: submitted untouched, it is refused.
        rowOn(list, yesterday).findViewById(R.id.linearRating).performClick();
        android.support.v7.app.AlertDialog next = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) next.findViewById(R.id.editComments)).setText("Fine");
        next.findViewById(R.id.textSubmit).performClick();
        waitForToast("Please give a rating.");
        assertTrue(next.isShowing());
        next.dismiss();

        pending.findViewById(R.id.btn_cancel).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Plans changed");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Booking cancelled successfully.");
        // After the cancel the list reloads with two rows, neither of them the Conference Room.
        waitFor("the list without the cancelled booking", () -> list.getChildCount() == 2 && row(list, "Conference Room") == null);
        View rated = rowOn(list, LocalDate.now());
        // Rebound after the reload, today's row shows the stored 4 stars and comment, while
        // yesterday's stays at 0, so the rating went to the right booking.
        assertEquals(4f, ((RatingBar) rated.findViewById(R.id.ratingBarCount)).getRating(), 0f);
        assertEquals("Well kept", text(rated, R.id.rating_comment));
        assertEquals(0f, ((RatingBar) rowOn(list, yesterday).findViewById(R.id.ratingBarCount)).getRating(), 0f);

        tabs.getTabAt(2).select();
        RecyclerView cancelled = BookingFacilityJobTest.fragment(screen, BookingCancelledFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor("the cancelled booking", () -> row(cancelled, "Conference Room") != null);
        View gone = row(cancelled, "Conference Room");
        // The cancelled tab records who cancelled and shows the reason that was typed.
        assertEquals("Booking cancelled by self", text(gone, R.id.tv_status));
        assertEquals("Plans changed", text(gone, R.id.cancel_comment));
    }

    @Test public void reusedRowsShowTheirOwnBookingAndOneTodayWithoutStartTimeIsListed() throws Exception {
        // Each string passed to listing describes one booking as comma-separated key=value fields,
        // built from these pieces.
        String past = LocalDate.now().minusDays(1).toString(), today = LocalDate.now().toString(), mine = "employee_id=E001,";
        String done = mine + "verification_status=1,from_date=" + past + ",to_date=" + past;
        BookingActivity screen = BookingFacilityJobTest.openFromHome();
        Spinner facilities = BookingFacilityJobTest.fragment(screen, BookingFacilityFragment.class).getView().findViewById(R.id.sp_facilityname);
        waitFor("the form", () -> facilities.getCount() == 2);
        // Eight bookings: the first six go to the status tab (yesterday's pending, an open one,
        // today's with an empty start time, and three confirmed ones from yesterday), and the two
        // with delete_status 1 go to the cancelled tab.
        serverAnswers(200, listing(mine + "from_date=" + past + ",to_date=" + past, mine, mine + "from_date=" + today + ",to_date=" + today + ",from_time=",
                done + ",avg_rating=4.0,comment=Well kept", done + ",avg_rating=3.0", done,
                mine + "delete_status=1,canceled_by_type=Employee,cancel_facility_comment=Plans changed", mine + "delete_status=1,canceled_by_type=Employee"));
        TabLayout tabs = screen.findViewById(R.id.simpleTabLayout);
        tabs.getTabAt(1).select();
        View status = BookingFacilityJobTest.fragment(screen, BookingStatusFragment.class).getView();
        waitFor("the six bookings", () -> rows(status, R.id.tv_ID).size() == 6);
        // Row 2, today's booking with an empty start time, is listed and not marked expired.
        assertFalse(shown(rebind(status, 2, 2).findViewById(R.id.txt_expired)));
        // The expired row's holder reused for the open booking.
        assertTrue(shown(rebind(status, 0, 0).findViewById(R.id.txt_expired)));
        // The open booking bound into that same holder must hide the expired mark and show cancel
        // again.
        View open = rebind(status, 0, 1);
        assertFalse(shown(open.findViewById(R.id.txt_expired)));
        assertTrue(shown(open.findViewById(R.id.ll_cancel_pay)));
        // Confirmed ones of yesterday: rated with a comment, rated without one, not rated.
        assertEquals("Well kept", text(rebind(status, 3, 3), R.id.rating_comment));
        // Binding the commented row first and then this one checks that the old comment is
        // cleared, not carried over.
        View rated = rebind(status, 3, 4);
        assertEquals(3f, ((RatingBar) rated.findViewById(R.id.ratingBarCount)).getRating(), 0f);
        assertEquals("", text(rated, R.id.rating_comment));
        rebind(status, 3, 3);
        // After the rated row is bound into that holder, the unrated row must reset to zero stars
        // and an empty comment.
        View unrated = rebind(status, 3, 5);
        assertTrue(shown(unrated.findViewById(R.id.ll_ratingComment)));
        assertEquals(0f, ((RatingBar) unrated.findViewById(R.id.ratingBarCount)).getRating(), 0f);
        assertEquals("", text(unrated, R.id.rating_comment));

        tabs.getTabAt(2).select();
        View cancelled = BookingFacilityJobTest.fragment(screen, BookingCancelledFragment.class).getView();
        waitFor("the two cancelled bookings", () -> rows(cancelled, R.id.tv_ID).size() == 2);
        // The same reuse check for the cancel reason: the second cancelled row, which has no
        // reason, must show an empty one.
        assertEquals("Plans changed", text(rebind(cancelled, 0, 0), R.id.cancel_comment));
        assertEquals("", text(rebind(cancelled, 0, 1), R.id.cancel_comment));
    }


    /** Selects the tab and lets its page settle in (a user is never faster). */
    private static void show(TabLayout tabs, int tab) {
        tabs.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void aFailedCancelClosesItsProgressAndAFailedReloadLeavesNoStaleRows() throws Exception {
        booked("1", LocalDate.now().plusDays(4), "09:00", "10:00");
        BookingActivity screen = BookingFacilityJobTest.openFromHome();
        TabLayout tabs = screen.findViewById(R.id.simpleTabLayout);
        tabs.getTabAt(1).select();
        RecyclerView list = BookingFacilityJobTest.fragment(screen, BookingStatusFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor("the booking", () -> list.getChildCount() == 1);

        // From here the server answers with HTML, so the cancel's reply cannot be parsed.
        serverAnswers(200, "<html>Server error</html>");
        list.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest dialog must be a new one, the cancel's progress, and no longer showing, so it
        // was dismissed despite the failure.
        waitFor("the cancel's progress closed", () -> ShadowDialog.getLatestDialog() != ask && !ShadowDialog.getLatestDialog().isShowing());

        // Leaving tab 1 and coming back makes it load again against the HTML; the list must end up
        // empty rather than keep the old booking.
        show(tabs, 2);
        show(tabs, 1);
        waitFor("no stale rows", () -> list.getChildCount() == 0);
    }

    @Test public void aFailedReloadLeavesNoStaleCancelledRows() throws Exception {
        booked("1", LocalDate.now().plusDays(4), "09:00", "10:00");
        // The booking is cancelled on the server with the id read back, so the cancelled tab has
        // one row to show.
        String id = bookingsOf("E001").getJSONObject(0).getString("booking_id");
        assertFalse(post(Config.URL_cancelFacility, "client_id=1&type=Employee&comment=x&canceled_by=employee@example.com&booking_id=" + id)
                .getBoolean("error"));
        employee();
        ActivityController<BookingActivity> c = Robolectric.buildActivity(BookingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookingActivity.class).putExtra("viewpager_position", 2)).setup();
        TabLayout tabs = c.get().findViewById(R.id.simpleTabLayout);
        RecyclerView list = BookingFacilityJobTest.fragment(c.get(), BookingCancelledFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor("the cancelled booking", () -> list.getChildCount() == 1);

        serverAnswers(200, "<html>Server error</html>");
        // Switching away and back reloads the cancelled tab against the unreadable reply.
        show(tabs, 1);
        show(tabs, 2);
        waitFor("no stale rows", () -> list.getChildCount() == 0);
    }

    @Test public void aLateCancelledListAfterLeavingTouchesNothing() throws Exception {
        employee();
        // Stopping the regular server and clearing its field leaves the late-answering server as
        // the only one that replies.
        server.stop();
        server = null;
        // Nothing to list, and the reply lands after the screen has gone.
        HttpServer late = ViewVisitorJobTest.answersLate(200, "{\"error\":false,\"message\":\"No record found.\",\"tasks\":[]}");
        try {
            ActivityController<BookingActivity> c = Robolectric.buildActivity(BookingActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BookingActivity.class).putExtra("viewpager_position", 2)).setup();
            // The idle lets the cancelled tab send its request before the screen is torn down.
            shadowOf(Looper.getMainLooper()).idle();
            // The screen is paused, stopped and destroyed before the reply arrives; settle lets
            // that late reply be handled, and the test passes if handling it throws nothing.
            c.pause().stop().destroy();
            settle();
        } finally {
            // The late server is stopped in the finally block even if building or tearing down the
            // screen throws.
            late.stop(0);
        }
    }
}
