/*
 * Drives the Configure Facility screen as the authorising employee and checks its three pager
 * pages: bookings waiting to be verified, invitations, and booking history. The tests load,
 * search, cancel, confirm and rebind rows, then read what each list shows. loaded waits for the
 * progress dialog that each request opens to close. list measures and lays out a page's
 * RecyclerView so its children exist, and row, rows and tap read or click views inside those
 * children. post, book and listing call the server directly, either to add another user's data or
 * to build a list reply from a real one.
 */
package com.solnemex.employeeapp.activity;

import static com.solnemex.employeeapp.activity.ViewVisitorJobTest.settle;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.fragment.EmpAuthorityBookingHistoryFragment;
import com.solnemex.employeeapp.fragment.InvitationFragment;
import com.solnemex.employeeapp.fragment.admin.AdminVerifyFacilityFragment;
import com.solnemex.employeeapp.utils.Config;
import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: Configure Facility, for the employee who authorises a facility (E001, facility 1). */
public class ConfigureFacilityJobTest extends JobTest {

    @Test public void authoritySeesInvitationCancelsPendingBookingWithReasonAndSeesItInHistory() {
        employee();
        // Tile index 3 matches ConfigureFacilityActivity's place in DrawerJobTest.TILES.
        ConfigureFacilityActivity a = openTile(Robolectric.buildActivity(DrawerActivity.class).setup().get(), 3, ConfigureFacilityActivity.class);
        View verify = fragment(a, AdminVerifyFacilityFragment.class).getView();
        // Rows are read only after the list request's progress dialog has closed, so they are
        // already bound to the reply.
        loaded();
        assertEquals(List.of("Conference Room", "Booked by Farah Field"), row(verify, 0, R.id.tv_facility_name, R.id.tv_status));

        ViewPager pager = a.findViewById(R.id.simpleViewPager);
        pager.setCurrentItem(1);
        // Selecting page 1 makes it send its own request, so the wait has to be repeated before
        // its rows are read.
        loaded();
        View invitations = fragment(a, InvitationFragment.class).getView();
        assertEquals(List.of("Conference Room", "Invited By : Farah Field"), row(invitations, 0, R.id.tv_facility_name, R.id.tv_Invited_by));

        pager.setCurrentItem(0);
        // The wait after going back to page 0 lets any reload it starts finish before the cancel
        // button in row 0 is tapped.
        loaded();
        tap(verify, 0, R.id.btn_cancel);
        // The cancel button opens an AlertDialog whose custom view is the reason field; the text
        // typed into it reappears later as the cancel comment in history.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Room under repair");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Cancelled successfully");
        // The only pending booking is gone, so the list is empty and the empty-state text is shown
        // instead.
        assertEquals(List.of(), rows(verify, R.id.tv_ID));
        assertEquals(a.getString(R.string.str_no_record), ((TextView) verify.findViewById(R.id.text_no_record)).getText().toString());

        pager.setCurrentItem(2);
        loaded();
        View history = fragment(a, EmpAuthorityBookingHistoryFragment.class).getView();
        // History still holds booking 1, now with the cancelling employee's status line and the
        // reason typed above.
        assertEquals(List.of("1"), rows(history, R.id.tv_ID));
        assertEquals(List.of("Booking cancelled by Admin Evan Employee", "Room under repair"), row(history, 0, R.id.tv_status, R.id.cancel_comment));
    }

