/*
 * Tests logging in from the launcher screen. typeAndLogIn builds a fresh login screen, fills in
 * both fields and clicks the button. Each test then checks what follows: home started with the
 * session stored, the server's message for a wrong password, a client-side message for empty or
 * malformed fields, or a direct jump home when a session is already stored.
 */
package com.solnemex.employeeapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.utils.Config;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 1: log in from the launcher screen. */
public class LoginJobTest extends JobTest {
    private LoginActivity typeAndLogIn(String email, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.ed_email)).setText(email);
        ((EditText) a.findViewById(R.id.ed_password)).setText(password);
        // The click is the only trigger; validation and the request both start from it.
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test public void seededEmployeeLogsInAndReachesHome() {
        LoginActivity a = typeAndLogIn("employee@example.com", "employee123");
        waitFor("home screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(DrawerActivity.class.getName(), next(a).getComponent().getClassName());
        // A successful log-in stores the flag, the employee id and login type "0".
        assertTrue(prefs().getBoolean(Config.LOGGEDIN_SHARED_PREF, false));
        assertEquals("E001", prefs().getString(Config.EMP_ID, null));
        assertEquals("0", prefs().getString(Config.login_type, null));
    }

    @Test public void wrongPasswordShowsServerMessage() {
        LoginActivity a = typeAndLogIn("employee@example.com", "nope");
        waitForToast("Invalid email or password.");
        assertNull(next(a));
        // The failed attempt leaves the logged-in flag unset.
        assertTrue(!prefs().getBoolean(Config.LOGGEDIN_SHARED_PREF, false));
    }

    @Test public void emptyOrMalformedFieldsAreRefusedBeforeAnyRequest() {
        typeAndLogIn("", "x");
        // The toast is read right after the click with no wait, so validation must run on the
        // click itself.
        assertEquals("Email is required.", ShadowToast.getTextOfLatestToast());
        typeAndLogIn("employee@", "x");
        assertEquals("Please enter valid email.", ShadowToast.getTextOfLatestToast());
        LoginActivity a = typeAndLogIn("employee@example.com", "");
        assertEquals("Password is required.", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
    }

    @Test public void storedSessionSkipsLogIn() {
        employee();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a stored session the screen starts home during setup and finishes itself, without
        // any input.
        Intent home = next(a);
        assertEquals(DrawerActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
