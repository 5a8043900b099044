/*
 * Builds RulesActivity and checks that a shown view in its window carries exactly the rules_text
 * string resource.
 */
package com.eldezo.testiq;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesActivityTest {
    @Test
    public void showsTheRules() {
        Activity activity = Robolectric.buildActivity(RulesActivity.class).setup().get();
        assertNotNull(Screens.withText(activity.getWindow().getDecorView(), activity.getString(R.string.rules_text)));
    }
}
