package com.solnemex.employeeapp.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.activity.DrawerActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 16: the admin grid, opened from the home tile "Admin". */
public class AdminDashboardJobTest extends JobTest {
    static final Class<?>[] TILES = {AdminConfigureFacilityActivity.class, AdminViewNoticeActivity.class,
            AdminViewPollActivity.class, ViewEmployeeActivity.class, AdminAddEventActivity.class, null};

    /** The admin grid as the home tile "Admin" (position 7) opens it. */
    static AdminDashboardActivity openFromHome() {
        admin();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        GridView homeGrid = home.findViewById(R.id.gridViewData);
        homeGrid.performItemClick(homeGrid.getAdapter().getView(7, null, homeGrid), 7, 7);
        return Robolectric.buildActivity(AdminDashboardActivity.class, next(home)).setup().get();
    }

    @Test public void sixTilesEachOpenTheirScreenAndMaterialIsComingSoon() {
        AdminDashboardActivity a = openFromHome();
        GridView grid = a.findViewById(R.id.gridViewData);
        ListAdapter tiles = grid.getAdapter();
        assertEquals(6, tiles.getCount());
        for (int i = 0; i < 6; i++) {
            grid.performItemClick(tiles.getView(i, null, grid), i, i);
            if (TILES[i] == null) {
                assertEquals("Material", ((TextView) tiles.getView(i, null, grid).findViewById(R.id.textTitle)).getText());
                assertEquals("Coming soon...", ShadowToast.getTextOfLatestToast());
                assertNull(next(a));
            } else {
                assertEquals(TILES[i].getName(), next(a).getComponent().getClassName());
            }
        }
    }
}
