/*
 * Takes an employee through adding an expected visitor. From the visitor screen's second tab, the
 * floating button opens the add form. The form refuses a missing name, then a missing mobile
 * number, and opens no share dialog either time. A full form shows a success toast and a share
 * dialog whose text contains today's date and ends with the OTP. Cancelling leads to a new visitor
 * screen, where the first listed row must show the visitor, the count, the date, the mobile number
 * and that same OTP.
 */
package com.solnemex.employeeapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.adapter.ExpectedVisitor;
import com.solnemex.employeeapp.fragment.MyDialogFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 9: add an expected visitor from the visitor screen's button. */
public class AddExpectedVisitorJobTest extends JobTest {
    private static ViewVisitorActivity expectedTab(ViewVisitorActivity a) {
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
        return a;
    }

    private static void type(AddExpectedVisitorActivity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    @Test public void addedVisitorGetsAnOtpToShareAndIsListed() throws Exception {
        employee();
        ViewVisitorActivity visitors = expectedTab(ViewVisitorJobTest.openFromHome().get());
        visitors.findViewById(R.id.fabVisitorDetails).performClick();
        AddExpectedVisitorActivity a = Robolectric.buildActivity(AddExpectedVisitorActivity.class, next(visitors)).setup().get();
        // The form's pre-filled date is read before submitting; the share text and the listed row
        // must carry the same date.
        String today = text(a, R.id.tv_expected_date);

        a.findViewById(R.id.btn_add).performClick();
        assertEquals("Visitor name is required.", ShadowToast.getTextOfLatestToast());
        type(a, R.id.ed_name, "Mira Guest");
        a.findViewById(R.id.btn_add).performClick();
        assertEquals("Mobile number is required.", ShadowToast.getTextOfLatestToast());
        // Neither refusal opens the share dialog.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("Sample Fragment"));

        type(a, R.id.ed_mobile, "9100000003");
        type(a, R.id.ed_visitor_type, "Vendor");
        // A count of 3 later appears in the row as "Mira Guest (3)".
        type(a, R.id.ed_number_of_visitor, "3");
        a.findViewById(R.id.btn_add).performClick();
        waitForToast("Expected visitor added successfully.");
        waitFor("share dialog", () -> a.getSupportFragmentManager().findFragmentByTag("Sample Fragment") != null);
        MyDialogFragment share = (MyDialogFragment) a.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        // The OTP is the last space-separated word of the share text; a text ending "... code
        // 482913" gives "482913".
        String otp = share.getSendText().substring(share.getSendText().lastIndexOf(' ') + 1);
        assertTrue(share.getSendText().contains(today));

        // Cancel goes back to the visitor screen, which (standard launch mode, CLEAR_TOP without
        // SINGLE_TOP) Android finishes and creates anew.
        share.getView().findViewById(R.id.img_cancel).performClick();
        // The cancel button's intent is captured rather than run, so the test builds the next
        // screen from it.
        Intent back = next(a);
        assertEquals(ViewVisitorActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && (back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0);
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, a.getPackageManager().getActivityInfo(new ComponentName(a, ViewVisitorActivity.class), 0).launchMode);
        ViewVisitorActivity again = expectedTab(Robolectric.buildActivity(ViewVisitorActivity.class, back).setup().get());
        View screen = again.findViewById(android.R.id.content);
        // Waits for row 0, since the list loads from the server after the screen starts.
        ViewVisitorJobTest.waitForRow(screen, R.id.ExpectedRecyclerView, 0, R.id.tv_visitor_name, "Mira Guest (3)");
        assertEquals(today, ViewVisitorJobTest.row(screen, R.id.ExpectedRecyclerView, 0, R.id.tv_in_date));
        assertEquals("9100000003", ViewVisitorJobTest.row(screen, R.id.ExpectedRecyclerView, 0, R.id.tv_mobile));
        RecyclerView list = again.findViewById(R.id.ExpectedRecyclerView);
        // The OTP offered for sharing must equal the passcode held in the adapter's first listed
        // visitor.
        assertEquals(otp, ((ExpectedVisitor) list.getAdapter()).getUserList().get(0).getpasscode());
    }
}
