/*
 * Checks the home screen: the coin count and average IQ read from "userData", where each menu
 * button leads, the two-press exit, the install receiver's lifetime, and the rate prompt's
 * schedule and buttons. Each launch() builds and sets up a new MainActivity, so a loop of launches
 * walks the prompt schedule. The last test edits the "apprater" preferences directly to jump that
 * schedule to a launch where a prompt would fall.
 */
package com.eldezo.testiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPreferences userData;

    @Before
    public void setUp() {
        userData = RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0);
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the started activity's short class name. For an intent with no component, such as
     * the store link, it returns the action and data joined by a space, so one string comparison
     * covers both kinds.
     */
    private String opened(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent() == null ? next.getAction() + " " + next.getData() : next.getComponent().getShortClassName();
    }

    @Test
    public void homeScreenShowsCoinsAndAverageIqAndOpensTheMenu() {
        // Test 1 with 8 right answers and test 2 with 4 give the two IQs averaged below.
        userData.edit().putInt("coinAmount", 120).putInt("1_corrAnsw", 8).putInt("2_corrAnsw", 4).commit();
        MainActivity activity = launch();
        assertEquals("120", ((TextView) activity.findViewById(R.id.brainpoints)).getText().toString());
        // IQ 92 and 81 average to 86.5, rounded to 87.
        assertEquals("87", ((TextView) activity.findViewById(R.id.iqscore)).getText().toString());

        assertEquals(".ChooseTestActivity", opened(activity, R.id.bTests));
        assertEquals(".TopActivity", opened(activity, R.id.bBestRes));
        assertEquals(".RulesActivity", opened(activity, R.id.bRules));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.eldezo.testiqpaid", opened(activity, R.id.bThanks));

        // The first back press only shows the confirmation toast and leaves the activity running.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_app_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installReceiverLivesAsLongAsTheHomeScreen() {
        // This intent reaches the receiver only if its package data names
        // MainActivity.packageNameForInstall.
        Intent installed = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + MainActivity.packageNameForInstall));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(installed).size());
        // Destroy must unregister the receiver, or the count below would stay at 1.
        home.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(installed).size());
    }

    @Test
    public void ratePromptShowsOnTheFirstAndEveryFourthLaunchOnceATestIsTaken() {
        launch();
        // No saved right-answer count means no prompt on this launch.
        assertNull("no prompt before a test result is saved", ShadowDialog.getLatestDialog());

        userData.edit().putInt("1_corrAnsw", 3).commit();
        // Index 0 is unused, so each index equals its launch number from 1 to 8.
        boolean[] prompted = new boolean[9];
        for (int launchNumber = 1; launchNumber <= 8; launchNumber++) {
            launch();
            Dialog dialog = ShadowDialog.getLatestDialog();
            prompted[launchNumber] = dialog != null && dialog.isShowing();
            if (prompted[launchNumber]) {
                // Later only closes the prompt.
                Screens.withText(dialog.getWindow().getDecorView(), "Later").performClick();
                assertFalse(dialog.isShowing());
            }
        }
        // With a result saved, the prompt comes on launches 1, 4 and 8 and on none of the others.
        assertTrue(prompted[1] && prompted[4] && prompted[8]);
        assertFalse(prompted[2] || prompted[3] || prompted[5] || prompted[6] || prompted[7]);
    }

    @Test
    public void rateOpensTheStoreAndNeverStopsThePrompts() {
        userData.edit().putInt("1_corrAnsw", 3).commit();
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.withText(dialog.getWindow().getDecorView(), "Rate IQ Test").performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.eldezo.testiq", store.getDataString());
        assertFalse(dialog.isShowing());
        // A launch count of 3 puts the next launch where a prompt would fall. An unchanged latest
        // dialog then shows that Rate stopped the prompts.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 3).commit();
        launch();
        assertEquals("no prompt on the 4th launch after Rate", dialog, ShadowDialog.getLatestDialog());

        // Clearing "apprater" restarts the schedule, so the next launch prompts again for the "No,
        // thanks" check.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().clear().commit();
        launch();
        Dialog second = ShadowDialog.getLatestDialog();
        Screens.withText(second.getWindow().getDecorView(), "No, thanks").performClick();
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 3).commit();
        launch();
        assertEquals("no prompt on the 4th launch after Never", second, ShadowDialog.getLatestDialog());
    }
}
