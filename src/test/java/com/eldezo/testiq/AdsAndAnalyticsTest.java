/*
 * Builds three screens under Robolectric and checks what each leaves with ads and analytics. The
 * home screen's bottom banner is shown after setup and gone after pause and stop. Opening test 2
 * sends its first question's screen name to the application's tracker. Tapping show on the third
 * explanation card sends both the free-answers click and the rewarded-video callback names to that
 * same tracker.
 */
package com.eldezo.testiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest {
    @Test
    public void screensShowBannersAndReportAdsAndScreensToAnalytics() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Masking with BANNER_BOTTOM isolates that one flag, so other banners set in shownBanners
        // do not affect either check.
        assertEquals(Appodeal.BANNER_BOTTOM, Appodeal.shownBanners & Appodeal.BANNER_BOTTOM);
        home.pause().stop();
        assertEquals(0, Appodeal.shownBanners & Appodeal.BANNER_BOTTOM);

        Tracker tracker = ((MainApplication) RuntimeEnvironment.getApplication()).getTracker();
        Robolectric.buildActivity(TestActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra("testnum", 2)).setup();
        assertTrue(tracker.sentScreenNames.contains("Question num: 1"));

        ResultActivity explanations = Robolectric.buildActivity(ResultActivity.class).setup().get();
        Screens.card(explanations.findViewById(R.id.explanation_recycler_view), 2).findViewById(R.id.show).performClick();
        assertTrue(tracker.sentScreenNames.contains("FREE_ANSWERS_CLICK"));
        assertTrue("the video's callback came back", tracker.sentScreenNames.contains("onRewardedVideoRewarded!"));
    }
}