    @Test public void afterASearchCancelAndConfirmActOnTheRowShown() throws Exception {
        employee();
        // A second facility that E001 authorises, booked twice by E002 after booking 1: the list is 3, 2, 1.
        post(Config.URL_createFacilityWithAuthorityJson, "{'client_id':'1','employee_id':'A001','facility_name':'Board Room',"
                + "'availability_status':'1','booking_access_status':'1','jArray':['E001']}");
        book("E002", "3", "2099-01-05", "2099-01-05", "09:00", "10:00");
        book("E002", "3", "2099-01-06", "2099-01-06", "09:00", "10:00");
        // The activity is built directly rather than from the home tile, so the pager starts on
        // the verify page.
        ConfigureFacilityActivity a = Robolectric.buildActivity(ConfigureFacilityActivity.class).setup().get();
        View verify = fragment(a, AdminVerifyFacilityFragment.class).getView();
        loaded();
        assertEquals(List.of("3", "2", "1"), rows(verify, R.id.tv_ID));

        MenuItem search = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Submitting "CONF" leaves only booking 1, which shows that the filter ignores case.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("CONF", true);
        assertEquals(List.of("1"), rows(verify, R.id.tv_ID));
        // Row 0 of the filtered list is booking 1, while position 0 of the full list is booking 3,
        // so the cancel has to act on the row that is shown.
        tap(verify, 0, R.id.btn_cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Cancelled successfully");
        assertEquals(List.of(), rows(verify, R.id.tv_ID));
        // Collapsing the search removes the filter, and the two remaining bookings come back
        // without booking 1.
        search.collapseActionView();
        assertEquals(List.of("3", "2"), rows(verify, R.id.tv_ID));

        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("board", true);
        // "board" matches bookings 3 and 2, so row 1 is booking 2; verifying it leaves only
        // booking 3 pending.
        tap(verify, 1, R.id.btn_verify);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Booking confirmed successfully.");
        // Confirming is followed by another request, so the rows are read only after its progress
        // dialog closes.
        loaded();
        assertEquals(List.of("3"), rows(verify, R.id.tv_ID));
        // Booking 3 alone remains even without the filter, so the unfiltered list has dropped the
        // confirmed booking too.
        search.collapseActionView();
        assertEquals(List.of("3"), rows(verify, R.id.tv_ID));

        ((ViewPager) a.findViewById(R.id.simpleViewPager)).setCurrentItem(2);
        loaded();
        View history = fragment(a, EmpAuthorityBookingHistoryFragment.class).getView();
        // History keeps all three bookings, each with its own status: 3 pending, 2 confirmed, 1
        // cancelled.
        assertEquals(List.of("3", "2", "1"), rows(history, R.id.tv_ID));
        assertEquals(List.of("Booking confirmation is pending", "Booking confirmed by Admin", "Booking cancelled by Admin Evan Employee"),
                rows(history, R.id.tv_status));
    }

    /** Waits until the progress dialog has closed, i.e. the reply to the request that opened it has arrived. */
    public static void loaded() {
        // The null check covers the time before any dialog exists, and the showing check covers a
        // request still in flight. A closed dialog from an earlier request passes at once, so this
        // is only meaningful right after the step that opens a new one.
        waitFor("the reply", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Returns the first fragment of the requested type; the AssertionError names the type, so
        // the failure message says which page was missing.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The text of view id in every row that the list under root shows (none while the list is hidden). */
    public static List<String> rows(View root, int id) {
        RecyclerView list = list(root);
        List<String> out = new ArrayList<>();
        // shown(list) is checked on every pass, so a hidden list gives an empty result even if it
        // still has children. With one id each row adds one text, for example ["3", "2", "1"] for
        // tv_ID.
        for (int i = 0; shown(list) && i < list.getChildCount(); i++) out.addAll(row(root, i, id));
        return out;
    }

    /** The texts of the given views in row i of the list under root. */
    public static List<String> row(View root, int i, int... ids) {
        List<String> out = new ArrayList<>();
        // list(root) is measured again for each id. A row index beyond the laid-out children, or
        // an id that is not a TextView, makes this throw.
        for (int id : ids) out.add(((TextView) list(root).getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /**
     * Clicks the view inside the child at that layout position, which after filtering is the shown
     * row and not the item at that position in the unfiltered data.
     */
    public static void tap(View root, int row, int id) {
        list(root).getChildAt(row).findViewById(id).performClick();
    }

    static RecyclerView list(View root) {
        // A fixed 1080 by 5000 px measure and layout pass makes the RecyclerView create and bind
        // children for the rows that fit. Every helper goes through this, so the children match
        // the adapter's current data each time they are read.
        RecyclerView list = root.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** Another user's booking, made straight at the stand-in (times "" for a facility booked by the day). */
    public static void book(String employee, String facility, String from, String to, String fromTime, String toTime) throws Exception {
        // The values are concatenated without escaping, so none may contain a quote, and an empty
        // jArray invites nobody.
        post(Config.URL_bookFacilityJson, "{'client_id':'1','employee_id':'" + employee + "','facility_id':'" + facility + "','from_date':'"
                + from + "','to_date':'" + to + "','from_time':'" + fromTime + "','to_time':'" + toTime + "','jArray':[]}");
    }

    /** What another user does meanwhile: a call straight to the stand-in (JSON, ' for "), which must succeed. */
    public static void post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        // Every single quote becomes a double quote, so a value cannot contain an apostrophe.
        c.getOutputStream().write(json.replace('\'', '"').getBytes(UTF_8));
        // An HTTP error status or a failed connection makes getInputStream throw, which fails the
        // calling test.
        String reply = new String(c.getInputStream().readAllBytes(), UTF_8);
        // Only a reply containing "error":false written without spaces passes, and the whole reply
        // is used as the failure message.
        assertTrue(reply, reply.contains("\"error\":false"));
    }

    @Test public void reusedRowsShowTheirOwnBookingAndOneTodayWithoutStartTimeIsListed() throws Exception {
        employee();
        // All three dates come from the clock, so the expired, same-day and future cases hold on
        // whatever day the test runs.
        String past = LocalDate.now().minusDays(1).toString(), today = LocalDate.now().toString(), later = LocalDate.now().plusDays(2).toString();
        // Eight copies of booking 1: 0 yesterday, 1 unchanged, 2 today with an empty from_time, 3
        // and 4 cancelled with and without a reason, and 5 to 7 confirmed with different ratings
        // and comments. Row 1's expected date shows that booking 1 is dated two days ahead.
        serverAnswers(200, listing("from_date=" + past + ",to_date=" + past, "", "from_date=" + today + ",to_date=" + today + ",from_time=",
                "delete_status=1,cancel_facility_comment=Plans changed", "delete_status=1", "verification_status=1,avg_rating=4.0,comment=Well kept",
                "verification_status=1", "verification_status=1,avg_rating=3.0"));
        ConfigureFacilityActivity a = Robolectric.buildActivity(ConfigureFacilityActivity.class).setup().get();
        View verify = fragment(a, AdminVerifyFacilityFragment.class).getView();
        loaded();
        // Only the expired, unchanged and same-day copies are listed on the verify page, in the
        // order of the reply.
        assertEquals(List.of(past, later, today), rows(verify, R.id.tv_date));
        // Today's booking with no start time still offers its cancel option.
        assertTrue(shown(list(verify).getChildAt(2).findViewById(R.id.ll_cancel_pay)));
        // The expired row's holder reused for the open booking offers its cancel again.
        assertFalse(shown(list(verify).getChildAt(0).findViewById(R.id.ll_cancel_pay)));
        // Rebinding row 0's holder to item 1, the future booking, has to undo what the expired
        // binding set: cancel shown and the expired marker hidden.
        View open = rebind(verify, 0, 1);
        assertTrue(shown(open.findViewById(R.id.ll_cancel_pay)));
        assertFalse(shown(open.findViewById(R.id.txt_expired)));

        ((ViewPager) a.findViewById(R.id.simpleViewPager)).setCurrentItem(2);
        loaded();
        View history = fragment(a, EmpAuthorityBookingHistoryFragment.class).getView();
        // History lists all eight rows of the reply.
        assertEquals(8, rows(history, R.id.tv_ID).size());
        assertFalse(shown(list(history).getChildAt(2).findViewById(R.id.txt_expired)));
        // Reused holders: a cancelled booking without reason, a rated one without comment, a confirmed unrated one.
        assertEquals(List.of("Plans changed"), row(history, 3, R.id.cancel_comment));
        // The holder of row 3, cancelled with a reason, is bound to item 4, which has none. The
        // reason area stays visible, but the old reason text must be cleared.
        View cancelled = rebind(history, 3, 4);
        assertTrue(shown(cancelled.findViewById(R.id.ll_cancelReason)));
        assertEquals(List.of(""), row(history, 3, R.id.cancel_comment));
        assertEquals(List.of("Well kept"), row(history, 5, R.id.rating_comment));
        // Row 5 held rating 4.0 with a comment; bound to item 7, rated 3.0 with no comment, it
        // must show 3 and an empty comment.
        View rated = rebind(history, 5, 7);
        assertEquals(3f, ((RatingBar) rated.findViewById(R.id.ratingBarCount)).getRating(), 0f);
        assertEquals(List.of(""), row(history, 5, R.id.rating_comment));
        // Binding item 5 again puts a rating and a comment back into the holder, so binding item
        // 6, confirmed but unrated, proves both are reset to 0 and empty.
        rebind(history, 5, 5);
        View unrated = rebind(history, 5, 6);
        assertTrue(shown(unrated.findViewById(R.id.ll_ratingComment)));
        assertEquals(0f, ((RatingBar) unrated.findViewById(R.id.ratingBarCount)).getRating(), 0f);
        assertEquals(List.of(""), row(history, 5, R.id.rating_comment));
    }

    /** A list reply of the stand-in's booking 1, once per row given as changed fields ("key=value,..."). */
    public static String listing(String... rows) throws Exception {
        // Fetches the real booked list, uses its first task as a template, and adds one copy per
        // argument with the listed fields overridden.
        HttpURLConnection c = (HttpURLConnection) new URL(Config.URL_getFacilityBooked).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{\"client_id\":\"1\"}".getBytes(UTF_8));
        String one = new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getJSONArray("tasks").getJSONObject(0).toString();
        JSONArray tasks = new JSONArray();
        for (String row : rows) {
            JSONObject r = new JSONObject(one);
            // Each pair splits on its first '=' only, so a value may contain '=', but every ','
            // starts a new pair. Empty pairs are skipped, so "" gives an unchanged copy, and a
            // pair without '=' throws. Example: "delete_status=1" sets delete_status to the string
            // "1".
            for (String kv : row.split(",")) if (!kv.isEmpty()) r.put(kv.split("=", 2)[0], kv.split("=", 2)[1]);
            tasks.put(r);
        }
        return new JSONObject().put("error", false).put("tasks", tasks).toString();
    }

    /** Binds the holder of the shown row to another item, as scrolling does when it reuses a row; returns the row. */
    @SuppressWarnings("unchecked")
    public static View rebind(View root, int row, int item) {
        // onBindViewHolder is called on the adapter directly with any item position, without
        // telling the RecyclerView. The row reads that follow rely on the rebound texts staying in
        // place.
        RecyclerView.ViewHolder h = list(root).getChildViewHolder(list(root).getChildAt(row));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list(root).getAdapter()).onBindViewHolder(h, item);
        return h.itemView;
    }

    @Test public void aFailedReloadLeavesNoStaleInvitationOrHistoryRows() {
        // The first visits load one history row and one invitation row. After the server starts
        // answering with an HTML page, each revisit must leave its list empty.
        employee();
        ConfigureFacilityActivity a = Robolectric.buildActivity(ConfigureFacilityActivity.class).setup().get();
        loaded();
        ViewPager pager = a.findViewById(R.id.simpleViewPager);
        pager.setCurrentItem(2);
        // The wait here polls the child count because the page's own request is awaited, not the
        // first progress dialog.
        RecyclerView history = list(fragment(a, EmpAuthorityBookingHistoryFragment.class).getView());
        waitFor("the history row", () -> history.getChildCount() == 1);
        pager.setCurrentItem(1);
        RecyclerView invitations = list(fragment(a, InvitationFragment.class).getView());
        waitFor("the invitation row", () -> invitations.getChildCount() == 1);

        // Every later request gets status 200 with an HTML body instead of JSON.
        serverAnswers(200, "<html>Server error</html>");
        pager.setCurrentItem(2);
        waitFor("no stale history rows", () -> history.getChildCount() == 0);
        pager.setCurrentItem(1);
        waitFor("no stale invitation rows", () -> invitations.getChildCount() == 0);
    }

    @Test public void aLateReplyAfterLeavingTheInvitationsOrHistoryTouchesNothing() throws Exception {
        employee();
        ActivityController<ConfigureFacilityActivity> c = Robolectric.buildActivity(ConfigureFacilityActivity.class).setup();
        loaded();
        server.stop();
        server = null;
        // No invitations: the reply lands after the screen has gone.
        HttpServer late = ViewVisitorJobTest.answersLate(200, "{\"error\":false,\"message\":\"No record found.\",\"tasks\":[]}");
        try {
            ((ViewPager) c.get().findViewById(R.id.simpleViewPager)).setCurrentItem(1);
            // Draining the main looper sends the invitations request before the activity is torn
            // down, so the late reply arrives at a destroyed screen. Any exception it caused would
            // fail the test.
            shadowOf(Looper.getMainLooper()).idle();
            c.pause().stop().destroy();
            settle();
            // A new activity replaces the destroyed one, so the history case starts from a live
            // screen.
            c = Robolectric.buildActivity(ConfigureFacilityActivity.class).setup();
            loaded();
        } finally {
            // Stopping the delayed server in finally keeps it from outliving this test even when a
            // step fails.
            late.stop(0);
        }

        // The history request fails after the screen has gone.
        late = ViewVisitorJobTest.answersLate(500, "<html>Server error</html>");
        try {
            ((ViewPager) c.get().findViewById(R.id.simpleViewPager)).setCurrentItem(2);
            shadowOf(Looper.getMainLooper()).idle();
            c.pause().stop().destroy();
            settle();
        } finally {
            late.stop(0);
        }
    }

}
