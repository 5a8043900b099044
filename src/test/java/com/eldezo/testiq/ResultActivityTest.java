/*
 * Checks the explanations list for test 1. Three cards are free. The show button on the third card
 * raises the count to six, and a later visit keeps the six. Buying the rest with coins brings all
 * eight, takes the price from "coinAmount" and sets the test's explanation flag in "userData".
 */
package com.eldezo.testiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    private static RecyclerView open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("testnum", 1);
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get().findViewById(R.id.explanation_recycler_view);
    }

    @Test
    public void showsThreeExplanationsFreeThenMoreForAVideoOrCoins() {
        Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView cards = open();
        assertEquals(3, cards.getAdapter().getItemCount());
        View first = Screens.card(cards, 0);
        assertNotNull(Screens.withText(first, "Question 1"));
        assertNotNull(Screens.withText(first, "Correct answer"));
        // The first card's answer and explanation text must match test 1's first question as
        // shown.
        assertNotNull(Screens.withText(first, "32"));
        assertNotNull(Screens.withText(first, "Explanation: Each number is twice the one before it."));

        // The third card is the last free one; its show button raises the count from 3 to 6.
        Screens.card(cards, 2).findViewById(R.id.show).performClick();
        assertEquals(6, cards.getAdapter().getItemCount());
        // A new activity from open() also lists 6, so the unlock is stored rather than held by the
        // first activity.
        assertEquals("kept for the next visit", 6, open().getAdapter().getItemCount());
        assertNotNull(Screens.withText(Screens.card(cards, 3), "Correct answers"));

        SharedPreferences userData = RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0);
        // 365 coins before and 5 after: the full unlock costs 360 here.
        userData.edit().putInt("coinAmount", 365).commit();
        Screens.card(cards, 5).findViewById(R.id.bGetAllExplanations).performClick();
        // All 8 cards after the purchase, two more than the video unlock gave.
        assertEquals(8, cards.getAdapter().getItemCount());
        assertEquals(5, userData.getInt("coinAmount", 0));
        assertTrue(userData.getBoolean("1_isExplanationOpened", false));
    }
}
