/*
 * Robolectric tests finish test 1 through Screens.finishTest, given the time left and a pick
 * string for each question. They check the result list, the "userData" preferences it writes
 * (coins, best IQ, time, answer counts), the explanation cards opened by an ad, by coins or by the
 * partner app's install, and VK sharing through the stubbed SDK. Preferences last within a test,
 * so a later finishTest is compared with the best so far.
 */
package com.eldezo.testiq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKAttachments;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestResultActivityTest {
    /**
     * All-right picks of test 1 as stored: each id is followed by ";", and the fourth question has
     * two.
     */
    private static final String[] ALL_RIGHT = {"2;", "3;", "1;", "2;4;", "2;", "3;", "1;", "2;"};
    /**
     * The partner app whose install from the promo opens test 1's explanations.
     */
    private static final String PARTNER = "com.eldezo.quizduel.socialtriviabattle";

    private SharedPreferences userData;

    @Before
    public void setUp() {
        userData = RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0);
    }

    private static RecyclerView cards(Activity activity) {
        return activity.findViewById(R.id.explanation_recycler_view);
    }

    /** The visibility of the VK share button on the result card of a finished test 1. */
    private static int shareVisibility() {
        // Finishes test 1 anew with every answer right and 25:00 left, so each call reflects the
        // locale set at that moment.
        return Screens.card(cards(Screens.finishTest("25:00", ALL_RIGHT)), 0).findViewById(R.id.bVkShare).getVisibility();
    }

    @Test
    public void resultShowsIqCoinsAndThreeExplanationCards() {
        TestResultActivity activity = Screens.finishTest("25:00", ALL_RIGHT);
        // Four items: the result summary and three explanation cards open for free.
        assertEquals(4, cards(activity).getAdapter().getItemCount());
        View summary = Screens.card(cards(activity), 0);
        // The IQ and count lines are joined by \n and the percentile line by the system line
        // separator, so the expected text mixes both.
        assertEquals("Your IQ: 92\nRight answers: 8 of 8" + System.getProperty("line.separator")
                + "It is higher than 29.69% of people", Screens.text(summary, R.id.testTextResult));
        assertEquals("Coins earned: 80", Screens.text(summary, R.id.testCoinResult));
        assertEquals(80, userData.getInt("coinAmount", 0));
        assertEquals(92, userData.getInt("1_IQ", 0));
        // 25:00 left of 30:00 means 5 minutes taken, kept as 300 seconds.
        assertEquals(300, userData.getInt("1time", 0));
        assertEquals(8, userData.getInt("1_totalAnsw", 0));

        View first = Screens.card(cards(activity), 1);
        assertNotNull(Screens.withText(first, "Question 1"));
        assertNotNull(Screens.withText(first, "Your answer"));
        assertNotNull(Screens.withText(first, "Correct answer"));
        assertNotNull(Screens.withText(first, "Explanation: Each number is twice the one before it."));
    }

    @Test
    public void coinsAndBestResultsCountOnlyWhatBeatsTheBest() {
        // Questions 6, 7 and 8 are wrong here, so 5 of 8 right earn 50 coins, 10 for each, and IQ
        // 84.
        Screens.finishTest("25:00", "2;", "3;", "1;", "2;4;", "2;", "1;", "2;", "1;");
        assertEquals(50, userData.getInt("coinAmount", 0));
        assertEquals(84, userData.getInt("1_IQ", 0));

        // The unanswered two-answer question counts as one wrong answer: 7 of 8.
        TestResultActivity better = Screens.finishTest("20:00", "2;", "3;", "1;", "", "2;", "3;", "1;", "2;");
        assertTrue(Screens.text(Screens.card(cards(better), 0), R.id.testTextResult).contains("Right answers: 7 of 8"));
        // Coins grow only by the gain over the best: 7 - 5 = 2 more right answers give 20 coins,
        // 70 in all; the time kept is 30:00 - 20:00 = 600 s.
        assertEquals(70, userData.getInt("coinAmount", 0));
        assertEquals(89, userData.getInt("1_IQ", 0));
        assertEquals(600, userData.getInt("1time", 0));

        // 6 of 8 right is below the best of 7, so nothing changes: even the time stays 600 s
        // although only 60 s were taken, as the best result is kept whole.
        Screens.finishTest("29:00", "2;", "3;", "1;", "2;4;", "2;", "3;", "3;", "3;");
        assertEquals(70, userData.getInt("coinAmount", 0));
        assertEquals(89, userData.getInt("1_IQ", 0));
        assertEquals(600, userData.getInt("1time", 0));
        assertEquals(7, userData.getInt("1_corrAnsw", 0));
    }

    @Test
    public void adButtonOpensThreeMoreCardsAndBuyAllOpensEveryCard() {
        Robolectric.buildActivity(MainActivity.class).setup();
        TestResultActivity activity = Screens.finishTest("25:00", ALL_RIGHT);
        // The ad button on the last card, index 3, shows a rewarded video; three more cards make 7
        // items, and that count is stored as well.
        Screens.card(cards(activity), 3).findViewById(R.id.show).performClick();
        assertEquals(7, cards(activity).getAdapter().getItemCount());
        assertEquals(7, userData.getInt("openedFreeForTest1", 0));
        assertEquals(activity.getString(R.string.three_questions_opened), ShadowToast.getTextOfLatestToast());

        // Enough coins for the 360 price, so 400 - 360 leaves the 40 checked below.
        userData.edit().putInt("coinAmount", 400).commit();
        View last = Screens.card(cards(activity), 6);
        assertEquals("Open all explanations for 360 coins", Screens.text(last, R.id.bGetAllExplanations));
        last.findViewById(R.id.bGetAllExplanations).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The summary plus all eight explanations make 9 items.
        assertEquals(9, cards(activity).getAdapter().getItemCount());
        assertEquals(40, userData.getInt("coinAmount", 0));
        assertTrue(userData.getBoolean("1_isExplanationOpened", false));
        assertEquals("Explanations are open. Coins left: 40", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partnerAppInstalledFromThePromoUnlocksTheExplanations() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestResultActivity activity = Screens.finishTest("25:00", ALL_RIGHT);
        // The promo marks test 1 as the test to open and starts the store page with the referrer
        // utm_source=iqpromo, URL-encoded.
        Screens.card(cards(activity), 3).findViewById(R.id.bExplainAllPromo).performClick();
        assertEquals(1, userData.getInt("freeTestNum", 0));
        assertEquals("market://details?id=" + PARTNER + "&referrer=utm_source%3Diqpromo",
                shadowOf(activity).getNextStartedActivity().getDataString());

        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("another package gives nothing", 1, userData.getInt("freeTestNum", 0));

        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PARTNER)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(userData.getBoolean("1_isExplanationOpened", false));
        // Once the explanations are open, the pending test number is reset to -1.
        assertEquals(-1, userData.getInt("freeTestNum", 0));
        assertEquals("Explanations of test 1 are open in IQ Test. Thank you for installing!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promoHidesWhenThePartnerAppIsInstalled() {
        PackageInfo partner = new PackageInfo();
        partner.packageName = PARTNER;
        // The partner counts as installed before the result screen is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(partner);
        View last = Screens.card(cards(Screens.finishTest("25:00", ALL_RIGHT)), 3);
        assertEquals(View.VISIBLE, last.findViewById(R.id.show).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.bExplainAllPromo).getVisibility());
    }

    @Test
    @Config(qualifiers = "ru")
    public void shareLogsInThenPostsTheIqPictureWithTheStoreLink() {
        // wallPosts is a static list, so its size is taken first and this test's post is read at
        // that index.
        int posts = VKApi.wallPosts.size();
        TestResultActivity activity = Screens.finishTest("25:00", ALL_RIGHT);
        View share = Screens.card(cards(activity), 0).findViewById(R.id.bVkShare);
        share.performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled login reports an error and posts nothing.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.smth_went_wrong_vk), ShadowToast.getTextOfLatestToast());
        assertEquals(posts, VKApi.wallPosts.size());

        share.performClick();
        login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals("API access over HTTPS only", new String[] {"wall", "photos"}, login.getStringArrayExtra("scope"));
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.post_published_success_vk), ShadowToast.getTextOfLatestToast());
        VKParameters post = VKApi.wallPosts.get(posts);
        assertEquals("https://play.google.com/store/apps/details?id=com.eldezo.testiq&referrer=utm_source%3Dvk", post.get("message"));
        assertEquals(1, ((VKAttachments) post.get("attachments")).size());
        byte[] photo = VKApi.uploadedPhotos.get(VKApi.uploadedPhotos.size() - 1);
        // JPEG data begins with the bytes FF D8.
        assertTrue("a JPEG", photo.length > 2 && photo[0] == (byte) 0xFF && photo[1] == (byte) 0xD8);
    }

    @Test
    public void shareShowsOnlyForRussianUkrainianAndKazakhLocales() {
        // The default locale hides the button; each of ru, uk and kk is then set before the test
        // is finished again.
        assertEquals(View.GONE, shareVisibility());
        for (String locale : new String[] {"ru", "uk", "kk"}) {
            RuntimeEnvironment.setQualifiers(locale);
            assertEquals(locale, View.VISIBLE, shareVisibility());
        }
    }
}
