/*
 * Checks TopActivity's best results: test 1 is not taken at first, then after a finish with 27:55
 * left and only two questions right it shows IQ 76, time 2:05 (30:00 - 27:55) and 2 of 8, while
 * test 2 stays untaken.
 */
package com.eldezo.testiq;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
    private static final String NEW_LINE = System.getProperty("line.separator");

    private static View open() {
        return Robolectric.buildActivity(TopActivity.class).setup().get().getWindow().getDecorView();
    }

    @Test
    public void showsTheBestResultOfEachTestOnceTaken() {
        assertNotNull(Screens.withText(open(), "Test 1" + NEW_LINE + "not taken yet"));

        Screens.finishTest("27:55", "2;", "3;");

        View top = open();
        assertNotNull(Screens.withText(top, "Test 1" + NEW_LINE + "IQ 76 (higher than 5.48%)\nTime: 2:05\nRight answers: 2 of 8"));
        assertNotNull(Screens.withText(top, "Test 2" + NEW_LINE + "not taken yet"));
    }
}
