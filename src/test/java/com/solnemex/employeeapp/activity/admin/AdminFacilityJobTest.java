/*
 * Drives the admin's facility screens end to end with Robolectric against a test server. It covers
 * the facility master list, adding a facility with an authority, the company-wide booking history,
 * and pages reloading after a refused reply. Several tests switch the session between admin,
 * employee and authority, so a change made in one role is checked on another role's screen.
 * Robolectric records started activities instead of launching them, so tests take the pending
 * intent with next() and build the target screen themselves. The last tests replace the server
 * with a local HttpServer that holds its replies on a latch, so pages can be destroyed before
 * those replies land.
 */
package com.solnemex.employeeapp.activity.admin;

import static com.solnemex.employeeapp.activity.ConfigureFacilityJobTest.book;
import static com.solnemex.employeeapp.activity.ConfigureFacilityJobTest.fragment;
import static com.solnemex.employeeapp.activity.ConfigureFacilityJobTest.loaded;
import static com.solnemex.employeeapp.activity.ConfigureFacilityJobTest.post;
import static com.solnemex.employeeapp.activity.ConfigureFacilityJobTest.row;
import static com.solnemex.employeeapp.activity.ConfigureFacilityJobTest.rows;
import static com.solnemex.employeeapp.activity.ConfigureFacilityJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.activity.BookingActivity;
import com.solnemex.employeeapp.activity.ConfigureFacilityActivity;
import com.solnemex.employeeapp.fragment.BookingFacilityFragment;
import com.solnemex.employeeapp.fragment.admin.AdminBookingHistoryFragment;
import com.solnemex.employeeapp.fragment.admin.AdminCancelBookingsFragment;
import com.solnemex.employeeapp.fragment.admin.AdminVerifyFacilityFragment;
import com.solnemex.employeeapp.fragment.admin.FacilityMasterFragment;
import com.solnemex.employeeapp.utils.Config;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17, 18 and 19: the admin's facility master, adding a facility, and the company's booking history. */
public class AdminFacilityJobTest extends JobTest {
    /**
     * View ids read from a master row, in the order row() returns them: name, availability,
     * booking access and authority person, as the expected lists below show.
     */
    static final int[] FACILITY = {R.id.txtFacilityName, R.id.txtFacilityAvailable, R.id.txtBookingAccess, R.id.txtAuthorityPerson};

