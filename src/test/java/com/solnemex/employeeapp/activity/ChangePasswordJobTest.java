/*
 * Tests the change-password screen opened from the home drawer, with the employee session seeded.
 * A successful change shows a toast, clears the logged-in flag and starts the login screen in a
 * new, cleared task; after that only the new password logs in. Empty fields and a differing
 * confirmation are each refused with their own toast; nothing starts and the session stays. An
 * HTML page as the reply must still close the progress dialog and produce a message.
 */
package com.solnemex.employeeapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.utils.Config;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: change the password from the drawer; the next log-in takes the new one only. */
public class ChangePasswordJobTest extends JobTest {
    private ChangePasswordActivity screen;

    /**
     * Runs the drawer's change-password item and builds the screen from the intent it starts.
     */
    private void openFromDrawer() {
        DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_changepass, 0);
        screen = Robolectric.buildActivity(ChangePasswordActivity.class, next(home)).setup().get();
    }

    private void confirm(String oldPassword, String newPassword, String confirmation) {
        ((EditText) screen.findViewById(R.id.ed_old_pass)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.ed_new_pass)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.ed_con_pass)).setText(confirmation);
        screen.findViewById(R.id.btn_confirm).performClick();
        // Idling the main looper runs the click's queued work, so each toast is in place before
        // the caller asserts.
        shadowOf(screen.getMainLooper()).idle();
    }

    private static LoginActivity logIn(String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.ed_email)).setText("employee@example.com");
        ((EditText) a.findViewById(R.id.ed_password)).setText(password);
        // Only clicks; callers wait for a toast or a started screen, since the login reply arrives
        // later.
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test public void newPasswordWorksAtTheNextLogInAndTheOldOneNoLonger() {
        employee();
        openFromDrawer();
        confirm("employee123", "s3cret!", "s3cret!");
        waitForToast("Password changed successfully.");
        assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
        // The default is true, so this passes only if the flag was stored as false.
        assertFalse(prefs().getBoolean(Config.LOGGEDIN_SHARED_PREF, true));

        // The old password gets the error toast, and no screen starts.
        LoginActivity old = logIn("employee123");
        waitForToast("Invalid email or password.");
        assertNull(next(old));
        LoginActivity fresh = logIn("s3cret!");
        // peek leaves the intent queued, so next() below still finds it.
        waitFor("home screen", () -> shadowOf(fresh).peekNextStartedActivity() != null);
        assertEquals(DrawerActivity.class.getName(), next(fresh).getComponent().getClassName());
    }

    @Test public void emptyFieldsAndADifferingConfirmationAreRefusedBeforeAnyRequest() {
        employee();
        openFromDrawer();
        confirm("", "s3cret!", "s3cret!");
        assertEquals("Old password is required.", ShadowToast.getTextOfLatestToast());
        confirm("employee123", "", "s3cret!");
        assertEquals("New password is required.", ShadowToast.getTextOfLatestToast());
        confirm("employee123", "s3cret!", "");
        assertEquals("Confirm password is required.", ShadowToast.getTextOfLatestToast());
        confirm("employee123", "s3cret!", "s3cret?");
        assertEquals("New password & confirm password does not match", ShadowToast.getTextOfLatestToast());
        assertNull(next(screen));
        // The default is false, so this passes only if the session is still stored as logged in.
        assertTrue(prefs().getBoolean(Config.LOGGEDIN_SHARED_PREF, false));
    }

    @Test public void successStartsTheLoginScreenInAClearedTask() {
        employee();
        openFromDrawer();
        confirm("employee123", "s3cret!", "s3cret!");
        waitForToast("Password changed successfully.");
        // Masking with both flags checks that both are set, whatever other flags the intent has.
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(cleared, next(screen).getFlags() & cleared);
    }

    @Test public void anErrorPageAsTheReplyHidesTheProgressAndShowsAMessage() {
        employee();
        serverAnswers(200, "<html>Server error</html>");
        // Built directly, without the drawer, since only the handling of the reply is under test.
        screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        confirm("employee123", "s3cret!", "s3cret!");
        waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
        // The latest dialog is the progress dialog from the request, and it must be closed once
        // the message appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next(screen));
    }
}
