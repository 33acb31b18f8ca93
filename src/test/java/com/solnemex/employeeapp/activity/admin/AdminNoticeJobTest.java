/*
 * Exercises the admin's notices from the dashboard's Notice tile. It covers posting notices for
 * all members or for one employee with a camera photo, which employees see which notices, the
 * who-viewed sheet, form validation, and replies the app cannot read. The private helpers chain
 * screens by taking the intent each one starts with next() and building the following activity
 * from it, because Robolectric records started activities without launching them. Role switches
 * through the session helpers let one test check an admin's post from an employee's screen or from
 * Farah's.
 */
package com.solnemex.employeeapp.activity.admin;

import static com.solnemex.employeeapp.activity.NoticeJobTest.rows;
import static com.solnemex.employeeapp.activity.NoticeJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.activity.DisplayNoticeActivity;
import com.solnemex.employeeapp.activity.ViewNoticeActivity;
import com.solnemex.employeeapp.fragment.admin.ViewedNoticeFragment;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 21: the admin's notices, from the admin grid's "Notice" tile. */
public class AdminNoticeJobTest extends JobTest {
    /**
     * Tile 1 of the admin dashboard must start the notice list.
     */
    private static AdminViewNoticeActivity noticesFromAdminGrid() {
        admin();
        return openTile(Robolectric.buildActivity(AdminDashboardActivity.class).setup().get(), 1, AdminViewNoticeActivity.class);
    }

    /**
     * Opens the add screen through the list's FAB and fills in the title and description; nothing
     * is posted yet.
     */
    private static AddNoticeActivity fill(AdminViewNoticeActivity list, String title, String description) {
        list.findViewById(R.id.fabNotice).performClick();
        AddNoticeActivity a = Robolectric.buildActivity(AddNoticeActivity.class, next(list)).setup().get();
        ((EditText) a.findViewById(R.id.notice_title)).setText(title);
        ((EditText) a.findViewById(R.id.notice_detail)).setText(description);
        return a;
    }

    /**
     * Posting finishes the add screen, so finishing is awaited; the started intent is then built
     * into a fresh list.
     */
    private static AdminViewNoticeActivity post(AddNoticeActivity a) {
        a.findViewById(R.id.btnPost).performClick();
        waitFor("the notice list again", a::isFinishing);
        assertEquals("Notice added successfully.", ShadowToast.getTextOfLatestToast());
        return Robolectric.buildActivity(AdminViewNoticeActivity.class, next(a)).setup().get();
    }