    /**
     * Training Hall is row 1 of the seeded master list; removing it must shrink both the admin's
     * list and the spinner an employee books from.
     */
    @Test public void removedFacilityLeavesTheMasterListAndTheEmployeesBookingSpinner() {
        admin();
        // Reaches the hub through dashboard tile 0, so the test also depends on that tile's
        // position.
        AdminConfigureFacilityActivity hub = openTile(Robolectric.buildActivity(AdminDashboardActivity.class).setup().get(), 0, AdminConfigureFacilityActivity.class);
        loaded();
        View master = fragment(hub, FacilityMasterFragment.class).getView();
        assertEquals(List.of("Conference Room", "Training Hall"), rows(master, R.id.txtFacilityName));
        assertEquals(List.of("Conference Room", "For Hour", "With Permission", "Evan Employee"), row(master, 0, FACILITY));
        assertEquals(List.of("Training Hall", "For Day", "Auto Booking", "Asha Admin"), row(master, 1, FACILITY));

        // Taps the remove button of row 1, Training Hall; the confirmation dialog's positive
        // button then sends the removal.
        tap(master, 1, R.id.btn_cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Removed successfully");
        // The same master view is read again, so the list must refresh in place without rebuilding
        // the hub.
        assertEquals(List.of("Conference Room"), rows(master, R.id.txtFacilityName));
        employee();
        Spinner facilities = bookingForm().findViewById(R.id.sp_facilityname);
        // The spinner's adapter is set once the facility reply arrives, so it is polled until
        // non-null before counting.
        waitFor("facilities", () -> facilities.getAdapter() != null);
        // One entry is left: the removed facility no longer reaches the employee's booking form.
        assertEquals(1, facilities.getAdapter().getCount());
    }

    @Test public void addedFacilityShowsWithItsAuthorityCanBeBookedAndItsBookingReachesTheAuthority() {
        admin();
        AdminConfigureFacilityActivity hub = Robolectric.buildActivity(AdminConfigureFacilityActivity.class).setup().get();
        loaded();
        // The FAB starts the add screen; Robolectric only records the intent, which next(hub)
        // hands to the add activity built below.
        hub.findViewById(R.id.fabFacility).performClick();
        AdminAddFacilityActivity add = Robolectric.buildActivity(AdminAddFacilityActivity.class, next(hub)).setup().get();
        loaded();
        ((EditText) add.findViewById(R.id.ed_facility_name)).setText("Board Room");
        ((RadioButton) add.findViewById(R.id.rb_day)).setChecked(true);
        ((RadioButton) add.findViewById(R.id.rb_permission)).setChecked(true);
        // The authority picker lists A001, E001, E002: tick Farah (E002).
        add.findViewById(R.id.searchMultiSpinnerAuthority).performClick();
        // The multi-select picker is an AlertDialog whose root LinearLayout holds its ListView as
        // child 1; position 2 is the third authority.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) ((LinearLayout) shadowOf(picker).getView()).getChildAt(1)).performItemClick(null, 2, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the picker's pending main-looper callbacks so the chosen authority is stored before
        // Add is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.btn_add).performClick();
        waitForToast("Facility added successfully.");
        // The new facility becomes row 2, after the two seeded ones, and the authority column
        // shows the picked person by name.
        assertEquals(List.of("Board Room", "For Day", "With Permission", "Farah Field"), row(masterAfter(add), 2, FACILITY));

        // Evan books it for two days on the Booking screen.
        employee();
        View form = bookingForm();
        Spinner spinner = form.findViewById(R.id.sp_facilityname);
        // A count of three means the spinner was filled after the add, so index 2 below is the new
        // facility.
        waitFor("facilities", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
        spinner.setSelection(2);
        // Lets the spinner's selection listener run before the dates are typed and availability is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.tv_from_date)).setText("2099-01-05");
        ((EditText) form.findViewById(R.id.tv_to_date)).setText("2099-01-06");
        form.findViewById(R.id.btn_avalability).performClick();
        // The availability reply arrives asynchronously, and the result text can only be read once
        // its view is shown.
        waitFor("the check", () -> shown(form.findViewById(R.id.txt_available)));
        assertEquals("Selected Facility is available for booking", ((TextView) form.findViewById(R.id.txt_available)).getText().toString());
        form.findViewById(R.id.btn_book).performClick();
        // Because the facility needs permission, the booking is sent for confirmation rather than
        // confirmed at once.
        waitForToast("Booking request sent for confirmation.");

        // Farah, its authority, finds it to verify.
        session("E002", "Farah Field", "farah@example.com", "3", "0");
        ConfigureFacilityActivity authority = Robolectric.buildActivity(ConfigureFacilityActivity.class).setup().get();
        loaded();
        View verify = fragment(authority, AdminVerifyFacilityFragment.class).getView();
        assertEquals(List.of("Board Room"), rows(verify, R.id.tv_facility_name));
        // The date column joins both days with two spaces on each side of "to".
        assertEquals(List.of("2099-01-05  to  2099-01-06", "Booked by Evan Employee"), row(verify, 0, R.id.tv_date, R.id.tv_status));
    }

    /**
     * The checks run in this order: name, then the authority that permission booking needs, then
     * the server's duplicate check.
     */
    @Test public void addFacilityRefusesAnEmptyNameAPermissionWithoutAuthorityAndAnExistingName() {
        admin();
        AdminAddFacilityActivity add = Robolectric.buildActivity(AdminAddFacilityActivity.class).setup().get();
        loaded();
        add.findViewById(R.id.btn_add).performClick();
        // Read without waiting: the empty-name check answers synchronously, before any request.
        assertEquals("Facility name is required.", ShadowToast.getTextOfLatestToast());
        EditText name = add.findViewById(R.id.ed_facility_name);
        name.setText("Cafeteria");
        add.findViewById(R.id.btn_add).performClick();
        // With the access options left as the form opens, an authority is still demanded.
        assertEquals("Please select authority.", ShadowToast.getTextOfLatestToast());
        ((RadioButton) add.findViewById(R.id.rb_auto)).setChecked(true);
        // Lower case still matches the seeded Conference Room, so the duplicate check ignores
        // case.
        name.setText("conference room");
        add.findViewById(R.id.btn_add).performClick();
        waitForToast("Facility already exists.");
        // No intent was started, so a refused name leaves the admin on the add screen.
        assertNull(next(add));

        // Automatic booking by the hour needs no authority.
        name.setText("Cafeteria");
        add.findViewById(R.id.btn_add).performClick();
        waitForToast("Facility added successfully.");
        // The hour option was never changed, and an automatic facility lists an empty authority.
        assertEquals(List.of("Cafeteria", "For Hour", "Auto Booking", ""), row(masterAfter(add), 2, FACILITY));
    }

    /**
     * Builds bookings in three different states through direct requests, then reads them in the
     * admin's history tab; the IDs show the list runs newest first.
     */
    @Test public void bookingHistoryListsEveryBookingOfTheCompanyWithItsState() throws Exception {
        // Farah cancels her pending booking 1; Evan books the automatic Training Hall (confirmed at once), then
        // the Conference Room (pending).
        post(Config.URL_cancelFacility, "{'client_id':'1','booking_id':'1','canceled_by':'farah@example.com','type':'Employee','comment':'Plans changed'}");
        // Facility 2 with no times gives a day booking of the automatic Training Hall.
        book("E001", "2", "2099-01-05", "2099-01-06", "", "");
        book("E001", "1", "2099-02-05", "2099-02-05", "09:00", "10:00");
        admin();
        AdminConfigureFacilityActivity hub = Robolectric.buildActivity(AdminConfigureFacilityActivity.class).setup().get();
        loaded();
        ((ViewPager) hub.findViewById(R.id.simpleViewPager)).setCurrentItem(1);
        // The history tab's list is fetched after the page change, so loading is awaited again.
        loaded();
        View history = fragment(hub, AdminBookingHistoryFragment.class).getView();
        // Newest first: booking 3, the pending Conference Room, heads the list.
        assertEquals(List.of("3", "2", "1"), rows(history, R.id.tv_ID));
        assertEquals(List.of("Conference Room", "Training Hall", "Conference Room"), rows(history, R.id.tv_facility_name));
        assertEquals(List.of("Booked By Evan Employee", "Booked By Evan Employee", "Booked By Farah Field"), rows(history, R.id.tv_booked_by));
        assertEquals(List.of("Booking confirmation is pending", "Booking confirmed by Admin", "Booking cancelled by Farah Field"),
                rows(history, R.id.tv_status));
        // Only the cancelled booking, row 2, is checked for its comment.
        assertEquals("Plans changed", rows(history, R.id.cancel_comment).get(2));
    }

    /** The master list of the hub that a successful add returns to. */
    static View masterAfter(AdminAddFacilityActivity add) {
        // A successful add starts an intent back to the hub; it is checked and then used to build
        // a fresh hub, whose master tab shows the updated list.
        Intent back = next(add);
        assertEquals(AdminConfigureFacilityActivity.class.getName(), back.getComponent().getClassName());
        AdminConfigureFacilityActivity hub = Robolectric.buildActivity(AdminConfigureFacilityActivity.class, back).setup().get();
        loaded();
        return fragment(hub, FacilityMasterFragment.class).getView();
    }

    /** The form of the employee's Booking screen (tab 0). */
    static View bookingForm() {
        // Builds the employee Booking screen and returns the view of its facility form fragment.
        return fragment(Robolectric.buildActivity(BookingActivity.class).setup().get(), BookingFacilityFragment.class).getView();
    }

    /** How many rows the list under root shows once the screen has been drawn again (no layout forced). */
    private static int drawn(View root) {
        // Advances the main looper's clock by 100 ms so posted adapter and layout updates run;
        // getChildCount then counts the row views the RecyclerView holds, not the adapter's item
        // count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((RecyclerView) root.findViewById(R.id.recycler_view)).getChildCount();
    }

    /**
     * Loads one list on each of three pages, then refuses their reloads; a page that empties its
     * data but keeps old row views attached would still report children.
     */
    @Test public void aReloadThatFailsLeavesNoStaleRowsDrawn() {
        admin();
        AdminConfigureFacilityActivity hub = Robolectric.buildActivity(AdminConfigureFacilityActivity.class).setup().get();
        loaded();
        ViewPager pager = hub.findViewById(R.id.simpleViewPager);
        View master = fragment(hub, FacilityMasterFragment.class).getView();
        // Baseline counts of two facilities, one history entry and one booking awaiting
        // verification, so an empty count later is a real change.
        assertEquals(2, rows(master, R.id.txtFacilityName).size());
        pager.setCurrentItem(1);
        loaded();
        View history = fragment(hub, AdminBookingHistoryFragment.class).getView();
        assertEquals(1, rows(history, R.id.tv_ID).size());
        employee();
        ConfigureFacilityActivity authority = Robolectric.buildActivity(ConfigureFacilityActivity.class).setup().get();
        loaded();
        View verify = fragment(authority, AdminVerifyFacilityFragment.class).getView();
        assertEquals(1, rows(verify, R.id.tv_facility_name).size());

        // Each page is left and shown again, and its reload is refused: the emptied lists draw no rows.
        serverAnswers(200, "{\"error\":true,\"message\":\"Try later.\"}");
        // Returning to page 0 makes the master reload against the refusing server.
        pager.setCurrentItem(0);
        waitFor("master drawn empty", () -> drawn(master) == 0);
        pager.setCurrentItem(1);
        waitFor("history drawn empty", () -> drawn(history) == 0);
        ViewPager tabs = authority.findViewById(R.id.simpleViewPager);
        // Leaving tab 0 and coming back makes the verify tab reload.
        tabs.setCurrentItem(1);
        tabs.setCurrentItem(0);
        waitFor("verify tab drawn empty", () -> drawn(verify) == 0);
    }

    /**
     * The cancelled-bookings page is added straight into the dashboard's content view, outside any
     * pager.
     */
    @Test public void cancelledBookingsPageShownAgainWithARefusedReloadDrawsNoStaleRows() throws Exception {
        post(Config.URL_cancelFacility, "{'client_id':'1','booking_id':'1','canceled_by':'farah@example.com','type':'Employee','comment':'Plans changed'}");
        session("E002", "Farah Field", "farah@example.com", "3", "0");
        AdminDashboardActivity host = Robolectric.buildActivity(AdminDashboardActivity.class).setup().get();
        AdminCancelBookingsFragment page = new AdminCancelBookingsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Marking the page visible starts its load, and the second call below starts the reload.
        page.setUserVisibleHint(true);
        loaded();
        // Farah's cancelled booking 1 is the single row.
        assertEquals(List.of("Conference Room"), rows(page.getView(), R.id.tv_facility_name));
        serverAnswers(200, "{\"error\":true,\"message\":\"Try later.\"}");
        page.setUserVisibleHint(true);
        waitFor("the page drawn empty", () -> drawn(page.getView()) == 0);
    }

    /**
     * Local server that replaces the shared one while replies are held; it stays null until
     * holdReplies first runs.
     */
    private HttpServer held;
    /**
     * Counts replies written by the server's handler thread and read by the test thread, which is
     * why it is atomic.
     */
    private final AtomicInteger answered = new AtomicInteger();

    @After public void stopHeld() {
        // Frees the port after a test that held replies.
        if (held != null) held.stop(0);
    }

    /** From now on each request waits for the returned latch, then gets this status and body. */
    private CountDownLatch holdReplies(int code, String body) throws Exception {
        // Stops the shared server and drops it so the port is free for the held one.
        stopServer();
        server = null;
        if (held != null) held.stop(0);
        CountDownLatch release = new CountDownLatch(1);
        answered.set(0);
        // Binds to the port named in the employeeapp.server property, so the app's requests reach
        // this server; a backlog of 0 means the system default.
        held = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getProperty("employeeapp.server")).getPort()), 0);
        held.createContext("/", ex -> {
            // Each request blocks here until the latch is released; with no executor set,
            // HttpServer runs handlers on its single dispatcher thread, so held requests are
            // answered in turn.
            try { release.await(); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
            // Counted after the body stream is closed, so a count of n means n replies were sent
            // in full.
            answered.incrementAndGet();
        });
        held.start();
        return release;
    }

