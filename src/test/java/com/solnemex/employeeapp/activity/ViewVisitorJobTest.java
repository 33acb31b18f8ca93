/*
 * Tests the visitor screen's History and Expected tabs against the HTTP server at the address in
 * the employeeapp.server property. openFromHome taps the first home grid tile and builds the
 * screen from the intent next(home) returns. row forces a layout of a RecyclerView and reads one
 * text view from the holder at a position, and waitForRow repeats that until the text matches.
 * Notification taps are replayed through newIntent, and actionDialog waits for a new, showing
 * dialog each time. Some tests replace the shared server with one that records request bodies or
 * answers late, and stopRecording shuts that one down after each test.
 */
package com.solnemex.employeeapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.adapter.VisitorAdapter;
import com.solnemex.employeeapp.fragment.MyDialogFragment;
import com.solnemex.employeeapp.fragment.MyDialogVisitorInfo;
import com.solnemex.employeeapp.services.PushMessageJobTest;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: the visitor screen's History and Expected tabs. */
public class ViewVisitorJobTest extends JobTest {
    /** Opens the visitor screen from the home tile "Visitor". */
    static ActivityController<ViewVisitorActivity> openFromHome() {
        DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridViewData);
        // A null view at position 0 runs the grid's item listener for the first tile.
        grid.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(ViewVisitorActivity.class, next(home)).setup();
    }

    /** The text of a view in the list's row (null while the list lacks that row). */
    static String row(View screen, int listId, int position, int id) {
        RecyclerView list = screen.findViewById(listId);
        // Returns null instead of failing while no adapter is set or the item count does not reach
        // the position, so waitForRow can keep polling.
        if (list.getAdapter() == null || list.getAdapter().getItemCount() <= position) return null;
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        // Measuring and laying out at an exact 1000×1000 makes the list bind holders for the rows
        // that fit, which findViewHolderForAdapterPosition needs.
        list.layout(0, 0, 1000, 1000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A row that does not fit in 1000 pixels has no holder and also yields null.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    static void waitForRow(View screen, int listId, int position, int id, String text) {
        waitFor("row " + text, () -> text.equals(row(screen, listId, position, id)));
    }

    private static Dialog actionDialog(ActivityController<ViewVisitorActivity> c, Intent intent) {
        // The dialog showing before the intent is kept, so an already open dialog is not taken for
        // the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        c.newIntent(intent);
        // The latest dialog must differ from the earlier one and be showing, so a dialog that was
        // created and then dismissed does not count.
        waitFor("action dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    /** Leaves the History tab and comes back, which reloads it. */
    private static void reloadShows(ViewVisitorActivity a, String status) {
        ViewPager pager = a.findViewById(R.id.simpleViewPager);
        // Moving to page 1 and back to page 0 makes the History tab load again. The wait then
        // checks the status in row 0.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        waitForRow(a.findViewById(android.R.id.content), R.id.recycler_view_visitor, 0, R.id.tv_visitor_status, status);
    }

    @Test public void historyListsVisitorsAndNotificationDialogAcceptsRejectsAndHolds() throws Exception {
        employee();
        ActivityController<ViewVisitorActivity> c = openFromHome();
        ViewVisitorActivity a = c.get();
        View screen = a.findViewById(android.R.id.content);
        waitForRow(screen, R.id.recycler_view_visitor, 0, R.id.tv_visitor_name, "Victor Visitor");
        assertEquals("Waiting", row(screen, R.id.recycler_view_visitor, 0, R.id.tv_visitor_status));

        // The notification's intent (SINGLE_TOP, no CLEAR_TASK) reaches the open screen's onNewIntent.
        Intent tap = PushMessageJobTest.deliver("Visitor", "Gate", "1", "http://127.0.0.1/visitor.jpg");
        assertEquals(ViewVisitorActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertEquals(0, tap.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

        // The same tap intent is replayed before each action below, so all three act on the same
        // visitor and overwrite its status.
        Dialog d = actionDialog(c, tap);
        assertEquals("Victor Visitor", text(d, R.id.tv_visitor_name));
        assertEquals("9100000001", text(d, R.id.tv_phone_number));
        assertEquals("09:30:00", text(d, R.id.tv_note));
        d.findViewById(R.id.btnAccept).performClick();
        waitForToast("Visitor accepted.");
        // The dialog closes after a successful accept, so the next action needs a fresh dialog
        // from a new intent.
        assertTrue(!d.isShowing());
        reloadShows(a, "Accepted by Evan Employee");

        d = actionDialog(c, tap);
        d.findViewById(R.id.btnReject).performClick();
        waitForToast("Visitor rejected.");
        reloadShows(a, "Rejected by Evan Employee");

        d = actionDialog(c, tap);
        d.findViewById(R.id.btnHold).performClick();
        // Hold does not send anything yet; it reveals the time picker layout.
        assertTrue(shown(d.findViewById(R.id.layoutTime)));
        // The two-argument form runs the real spinner (the one-argument shadow reports no view).
        ((Spinner) d.findViewById(R.id.spinnerTime)).setSelection(2, false);
        // No button press follows the selection, so choosing a time is what sends the hold and
        // brings the toast.
        waitForToast("Visitor on hold.");
        assertTrue(!d.isShowing());
        reloadShows(a, "On Hold by Evan Employee");
        VisitorAdapter rows = (VisitorAdapter) ((RecyclerView) a.findViewById(R.id.recycler_view_visitor)).getAdapter();
        // Spinner position 2 is stored as the hold time "10 min", read from the adapter's data.
        assertEquals("10 min", rows.getVisitorList().get(0).getHold_time());
    }

    @Test public void expectedTabListsVisitorsAndSharesTheOtp() {
        employee();
        ViewVisitorActivity a = openFromHome().get();
        View screen = a.findViewById(android.R.id.content);
        // The fab is hidden on the History tab and shows once the Expected tab is selected.
        assertTrue(!shown(a.findViewById(R.id.fabVisitorDetails)));
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertTrue(shown(a.findViewById(R.id.fabVisitorDetails)));
        waitForRow(screen, R.id.ExpectedRecyclerView, 0, R.id.tv_visitor_name, "Esha Guest (2)");
        assertEquals("Guest", row(screen, R.id.ExpectedRecyclerView, 0, R.id.tv_visitor_type));

        RecyclerView list = a.findViewById(R.id.ExpectedRecyclerView);
        // Holder 0 exists here because waitForRow has just laid out the list.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_resent_otp).performClick();
        // The share choices open as a MyDialogFragment with the tag "Sample Fragment", which is
        // how it is found.
        waitFor("share dialog", () -> a.getSupportFragmentManager().findFragmentByTag("Sample Fragment") != null);
        View share = ((MyDialogFragment) a.getSupportFragmentManager().findFragmentByTag("Sample Fragment")).getView();
        String otpText = "Your OTP is : 482913";

        share.findViewById(R.id.img_whatapp).performClick();
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.whatsapp", next(a).getDataString());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering a package named com.whatsapp with the shadow package manager is enough for
        // the second tap to take the sharing path.
        shadowOf(a.getPackageManager()).installPackage(whatsapp);
        share.findViewById(R.id.img_whatapp).performClick();
        // The started intent wraps the real share in EXTRA_INTENT, as a chooser does, so the inner
        // intent is the one checked.
        Intent sent = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(otpText));

        share.findViewById(R.id.img_email).performClick();
        sent = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        // Email uses ACTION_SENDTO with a mailto URI, so only mail apps can handle it.
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto", sent.getData().getScheme());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(otpText));

        share.findViewById(R.id.img_sms).performClick();
        // SMS is started directly, not wrapped. It is addressed by an sms: URI and carries its
        // text in sms_body.
        sent = next(a);
        assertEquals("sms:9100000002", sent.getDataString());
        assertTrue(sent.getStringExtra("sms_body").endsWith(otpText));

        share.findViewById(R.id.img_cancel).performClick();
        // Idling lets the dismissal's fragment transaction run before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("Sample Fragment"));
        assertEquals(ViewVisitorActivity.class.getName(), next(a).getComponent().getClassName());
    }

    private HttpServer recording;
    /**
     * The list is synchronized because the HttpServer handler adds bodies on its own thread while
     * the test thread clears and reads it.
     */
    private final List<String> posted = Collections.synchronizedList(new ArrayList<>());

    /** From now on every request gets this reply, and its body is kept in posted. */
    private void serverAnswersAndKeeps(String reply) throws Exception {
        // The shared server is stopped first, because the recording server has to bind the same
        // port taken from the employeeapp.server property.
        server.stop();
        server = null;
        // A backlog of 0 lets the system use its default.
        recording = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getProperty("employeeapp.server")).getPort()), 0);
        recording.createContext("/", ex -> {
            // Each request's whole body becomes one list entry, decoded as UTF-8, before the reply
            // is sent.
            posted.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count after UTF-8 encoding, not the string's length.
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        recording.start();
    }

    /** A server in the stand-in's place (the caller stops both) that gives every request this reply, half a second late. */
    public static HttpServer answersLate(int code, String reply) throws Exception {
        HttpServer late = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getProperty("employeeapp.server")).getPort()), 0);
        late.createContext("/", ex -> {
            // The sleep holds the handler thread for 500 ms, so the reply lands after the test has
            // moved on. An interruption becomes an unchecked error.
            try { Thread.sleep(500); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        late.start();
        // The caller owns the returned server and must stop it;
        // aLateExpectedListAfterLeavingTouchesNothing does so by keeping it in recording.
        return late;
    }

    @After public void stopRecording() {
        // stop(0) closes at once; recording stays null in tests that never replaced the server.
        if (recording != null) recording.stop(0);
    }

    /** Runs the main looper for a second, so that replies in flight land. */
    public static void settle() {
        // 100 rounds of idling with a 10 ms sleep each, about one second, give replies from other
        // threads time to be posted and run on the main looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
    }

    private static ActivityController<ViewVisitorActivity> openLoaded() {
        employee();
        ActivityController<ViewVisitorActivity> c = openFromHome();
        // Waiting for the first History row means the first load is done before a test changes the
        // server.
        waitForRow(c.get().findViewById(android.R.id.content), R.id.recycler_view_visitor, 0, R.id.tv_visitor_name, "Victor Visitor");
        return c;
    }

    @Test public void eachNotificationDialogActsOnItsOwnVisitorOneNotYetOutIncluded() throws Exception {
        ActivityController<ViewVisitorActivity> c = openLoaded();
        // %1$s reuses the first argument, so id "1" gets the name "V1". The following plain %s
        // still takes the second argument, the out time.
        String row = "{'VisitorID':'%s','VisitorName':'V%1$s','VisitorMobile':'1','VisitorPhoto':'','InTime':'2026-01-01 09:30:00',"
                + "'OutTime':'%s','VisitorAddress':'','insert_date':'','createdBy':'','VStatus':'Waiting'}";
        // Quotes are swapped after formatting so the JSON can be written without escapes. Visitor
        // 2 gets an empty OutTime.
        serverAnswersAndKeeps(("{'error':false,'message':'Visitor accepted.','tasks':[" + String.format(row, "1", "2026-01-01 10:00:00")
                + "," + String.format(row, "2", "") + "]}").replace('\'', '"'));
        // The reply lists two visitors, and the wait below expects one accept dialog for each.
        c.newIntent(new Intent(c.get(), ViewVisitorActivity.class).putExtra("visitor_id", "1"));
        List<Dialog> dialogs = new ArrayList<>();
        waitFor("both dialogs", () -> {
            dialogs.clear();
            // Only showing dialogs with an accept button count, which leaves out progress dialogs.
            // The list is rebuilt on every poll.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.btnAccept) != null) dialogs.add(d);
            return dialogs.size() == 2;
        });
        // The first dialog shows the clock part of its out time; the second, with no out time,
        // shows an empty field.
        assertEquals("10:00:00", text(dialogs.get(0), R.id.tv_out));
        assertEquals("", text(dialogs.get(1), R.id.tv_out));

        // Bodies from earlier requests are cleared so that only the accept's request is counted.
        posted.clear();
        dialogs.get(0).findViewById(R.id.btnAccept).performClick();
        waitForToast("Visitor accepted.");
        // Exactly one request must be posted, and it must carry "visitor_id=1&". The trailing &
        // keeps an id such as 10 from matching.
        assertTrue(posted.toString(), posted.size() == 1 && posted.get(0).contains("visitor_id=1&"));
        assertFalse(dialogs.get(0).isShowing());
        // Accepting in one dialog leaves the other visitor's dialog open.
        assertTrue(dialogs.get(1).isShowing());
    }

    @Test public void aReplyThatIsNotJsonClosesEachTabsProgress() {
        ViewVisitorActivity a = openLoaded().get();
        // From now on every reply is HTML, so each tab's load gets a body that is not JSON.
        serverAnswers(200, "<html>Server error</html>");
        ViewPager pager = a.findViewById(R.id.simpleViewPager);
        Dialog before = ShadowDialog.getLatestDialog();
        pager.setCurrentItem(1);
        // The test passes only when a new progress dialog appears and is no longer showing, so the
        // failed parse must still close it.
        waitFor("the Expected tab's progress closed", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        Dialog expected = ShadowDialog.getLatestDialog();
        pager.setCurrentItem(0);
        waitFor("the History tab's progress closed", () -> ShadowDialog.getLatestDialog() != expected && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void aLateExpectedListAfterLeavingTouchesNothing() throws Exception {
        ActivityController<ViewVisitorActivity> c = openLoaded();
        server.stop();
        server = null;
        // The late reply arrives after the screen is destroyed. The test passes if settle runs
        // that reply without throwing.
        recording = answersLate(200, "{\"error\":false,\"message\":\"No record found.\",\"tasks\":[]}");
        ((TabLayout) c.get().findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        c.pause().stop().destroy();
        settle();
    }

    @Test public void theVisitorInfoDialogClosesOnceTheServerAnswersAnAccept() {
        ViewVisitorActivity a = openLoaded().get();
        // The info dialog is built directly with fixed visitor data instead of coming from a
        // notification.
        MyDialogVisitorInfo info = MyDialogVisitorInfo.newInstance("", "Victor Visitor", "9100000001", "12 Market Road", "", "", "Waiting",
                "frontdesk@example.com", "", "1", "2026-01-01 09:30:00", "2026-01-01 10:00:00");
        info.show(a.getSupportFragmentManager(), "info");
        shadowOf(Looper.getMainLooper()).idle();
        // The out time shows only its clock part.
        assertEquals("10:00:00", ((TextView) info.getView().findViewById(R.id.tv_out)).getText().toString());
        info.getView().findViewById(R.id.btnAccept).performClick();
        // isAdded turns false once the fragment is removed, and the wait ties that to the server's
        // answer to the accept.
        waitFor("the dialog closed", () -> !info.isAdded());
        reloadShows(a, "Accepted by Evan Employee");
    }
}