    /**
     * Builds and starts a screen with the given intent, which the tests pass as null when the
     * screen needs none.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test public void addNoticesForAllAndForOneEmployeeWithAndWithoutPhoto() {
        AdminViewNoticeActivity list = noticesFromAdminGrid();
        // The two seeded notices: an individual one is labelled with the employee's name and id, a
        // general one with All Members.
        assertEquals(List.of("Sales review / Farah Field (E002)", "Office closed on Friday / All Members"), rows(list, 2));

        list = post(fill(list, "Lift service", "The lift stops at noon."));

        AddNoticeActivity a = fill(list, "Parking pass", "Collect your new pass.");
        // Choosing the individual option reveals the employee spinner's layout.
        a.findViewById(R.id.rbIndividual).performClick();
        assertTrue(shown(a.findViewById(R.id.rlSpFlat)));
        Spinner employees = a.findViewById(R.id.spinnerEmployee);
        // Four entries and a selected view mean the employee reply has filled the spinner and laid
        // it out.
        waitFor("the employees", () -> employees.getAdapter().getCount() == 4 && employees.getSelectedView() != null);
        employees.setSelection(3, false);
        // getEmployeeId changes after the selection listener runs, so it is polled.
        waitFor("Farah picked", () -> a.getEmployeeId().equals("E002"));
        // Granting the camera and storage permissions up front keeps the photo option from asking
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.llSelectPhoto).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of the photo chooser starts an activity for a result.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Answers that started activity with an 8 by 8 red bitmap under the "data" extra, the form
        // a camera thumbnail reply takes.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(shown(a.findViewById(R.id.image_layout)));
        list = post(a);
        // New notices are listed before the seeded ones, latest first.
        assertEquals(List.of("Parking pass / Farah Field (E002)", "Lift service / All Members",
                "Sales review / Farah Field (E002)", "Office closed on Friday / All Members"), rows(list, 4));

        employee();
        // Evan sees only the All Members notices, not those addressed to Farah.
        assertEquals(List.of("Lift service / All Members", "Office closed on Friday / All Members"),
                rows(open(ViewNoticeActivity.class, null), 2));
        session("E002", "Farah Field", "farah@example.com", "3", "0");
        ViewNoticeActivity farah = open(ViewNoticeActivity.class, null);
        // Farah's own list shows her notice with her name but without the id.
        assertEquals("Parking pass / Farah Field", rows(farah, 4).get(0));
        DisplayNoticeActivity d = open(DisplayNoticeActivity.class, tap(farah, 0));
        // The photo loads after the screen opens, so the image view is polled.
        waitFor("the notice's photo", () -> ((ImageView) d.findViewById(R.id.imgNotice)).getDrawable() != null);
        assertEquals("Collect your new pass.", text(d, R.id.tvNoticeDescription));
    }

    /**
     * Evan reads a notice first, so the admin's screen for it has a view to count beyond Farah's
     * seeded one.
     */
    @Test public void adminSeesWhoViewedANotice() {
        employee();
        ViewNoticeActivity mine = open(ViewNoticeActivity.class, null);
        rows(mine, 1);
        DisplayNoticeActivity read = open(DisplayNoticeActivity.class, tap(mine, 0));
        // Waits until Evan's screen has loaded the notice before switching to the admin.
        waitFor("the notice", () -> text(read, R.id.tvNoticeTitle).equals("Office closed on Friday"));

        AdminViewNoticeActivity list = noticesFromAdminGrid();
        rows(list, 2);
        Intent show = tap(list, 1);
        // Tapping from the admin list tags the intent with caller Admin.
        assertEquals("Admin", show.getStringExtra("caller"));
        DisplayNoticeActivity d = open(DisplayNoticeActivity.class, show);
        // Farah's seeded view, Evan's above and the admin's own, which the count includes; the list,
        // asked for at the same time, may come before or after the admin's view is recorded.
        waitFor("the viewers", () -> text(d, R.id.view_count).equals("3") && d.getViewedList().size() >= 2);
        // The count block is shown on the admin's display of the notice.
        assertTrue(shown(d.findViewById(R.id.relative_count)));
        d.findViewById(R.id.relative_count).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewedNoticeFragment sheet = null;
        // The sheet is found among the activity's fragments once its show transaction has run on
        // the idled looper.
        for (Object f : d.getSupportFragmentManager().getFragments()) if (f instanceof ViewedNoticeFragment) sheet = (ViewedNoticeFragment) f;
        ListView viewers = sheet.getView().findViewById(R.id.listViewDetails);
        int n = viewers.getAdapter().getCount();
        // The header puts two spaces before the row count.
        assertEquals("Viewed by  " + n, ((TextView) sheet.getView().findViewById(R.id.viewedBy)).getText().toString());
        StringBuilder seen = new StringBuilder();
        // Only the first two rows are checked, since the admin's own row may not be listed yet.
        for (int i = 0; i < 2; i++) {
            View row = viewers.getAdapter().getView(i, null, viewers);
            for (int id : new int[] {R.id.EmpName, R.id.EmpId, R.id.email}) {
                TextView t = row.findViewById(id);
                // Hidden fields are skipped; the email closes a row, and the other fields are
                // separated by a comma and a space.
                if (shown(t)) seen.append(t.getText()).append(id == R.id.email ? "\n" : ", ");
            }
        }
        assertEquals("Farah Field (Employee), E002, farah@example.com\n"
                + "Evan Employee (Employee), E001, employee@example.com\n", seen.toString());
    }

