/*
 * Exercises the admin's employee list and the registration form reached from its floating button.
 * The list opens through the admin grid's tile at index 3. Rows are read by binding a fresh view
 * holder for every adapter position, and the toolbar's search view filters them. Registration
 * fills the text fields, picks a spinner department and presses register. The tests then check the
 * new row, a login with the new credentials, the form's refusals in order, and that an unreadable
 * list reply still ends with one toast and the progress dialog closed.
 */
package com.solnemex.employeeapp.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.activity.DrawerActivity;
import com.solnemex.employeeapp.activity.LoginActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 23: the company's employees, searched, and a new one registered who can then log in. */
public class ViewEmployeeJobTest extends JobTest {
    /** The employee list as the admin grid's tile "Employee" opens it, once loaded. */
    private static ViewEmployeeActivity openFromAdminGrid(int count) {
        ViewEmployeeActivity a = openTile(AdminDashboardJobTest.openFromHome(), 3, ViewEmployeeActivity.class);
        RecyclerView list = a.findViewById(R.id.ViewEmpRecyclerView);
        // The count comes from the adapter, not from laid-out children, so employees outside the
        // visible area still count.
        waitFor(count + " employees", () -> list.getAdapter().getItemCount() == count);
        return a;
    }

    /** One text view of every row the list's adapter binds. */
    private static List<String> rows(ViewEmployeeActivity a, int id) {
        RecyclerView list = a.findViewById(R.id.ViewEmpRecyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created and bound for each position, so every item is read however many
            // rows the screen has laid out; these holders are never attached to the list.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            out.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static RegisterEmployeeActivity openRegistration(ViewEmployeeActivity list) {
        list.findViewById(R.id.fabEmployee).performClick();
        // next(list) is the intent the floating button started, so registration opens as the
        // button launched it.
        RegisterEmployeeActivity a = Robolectric.buildActivity(RegisterEmployeeActivity.class, next(list)).setup().get();
        Spinner departments = a.findViewById(R.id.spinDepartmentEmployee);
        // The spinner holds four entries once the department fetch lands; position 0 is refused as
        // no department, so real departments sit at 1 to 3.
        waitFor("departments", () -> departments.getAdapter().getCount() == 4);
        return a;
    }

    private static void register(RegisterEmployeeActivity a, String name, String id, String mobile, String email, int department) {
        ((EditText) a.findViewById(R.id.enterName)).setText(name);
        ((EditText) a.findViewById(R.id.enterId)).setText(id);
        ((EditText) a.findViewById(R.id.enterMobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.enterEmail)).setText(email);
        ((Spinner) a.findViewById(R.id.spinDepartmentEmployee)).setSelection(department);
        // Idling after setSelection lets the spinner's selection callback run before the click, so
        // the form sees the chosen department.
        shadowOf(a.getMainLooper()).idle();
        a.findViewById(R.id.btnRegister).performClick();
        // The second idle runs what the click posted, so the latest toast belongs to this attempt
        // when the caller reads it.
        shadowOf(a.getMainLooper()).idle();
    }

    @Test public void searchByNameEmailMobileOrDepartment() {
        ViewEmployeeActivity a = openFromAdminGrid(3);
        assertEquals(List.of("Asha Admin", "Evan Employee", "Farah Field"), rows(a, R.id.tv_name));
        assertEquals(List.of("Admin", "Employee", "Employee"), rows(a, R.id.tv_member_type));
        assertEquals(List.of("Administration", "Engineering", "Sales"), rows(a, R.id.tv_department));
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        // Each query searches a different field: the name in upper case, part of an email, digits
        // of a mobile number, and a department in lower case. The expected single matches show the
        // filter ignores case and checks all four fields.
        String[][] queries = {{"FARAH", "Farah Field"}, {"employee@", "Evan Employee"}, {"0001", "Asha Admin"}, {"sales", "Farah Field"}};
        for (String[] q : queries) {
            // Passing false filters on the text change alone, without submitting.
            search.setQuery(q[0], false);
            assertEquals(q[0], List.of(q[1]), rows(a, R.id.tv_name));
        }
        // Submitting a query no one matches leaves zero rows rather than falling back to the full
        // list.
        search.setQuery("nobody", true);
        assertEquals(List.of(), rows(a, R.id.tv_name));
    }

    @Test public void registeredEmployeeShowsInTheListAndLogsInWithTheMobileNumber() {
        RegisterEmployeeActivity a = openRegistration(openFromAdminGrid(3));
        // Spinner position 3 is the department the new row later shows as Sales.
        register(a, "Gita Gomez", "E003", "9123456789", "gita@example.com", 3);
        waitForToast("Employee registered successfully.");
        ViewEmployeeActivity list = Robolectric.buildActivity(ViewEmployeeActivity.class, next(a)).setup().get();
        waitFor("4 employees", () -> rows(list, R.id.tv_name).contains("Gita Gomez"));
        int row = rows(list, R.id.tv_name).indexOf("Gita Gomez");
        // The five fields are joined into one string, so a single assertion reports every mismatch
        // at once.
        assertEquals("E003 gita@example.com 9123456789 Sales Employee", rows(list, R.id.tv_id).get(row) + " "
                + rows(list, R.id.tv_email).get(row) + " " + rows(list, R.id.tv_mobile_number).get(row) + " "
                + rows(list, R.id.tv_department).get(row) + " " + rows(list, R.id.tv_member_type).get(row));

        // Clearing preferences drops the admin's stored session before the new employee logs in.
        prefs().edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_email)).setText("gita@example.com");
        ((EditText) login.findViewById(R.id.ed_password)).setText("9123456789");
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes asynchronously; success shows up as a started activity, which must be the
        // drawer home screen.
        waitFor("home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(DrawerActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test public void screenChecksRefuseBeforeAnyRequestAndTheServerRefusesADuplicateEmail() {
        RegisterEmployeeActivity a = openRegistration(openFromAdminGrid(3));
        // Each entry holds name, id, mobile, email and the expected toast; each differs from valid
        // input in one field. A mobile of all zeros is refused as invalid and nine digits as too
        // short.
        String[][] refused = {
                {"", "E003", "9123456789", "gita@example.com", "Employee name is required."},
                {"Gita", "", "9123456789", "gita@example.com", "Employee id is required."},
                {"Gita", "E003", "", "gita@example.com", "Mobile number is required."},
                {"Gita", "E003", "0000000000", "gita@example.com", "Please enter valid mobile number"},
                {"Gita", "E003", "912345678", "gita@example.com", "Enter 10 digit in mobile number"},
                {"Gita", "E003", "9123456789", "", "Email is required."},
                {"Gita", "E003", "9123456789", "gita@example", "Please enter valid email."}};
        for (String[] r : refused) {
            register(a, r[0], r[1], r[2], r[3], 3);
            assertEquals(r[4], ShadowToast.getTextOfLatestToast());
        }
        register(a, "Gita", "E003", "9123456789", "gita@example.com", 0);
        assertEquals("Please select department.", ShadowToast.getTextOfLatestToast());
        // No started activity means none of the refused attempts got past the screen.
        assertNull(next(a));

        register(a, "Gita", "E003", "9123456789", "farah@example.com", 3);
        waitForToast("Email already exists.");
        assertNull(next(a));
    }

    @Test public void departmentSpinnerTakesTheFetchedDepartmentsAndAnUnreadableListClosesTheProgress() {
        RegisterEmployeeActivity a = openRegistration(openFromAdminGrid(3));
        // Four entries, counting position 0, which the checks treat as no department.
        assertEquals(4, ((Spinner) a.findViewById(R.id.spinDepartmentEmployee)).getCount());

        // An HTML body cannot be parsed as the JSON the screen expects.
        serverAnswers(200, "<html>Server error</html>");
        ShadowToast.reset();
        // A fresh list screen starts its load against that body; exactly one toast means the
        // failure was reported once.
        Robolectric.buildActivity(ViewEmployeeActivity.class).setup();
        waitFor("a message", () -> ShadowToast.shownToastCount() == 1);
        // The progress dialog the load opened must be dismissed even though the reply could not be
        // read.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
