/*
 * Exercises the own profile screen from load to update. openProfile opens it from the drawer's
 * nav_profile item and builds it from the intent next(home) returns. It then waits until the name
 * field holds the given name and the department spinner has three entries. The tests edit fields,
 * pick a photo through the photo menu and a camera result, and confirm the update dialog. They
 * then open a second profile screen to see what was stored. photoOf reads the private emp_photo
 * field by reflection, and updateDialog picks out the confirm dialog by its message.
 */
package com.solnemex.employeeapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.utils.Config;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the own profile, opened from the drawer, loaded and updated. */
public class UserProfileJobTest extends JobTest {
    /** Opens the profile from the drawer menu and waits until the profile and the departments show. */
    private static UserProfileActivity openProfile(String name) {
        DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class, next(home)).setup().get();
        Spinner departments = a.findViewById(R.id.spinnerDepartment);
        // The wait covers both the name and the department count, so no assertion runs against a
        // half-filled screen.
        waitFor("profile and departments", () -> name.equals(text(a, R.id.ed_name)) && departments.getCount() == 3);
        return a;
    }

    private static String photoOf(UserProfileActivity a) throws Exception {
        // getDeclaredField throws NoSuchFieldException if emp_photo is renamed, so the test fails
        // instead of reading null.
        Field photo = UserProfileActivity.class.getDeclaredField("emp_photo");
        photo.setAccessible(true);
        return (String) photo.get(a);
    }

    /** The showing "update your profile?" dialog, or null (the progress dialog is an AlertDialog too). */
    private static AlertDialog updateDialog(Activity a) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Matching on the str_update message is what skips the progress dialog. String.valueOf
        // keeps a null message from throwing.
        return d != null && d.isShowing() && a.getString(R.string.str_update).equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
    }

    @Test public void updateOfNameMobileDepartmentAndPhotoShowsOnReload() throws Exception {
        employee();
        UserProfileActivity a = openProfile("Evan Employee");
        assertEquals("E001", text(a, R.id.ed_id));
        assertEquals("9000000002", text(a, R.id.ed_number));
        assertEquals("employee@example.com", text(a, R.id.ed_email));
        Spinner departments = a.findViewById(R.id.spinnerDepartment);
        assertEquals("Engineering", departments.getSelectedItem().toString());
        // The empty photo here is the baseline for the .jpg check after the update.
        assertEquals("", photoOf(a));

        ((EditText) a.findViewById(R.id.ed_name)).setText("Evan Edited");
        ((EditText) a.findViewById(R.id.ed_number)).setText("9111111111");
        departments.setSelection(2);
        // Idling lets the spinner deliver its selection before the photo and update steps run.
        shadowOf(a.getMainLooper()).idle();
        // Both permissions are granted before the tap, because the tap is expected to show the
        // photo menu as the latest dialog at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.img_profile).performClick();
        ListView photoMenu = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Menu item 0 starts an activity for result, and the next line takes that request as the
        // camera intent.
        photoMenu.performItemClick(photoMenu.getAdapter().getView(0, null, photoMenu), 0, 0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The reply carries an 8×8 bitmap under the "data" extra, the key a camera thumbnail
        // result uses.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        a.findViewById(R.id.btn_update).performClick();
        // The update asks for confirmation first; only the positive button sends it.
        waitFor("confirm dialog", () -> updateDialog(a) != null);
        updateDialog(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Profile updated successfully.");

        // A fresh screen opened under the new name shows what came back from the server. The
        // number, department and photo checks below therefore read stored values, not the edited
        // fields.
        UserProfileActivity reloaded = openProfile("Evan Edited");
        assertEquals("9111111111", text(reloaded, R.id.ed_number));
        assertEquals("Sales", ((Spinner) reloaded.findViewById(R.id.spinnerDepartment)).getSelectedItem().toString());
        // The photo path is the failure message, so a mismatch shows what was stored.
        assertTrue(photoOf(reloaded), photoOf(reloaded).endsWith(".jpg"));
    }

    @Test public void emptyNameIsRefusedBeforeAnyRequest() {
        employee();
        UserProfileActivity a = openProfile("Evan Employee");
        ((EditText) a.findViewById(R.id.ed_name)).setText(" ");
        a.findViewById(R.id.btn_update).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertEquals("Name is required", ShadowToast.getTextOfLatestToast());
        // With no confirm dialog showing, the refusal came before the update flow started.
        assertNull(updateDialog(a));
    }

    @Test public void aStoredDepartmentMatchingNoneLeavesTheFirstSelected() {
        employee();
        // The department id is written with a value that matches none of the three departments.
        // commit writes it synchronously before the screen reads it.
        prefs().edit().putString(Config.DEPT_ID, "9").commit();
        UserProfileActivity a = openProfile("Evan Employee");
        // With no match, the spinner stays on its first entry, Administration.
        assertEquals("Administration", ((Spinner) a.findViewById(R.id.spinnerDepartment)).getSelectedItem().toString());
    }

    /** The server lists neither the profile nor any department. */
    @Test public void withoutProfileAndDepartmentsFullImageShowsNothingAndUpdateKeepsTheDepartment() {
        employee();
        // Every request now gets this one reply: an empty task list with the update's success
        // message.
        serverAnswers(200, "{\"error\":false,\"message\":\"Profile updated successfully.\",\"tasks\":[]}");
        // Built without a launch intent, and no wait on the name is possible because the fields
        // stay empty.
        UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        shadowOf(a.getMainLooper()).idle();
        a.findViewById(R.id.img_profile).performClick();
        android.support.v7.app.AlertDialog menu = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // Item 2 is tapped with no photo loaded. The same menu staying the latest dialog shows
        // that no new dialog opened.
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        assertSame(menu, ShadowDialog.getLatestDialog());

        ((EditText) a.findViewById(R.id.ed_name)).setText("Evan Employee");
        ((EditText) a.findViewById(R.id.ed_id)).setText("E001");
        ((EditText) a.findViewById(R.id.ed_email)).setText("employee@example.com");
        // The fields are filled by hand because nothing was loaded into them.
        a.findViewById(R.id.btn_update).performClick();
        waitFor("confirm dialog", () -> updateDialog(a) != null);
        updateDialog(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Profile updated successfully.");
        // The stored department id still reads "2" after an update made with no departments
        // listed.
        assertEquals("2", prefs().getString(Config.DEPT_ID, null));
    }
}
