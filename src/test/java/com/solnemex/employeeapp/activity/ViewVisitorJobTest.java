package com.solnemex.employeeapp.activity;

import static org.junit.Assert.assertEquals;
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
import com.solnemex.employeeapp.services.PushMessageJobTest;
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
        grid.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(ViewVisitorActivity.class, next(home)).setup();
    }

    /** The text of a view in the list's row (null while the list lacks that row). */
    static String row(View screen, int listId, int position, int id) {
        RecyclerView list = screen.findViewById(listId);
        if (list.getAdapter() == null || list.getAdapter().getItemCount() <= position) return null;
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1000, 1000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    static void waitForRow(View screen, int listId, int position, int id, String text) {
        waitFor("row " + text, () -> text.equals(row(screen, listId, position, id)));
    }

    private static Dialog actionDialog(ActivityController<ViewVisitorActivity> c, Intent intent) {
        Dialog before = ShadowDialog.getLatestDialog();
        c.newIntent(intent);
        waitFor("action dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    /** Leaves the History tab and comes back, which reloads it. */
    private static void reloadShows(ViewVisitorActivity a, String status) {
        ViewPager pager = a.findViewById(R.id.simpleViewPager);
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

        Dialog d = actionDialog(c, tap);
        assertEquals("Victor Visitor", text(d, R.id.tv_visitor_name));
        assertEquals("9100000001", text(d, R.id.tv_phone_number));
        assertEquals("09:30:00", text(d, R.id.tv_note));
        d.findViewById(R.id.btnAccept).performClick();
        waitForToast("Visitor accepted.");
        assertTrue(!d.isShowing());
        reloadShows(a, "Accepted by Evan Employee");

        d = actionDialog(c, tap);
        d.findViewById(R.id.btnReject).performClick();
        waitForToast("Visitor rejected.");
        reloadShows(a, "Rejected by Evan Employee");

        d = actionDialog(c, tap);
        d.findViewById(R.id.btnHold).performClick();
        assertTrue(shown(d.findViewById(R.id.layoutTime)));
        // The two-argument form runs the real spinner (the one-argument shadow reports no view).
        ((Spinner) d.findViewById(R.id.spinnerTime)).setSelection(2, false);
        waitForToast("Visitor on hold.");
        assertTrue(!d.isShowing());
        reloadShows(a, "On Hold by Evan Employee");
        VisitorAdapter rows = (VisitorAdapter) ((RecyclerView) a.findViewById(R.id.recycler_view_visitor)).getAdapter();
        assertEquals("10 min", rows.getVisitorList().get(0).getHold_time());
    }

    @Test public void expectedTabListsVisitorsAndSharesTheOtp() {
        employee();
        ViewVisitorActivity a = openFromHome().get();
        View screen = a.findViewById(android.R.id.content);
        assertTrue(!shown(a.findViewById(R.id.fabVisitorDetails)));
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertTrue(shown(a.findViewById(R.id.fabVisitorDetails)));
        waitForRow(screen, R.id.ExpectedRecyclerView, 0, R.id.tv_visitor_name, "Esha Guest (2)");
        assertEquals("Guest", row(screen, R.id.ExpectedRecyclerView, 0, R.id.tv_visitor_type));

        RecyclerView list = a.findViewById(R.id.ExpectedRecyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_resent_otp).performClick();
        waitFor("share dialog", () -> a.getSupportFragmentManager().findFragmentByTag("Sample Fragment") != null);
        View share = ((MyDialogFragment) a.getSupportFragmentManager().findFragmentByTag("Sample Fragment")).getView();
        String otpText = "Your OTP is : 482913";

        share.findViewById(R.id.img_whatapp).performClick();
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.whatsapp", next(a).getDataString());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(a.getPackageManager()).installPackage(whatsapp);
        share.findViewById(R.id.img_whatapp).performClick();
        Intent sent = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(otpText));

        share.findViewById(R.id.img_email).performClick();
        sent = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto", sent.getData().getScheme());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(otpText));

        share.findViewById(R.id.img_sms).performClick();
        sent = next(a);
        assertEquals("sms:9100000002", sent.getDataString());
        assertTrue(sent.getStringExtra("sms_body").endsWith(otpText));

        share.findViewById(R.id.img_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("Sample Fragment"));
        assertEquals(ViewVisitorActivity.class.getName(), next(a).getComponent().getClassName());
    }
}
