/*
 * Checks the test list screen. It lists one row per test and then a disabled coming row. A row
 * opens TestActivity or ResultActivity with that test's number. A test is enabled only once the
 * test before it, in "userData", has a right answer or an unlocked explanation. Each open() builds
 * a new activity, so preferences committed between calls show in the next list.
 */
package com.eldezo.testiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseTestActivityTest {
    private static Button testButton(ChooseTestActivity activity, int row) {
        // Each test row is a LinearLayout under mainLayout whose child 0 is the test button and
        // whose child 1 opens that test's explanations.
        return (Button) ((LinearLayout) ((LinearLayout) activity.findViewById(R.id.mainLayout)).getChildAt(row)).getChildAt(0);
    }

    private static ChooseTestActivity open() {
        return Robolectric.buildActivity(ChooseTestActivity.class).setup().get();
    }

    @Test
    public void listsEveryTestThenAComingRowAndOpensTheFirst() {
        ChooseTestActivity activity = open();
        LinearLayout list = activity.findViewById(R.id.mainLayout);
        // Two test rows plus the coming row, which is a bare Button rather than a row layout.
        assertEquals(3, list.getChildCount());
        assertEquals("Test 1", testButton(activity, 0).getText().toString());
        assertEquals("Test 2", testButton(activity, 1).getText().toString());
        Button coming = (Button) list.getChildAt(2);
        assertEquals(activity.getString(R.string.test_coming), coming.getText().toString());
        assertFalse(coming.isEnabled());
        // With no saved results, test 2 stays locked.
        assertFalse("test 2 waits for test 1", testButton(activity, 1).isEnabled());

        testButton(activity, 0).performClick();
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(1, test.getIntExtra("testnum", 0));
        ((LinearLayout) list.getChildAt(0)).getChildAt(1).performClick();
        Intent explanations = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), explanations.getComponent().getClassName());
        assertEquals(1, explanations.getIntExtra("testnum", 0));
    }

    @Test
    public void aTestOpensOnceThePreviousHasARightAnswerOrAnUnlockedExplanation() {
        SharedPreferences userData = RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0);
        // A stored 0 keeps test 2 locked, the same as a missing key.
        userData.edit().putInt("1_corrAnsw", 0).commit();
        assertFalse("no right answer yet", testButton(open(), 1).isEnabled());

        userData.edit().putInt("1_corrAnsw", 1).commit();
        ChooseTestActivity activity = open();
        assertTrue(testButton(activity, 1).isEnabled());
        testButton(activity, 1).performClick();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("testnum", 0));

        // Right answers go back to 0 but the explanation flag is set, so the flag alone must
        // unlock test 2.
        userData.edit().putInt("1_corrAnsw", 0).putBoolean("1_isExplanationOpened", true).commit();
        assertTrue(testButton(open(), 1).isEnabled());
    }
}