    /**
     * Each check answers with a toast right after the click, so no waiting is needed and no
     * request is made.
     */
    @Test public void missingTitleDescriptionOrEmployeeIsRefusedBeforeAnyRequest() {
        AdminViewNoticeActivity list = noticesFromAdminGrid();
        AddNoticeActivity a = fill(list, "", "Text");
        a.findViewById(R.id.btnPost).performClick();
        assertEquals("Notice title is required.", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.notice_title)).setText("Title");
        ((EditText) a.findViewById(R.id.notice_detail)).setText("");
        a.findViewById(R.id.btnPost).performClick();
        assertEquals("Notice description is required.", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.notice_detail)).setText("Text");
        a.findViewById(R.id.rbIndividual).performClick();
        // Lets the layout change from the radio click run before posting.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btnPost).performClick();
        assertEquals("Please select employee.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // No screen was started, and the add screen stays open after the refusals.
        assertNull(next(a));
        assertFalse(a.isFinishing());
    }

    /**
     * Returns the who-viewed sheet among the activity's fragments, or fails the test with an
     * AssertionError if none is attached.
     */
    private static ViewedNoticeFragment sheet(DisplayNoticeActivity d) {
        for (Object f : d.getSupportFragmentManager().getFragments()) if (f instanceof ViewedNoticeFragment) return (ViewedNoticeFragment) f;
        throw new AssertionError("no sheet");
    }

    @Test public void whoViewedSheetKeepsItsViewersWhenTheScreenIsRecreated() {
        AdminViewNoticeActivity list = noticesFromAdminGrid();
        rows(list, 2);
        ActivityController<DisplayNoticeActivity> c = Robolectric.buildActivity(DisplayNoticeActivity.class, tap(list, 1)).setup();
        waitFor("the viewers", () -> c.get().getViewedList().size() >= 1);
        c.get().findViewById(R.id.relative_count).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String header = ((TextView) sheet(c.get()).getView().findViewById(R.id.viewedBy)).getText().toString();
        // Destroys and rebuilds the activity; the restored sheet's header and list must match the
        // count shown before recreation.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        View again = sheet(c.get()).getView();
        assertEquals(header, ((TextView) again.findViewById(R.id.viewedBy)).getText().toString());
        assertEquals(header, "Viewed by  " + ((ListView) again.findViewById(R.id.listViewDetails)).getAdapter().getCount());
    }

    @Test public void employeeSpinnerTakesTheFetchedEmployeesAndUnreadableRepliesCloseTheProgress() {
        AdminViewNoticeActivity list = noticesFromAdminGrid();
        rows(list, 2);
        AddNoticeActivity a = fill(list, "Lift service", "The lift stops at noon.");
        Spinner employees = a.findViewById(R.id.spinnerEmployee);
        // The spinner's adapter fills asynchronously; the count of four is awaited, then checked
        // through the spinner itself.
        waitFor("the employees", () -> employees.getAdapter().getCount() == 4);
        assertEquals(4, employees.getCount());

        // Later requests get a 200 whose HTML body the app cannot parse as JSON.
        serverAnswers(200, "<html>Server error</html>");
        ShadowToast.reset();
        a.findViewById(R.id.btnPost).performClick();
        // Exactly one toast reports the failure; after it, the progress dialog must be dismissed
        // and the add screen kept open.
        waitFor("a message", () -> ShadowToast.shownToastCount() == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());

        ShadowToast.reset();
        // The list screen, loading with the same unreadable reply, must also toast once and close
        // its progress dialog.
        Robolectric.buildActivity(AdminViewNoticeActivity.class).setup();
        waitFor("a message", () -> ShadowToast.shownToastCount() == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void aNoticeDatedInAnotherFormIsListed() {
        admin();
        // The reply's only notice carries its date with slashes and the day first; the list must
        // still show it.
        serverAnswers(200, "{\"error\":false,\"tasks\":[{\"NoticeID\":\"7\",\"Subject\":\"Fire drill\",\"notice_type\":\"All Members\","
                + "\"UpdateDate\":\"16/12/2026\",\"emp_name\":\"\",\"employee_id\":\"\"}]}");
        AdminViewNoticeActivity a = Robolectric.buildActivity(AdminViewNoticeActivity.class).setup().get();
        assertEquals(List.of("Fire drill / All Members"), rows(a, 1));
    }
}
