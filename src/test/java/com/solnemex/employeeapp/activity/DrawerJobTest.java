/*
 * Checks the home screen: its grid tiles and the screens they start, the drawer header filled from
 * the server's profile, and logging out through a confirm dialog. home builds the screen with
 * manifest checking turned on. tapTiles clicks each tile and compares the started activity with
 * TILES by position, so TILES must follow the grid's order.
 */
package com.solnemex.employeeapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.activity.admin.AdminDashboardActivity;
import com.solnemex.employeeapp.utils.Config;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: the home grid with the drawer header, and log-out from the drawer. */
public class DrawerJobTest extends JobTest {
    /**
     * Indexed by grid position, with null marking the tile that only shows a toast. An employee
     * gets the first seven entries, an admin all eight.
     */
    static final Class<?>[] TILES = {ViewVisitorActivity.class, ViewNoticeActivity.class, BookingActivity.class,
            ConfigureFacilityActivity.class, null, ViewPoll.class, EventActivity.class, AdminDashboardActivity.class};

    /** Opens the home screen; the activities the app starts must be declared in the manifest. */
    static DrawerActivity home() {
        // With checkActivities on, starting an activity that the manifest does not declare throws,
        // so a tile pointing at an undeclared screen fails here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        return Robolectric.buildActivity(DrawerActivity.class).setup().get();
    }

    /** Taps each tile of a grid screen and checks the screen it opens (a null, "Material", only toasts). */
    public static void tapTiles(Activity a, Class<?>[] screens, int count) {
        GridView grid = a.findViewById(R.id.gridViewData);
        ListAdapter tiles = grid.getAdapter();
        assertEquals(count, tiles.getCount());
        for (int i = 0; i < count; i++) {
            // getView with a null convertView builds a fresh view for tile i, and performItemClick
            // runs the grid's item listener as a tap would.
            grid.performItemClick(tiles.getView(i, null, grid), i, i);
            if (screens[i] == null) {
                assertEquals("Material", ((TextView) tiles.getView(i, null, grid).findViewById(R.id.textTitle)).getText());
                assertEquals("Coming soon...", ShadowToast.getTextOfLatestToast());
                // The placeholder tile must start nothing.
                assertNull(next(a));
            } else {
                assertEquals(screens[i].getName(), next(a).getComponent().getClassName());
            }
        }
    }

    @Test public void employeeGetsSevenTilesAndTheHeaderShowsTheServersProfile() {
        employee();
        // A stale name is cached first, so seeing the server's name in the header proves the
        // header is refreshed rather than read from preferences.
        prefs().edit().putString(Config.EMP_NAME, "stale name").commit();
        DrawerActivity a = home();
        // The toolbar shows the layout's own title only, not the activity's label beside it.
        assertEquals("", String.valueOf(((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getTitle()));
        View header = ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0);
        waitFor("profile in the header", () -> "Evan Employee".equals(((TextView) header.findViewById(R.id.tv_name1)).getText().toString()));
        assertEquals("employee@example.com", ((TextView) header.findViewById(R.id.tv_email1)).getText().toString());
        tapTiles(a, TILES, 7);
    }

    @Test public void adminGetsAnEighthTileAdmin() {
        admin();
        tapTiles(home(), TILES, 8);
    }

    @Test public void logOutAsksThenClearsTheSessionAndOpensLogIn() {
        employee();
        DrawerActivity a = home();
        NavigationView nav = a.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        waitFor("confirm dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog no = ShadowAlertDialog.getLatestAlertDialog();
        // Declining keeps the session: the dialog closes, nothing is started and the logged-in
        // flag stays true.
        no.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertFalse(no.isShowing());
        assertNull(next(a));
        assertTrue(prefs().getBoolean(Config.LOGGEDIN_SHARED_PREF, false));

        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // The wait compares against the declined dialog because that one stays the latest dialog
        // until the second opens.
        waitFor("second confirm dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != no);
        AlertDialog yes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.str_sure_logout), shadowOf(yes).getMessage().toString());
        yes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        // Confirming starts log-in, finishes home, clears the logged-in flag and removes the
        // employee id.
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertFalse(prefs().getBoolean(Config.LOGGEDIN_SHARED_PREF, false));
        assertNull(prefs().getString(Config.EMP_ID, null));
    }
}