    /** Lets the n held requests be answered and their replies reach the main looper. */
    private void land(CountDownLatch release, int n) {
        // A single countDown releases all held requests at once.
        release.countDown();
        waitFor(n + " replies", () -> answered.get() == n);
        // About 300 ms of idling and sleeping lets the client's callbacks post their results to
        // the main looper and run there.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
    }

    /**
     * For a valid empty reply and for an HTML 500, pages are destroyed or removed while their
     * requests are held, then the replies are released; the test has no assertions and passes when
     * the late replies raise nothing.
     */
    @Test public void repliesThatLandAfterTheirPageIsGoneTouchNothing() throws Exception {
        admin();
        for (String[] reply : new String[][] {{"200", "{\"error\":false,\"tasks\":[]}"}, {"500", "<html>Server error</html>"}}) {
            int code = Integer.parseInt(reply[0]);
            // Facility master and booking history: the hub closes while both lists are on their way.
            CountDownLatch release = holdReplies(code, reply[1]);
            ActivityController<AdminConfigureFacilityActivity> hub = Robolectric.buildActivity(AdminConfigureFacilityActivity.class).setup();
            ((ViewPager) hub.get().findViewById(R.id.simpleViewPager)).setCurrentItem(1);
            // Lets the history page send its request before the hub is torn down.
            shadowOf(Looper.getMainLooper()).idle();
            hub.pause().stop().destroy();
            // Two held requests: the master list and the booking history.
            land(release, 2);
            // Verify tab of the authority's screen.
            release = holdReplies(code, reply[1]);
            // The authority screen is destroyed right after setup, before its verify list arrives.
            Robolectric.buildActivity(ConfigureFacilityActivity.class).setup().pause().stop().destroy();
            land(release, 1);
            // Cancelled bookings: the page goes before its connection check answers, and before its list arrives.
            release = holdReplies(code, reply[1]);
            AdminDashboardActivity host = Robolectric.buildActivity(AdminDashboardActivity.class).setup().get();
            // Pass 0 removes the page before the main looper runs; pass 1 idles first, so the page
            // gets further before it is removed.
            for (int i = 0; i < 2; i++) {
                AdminCancelBookingsFragment page = new AdminCancelBookingsFragment();
                host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
                page.setUserVisibleHint(true);
                if (i == 1) shadowOf(Looper.getMainLooper()).idle();
                host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
            }
            // Across both pages, one request reaches this server.
            land(release, 1);
        }
    }
}
