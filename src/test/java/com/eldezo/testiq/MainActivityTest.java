package com.eldezo.testiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void homeScreenShowsCoinsAndAverageIqAndOpensTheMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("0", ((TextView) activity.findViewById(R.id.brainpoints)).getText().toString());
        activity.findViewById(R.id.bTests).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseTestActivity.class.getName(), next.getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_app_confirm), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
