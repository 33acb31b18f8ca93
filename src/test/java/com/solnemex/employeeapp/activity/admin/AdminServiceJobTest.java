/*
 * Drives the admin's service list screen under Robolectric against the test server, which starts
 * out holding two services, Projector and Tea and coffee. Each test logs in as admin and builds
 * the add-service activity, either directly or from the intent the facility hub's services button
 * fires. It waits for the rows to load, then types a name and presses add, or confirms a row's
 * delete dialog. It reads back the toasts and the rows the shared rows helper binds. The cases are
 * the plain path, refusals by the screen and by the server, a double delete, and an unreadable
 * reload.
 */
package com.solnemex.employeeapp.activity.admin;

import static com.solnemex.employeeapp.activity.ConfigureFacilityJobTest.rows;
import static com.solnemex.employeeapp.activity.ConfigureFacilityJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 20: the admin's services (the services button of the facility hub). */
public class AdminServiceJobTest extends JobTest {

    @Test public void adminListsAddsAndRemovesServices() {
        admin();
        // The hub is built only so its services button can be pressed; next(hub) then returns the
        // intent that press started, so the add screen opens the way a user reaches it.
        AdminConfigureFacilityActivity hub = Robolectric.buildActivity(AdminConfigureFacilityActivity.class).setup().get();
        hub.findViewById(R.id.fab_service).performClick();
        AdminAddServiceActivity a = Robolectric.buildActivity(AdminAddServiceActivity.class, next(hub)).setup().get();
        View screen = a.findViewById(android.R.id.content);
        // The list loads asynchronously, so the test polls until both rows are bound before it
        // checks their order.
        waitFor("services", () -> rows(screen, R.id.tv_service).size() == 2);
        assertEquals(List.of("Projector", "Tea and coffee"), rows(screen, R.id.tv_service));

        EditText name = a.findViewById(R.id.ed_service);
        name.setText("Whiteboard");
        a.findViewById(R.id.btn_add).performClick();
        waitForToast("Service added successfully.");
        waitFor("the new service", () -> rows(screen, R.id.tv_service).size() == 3);
        assertEquals(List.of("Projector", "Tea and coffee", "Whiteboard"), rows(screen, R.id.tv_service));
        // A successful add empties the name field, so the empty string shows the form was reset
        // for the next entry.
        assertEquals("", name.getText().toString());

        // Tapping delete on row 0 only opens a confirmation; its positive button sends the
        // removal, after which Projector is gone and the other rows move up.
        tap(screen, 0, R.id.btnDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Removed successfully");
        assertEquals(List.of("Tea and coffee", "Whiteboard"), rows(screen, R.id.tv_service));
    }

    @Test public void blankNameIsRefusedBeforeAnyRequestAndAnExistingOneByTheServer() {
        admin();
        AdminAddServiceActivity a = Robolectric.buildActivity(AdminAddServiceActivity.class).setup().get();
        View screen = a.findViewById(android.R.id.content);
        waitFor("services", () -> rows(screen, R.id.tv_service).size() == 2);
        EditText name = a.findViewById(R.id.ed_service);
        // Spaces alone count as a blank name, so the screen refuses before any request; a null
        // latest dialog shows that no progress dialog was ever opened.
        name.setText("   ");
        a.findViewById(R.id.btn_add).performClick();
        waitForToast("Service name is required.");
        assertEquals(null, ShadowDialog.getLatestDialog());
        // The test expects the server to refuse lower-case "projector" as the existing Projector,
        // while the typed text stays in the field.
        name.setText("projector");
        a.findViewById(R.id.btn_add).performClick();
        waitForToast("Service already exists.");
        assertEquals("projector", name.getText().toString());
        assertEquals(List.of("Projector", "Tea and coffee"), rows(screen, R.id.tv_service));
    }

    @Test public void aRowRemovedTwiceQuicklyAndAFailedReloadLeaveTheShownListRight() {
        admin();
        AdminAddServiceActivity a = Robolectric.buildActivity(AdminAddServiceActivity.class).setup().get();
        View screen = a.findViewById(android.R.id.content);
        waitFor("services", () -> rows(screen, R.id.tv_service).size() == 2);
        // The first row's removal confirmed twice before either reply: only that row goes.
        for (int i = 0; i < 2; i++) {
            // Both confirmations are sent before either reply is handled, so two removals of row 0
            // are in flight; only Projector may disappear, not the row that moves into its place.
            tap(screen, 0, R.id.btnDelete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // One toast per reply, so a count of two means both removal replies were handled.
        waitFor("both removals", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(List.of("Tea and coffee"), rows(screen, R.id.tv_service));

        // An add succeeds but the reload that follows cannot be read: the emptied list is drawn empty.
        serverAnswers(200, "{\"error\":false,\"message\":\"Service added successfully.\"}");
        ((EditText) a.findViewById(R.id.ed_service)).setText("Whiteboard");
        // The answer set above carries no list of services, so the reload that follows the
        // successful add has nothing it can read.
        a.findViewById(R.id.btn_add).performClick();
        waitForToast("Service added successfully.");
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitFor("no row drawn", () -> {
            // Each poll moves the main looper on by 50 ms so posted layout work runs; zero
            // children means the old rows were dropped instead of being left on screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getChildCount() == 0;
        });
    }
}
