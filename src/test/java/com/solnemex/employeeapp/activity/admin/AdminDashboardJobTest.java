/*
 * Checks the admin grid, reached from home tile 7 after admin(). tapTiles walks the grid against
 * TILES, whose entries are the expected screens in grid order; the final null is for the sixth
 * tile, which opens no screen.
 */
package com.solnemex.employeeapp.activity.admin;

import static com.solnemex.employeeapp.activity.DrawerJobTest.tapTiles;
import static org.robolectric.Shadows.shadowOf;

import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.activity.DrawerActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 16: the admin grid, opened from the home tile "Admin". */
public class AdminDashboardJobTest extends JobTest {
    static final Class<?>[] TILES = {AdminConfigureFacilityActivity.class, AdminViewNoticeActivity.class,
            AdminViewPollActivity.class, ViewEmployeeActivity.class, AdminAddEventActivity.class, null};

    /** The admin grid as the home tile "Admin" (position 7) opens it. */
    static AdminDashboardActivity openFromHome() {
        admin();
        // checkActivities(true) makes starting an activity that cannot be resolved throw, so every
        // tile's target must be declared.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        return openTile(Robolectric.buildActivity(DrawerActivity.class).setup().get(), 7, AdminDashboardActivity.class);
    }

    @Test public void sixTilesEachOpenTheirScreenAndMaterialIsComingSoon() {
        tapTiles(openFromHome(), TILES, 6);
    }
}
