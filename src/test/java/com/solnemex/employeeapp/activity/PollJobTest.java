/*
 * Drives the employee's poll list through Robolectric. openPolls builds the home screen, opens
 * tile 5 as ViewPoll and waits until both the "Team outing" and "Canteen menu" cards are present.
 * The tests then read and click views inside those cards. card matches a card by its title text
 * among the RecyclerView's attached children only, so a poll that is not laid out reads as null.
 * card is public and static so another test can use it on the admin list.
 */
package com.solnemex.employeeapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the employee's polls from the home tile "Poll"; voting in an open one. */
public class PollJobTest extends JobTest {
    private ViewPoll openPolls() {
        employee();
        ViewPoll a = openTile(Robolectric.buildActivity(DrawerActivity.class).setup().get(), 5, ViewPoll.class);
        // Both subjects must be present before returning, because each test reads one of the two
        // cards.
        waitFor("the polls", () -> card(a, "Team outing") != null && card(a, "Canteen menu") != null);
        return a;
    }

    /** The shown card of the poll with this subject, or null (the employee's and the admin's list). */
    public static View card(Activity a, String subject) {
        RecyclerView list = a.findViewById(R.id.PollRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i);
            // Every attached row must hold a tvPollTitle TextView; a row without one would throw
            // here instead of being skipped.
            if (subject.equals(((TextView) c.findViewById(R.id.tvPollTitle)).getText().toString())) return c;
        }
        return null;
    }

    static RadioGroup choices(View card) { return card.findViewById(R.id.rdPollChoices); }

    @Test public void employeeVotesInAnOpenPollAndSeesTheChoiceMarked() {
        ViewPoll a = openPolls();
        View card = card(a, "Team outing");
        assertEquals("Where should the team outing be?", ((TextView) card.findViewById(R.id.tvPollTitleDescription)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.txt_endDate)).getText().toString().startsWith("Will Expire on : "));
        RadioGroup group = choices(card);
        assertEquals(3, group.getChildCount());
        assertEquals("City tour", ((RadioButton) group.getChildAt(2)).getText().toString());
        // -1 is RadioGroup's value for no checked button, so the open poll starts without a vote.
        assertEquals(-1, group.getCheckedRadioButtonId());
        assertTrue(shown(card.findViewById(R.id.lv_vote)));

        ((RadioButton) group.getChildAt(1)).performClick();
        card.findViewById(R.id.btnVote).performClick();
        waitForToast("Your vote has been recorded.");
        // The reloaded card: the own choice checked and no vote button.
        waitFor("the vote marked", () -> card(a, "Team outing") != null && choices(card(a, "Team outing")).getCheckedRadioButtonId() == 2
                && !shown(card(a, "Team outing").findViewById(R.id.lv_vote)));
        // card() is called again instead of reusing the earlier view, since the reloaded list may
        // hold new row views.
        assertEquals("Hills", ((RadioButton) card(a, "Team outing").findViewById(2)).getText().toString());
    }

    @Test public void expiredPollOffersNoVoteAndAVoteWithoutAChoiceIsRefused() {
        ViewPoll a = openPolls();
        View expired = card(a, "Canteen menu");
        // An expired poll's end label reads "Expired On : " instead of "Will Expire on : ", and
        // its vote area is hidden while its choices stay listed.
        assertTrue(((TextView) expired.findViewById(R.id.txt_endDate)).getText().toString().startsWith("Expired On : "));
        assertEquals(2, choices(expired).getChildCount());
        assertFalse(shown(expired.findViewById(R.id.lv_vote)));

        View open = card(a, "Team outing");
        // No radio button is checked on this card, and the toast is read without waiting, so the
        // refusal has to happen on the click itself.
        open.findViewById(R.id.btnVote).performClick();
        assertEquals("Please select an option.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(open.findViewById(R.id.lv_vote)));
    }
}
