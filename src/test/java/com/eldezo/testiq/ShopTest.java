/*
 * Runs the shop flow against a local HTTPS server that ShopServer starts on port 443 from an item
 * file. Tapping the home screen's shop icon hides the home content. The test then waits for either
 * a started ShopActivity or the error view's Back button, and the shop lists the server's items.
 * Before a purchase path, billing is set through Store.serveBilling, at times with a subclass that
 * counts buy requests and can answer as paid. Each test starts its own server and stops it
 * afterwards.
 */
package com.eldezo.testiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vending.billing.UnpaidBillingService;
import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private HttpsServer server;
    private SharedPreferences userData;

    @Before
    public void setUp() throws Exception {
        // Glide is one per process and outlives a test's app: an image load cut off by the end of
        // an earlier test would hold up the same image here, so each test starts a new one.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // The default item file, whose two rows the item checks below expect.
        server = ShopServer.start(443, ShopServer.HOME.resolve("items.txt"));
        userData = RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0);
    }

    @After
    public void tearDown() {
        // The server stays null if start threw during setUp.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Taps the shop icon on the home screen and waits for the shop server's answer. */
    private static MainActivity tapShopIcon() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.iv_shop).performClick();
        // Right after the tap, the home content is hidden while the shop request runs.
        assertEquals("loading", View.GONE, content(home).getVisibility());
        // Waits for either outcome: a started activity on success, or a Back button inside the
        // progress view on failure.
        Screens.until(() -> shadowOf(home).peekNextStartedActivity() != null || Screens.withText(home.findViewById(R.id.progress), "Back") != null);
        return home;
    }

    private static View content(Activity activity) {
        // The first child of the progress container is the home content that the shop load hides
        // and restores.
        return ((ViewGroup) activity.findViewById(R.id.progress)).getChildAt(0);
    }

    private static ShopActivity openShop(Intent shop) {
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class, shop).setup().get();
        // Runs the main thread's pending work, so the list is filled before any check.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void shopShowsTheServersItemsWithTheirPictures() throws InterruptedException {
        Store.serveBilling(new UnpaidBillingService());
        MainActivity home = tapShopIcon();
        Intent shop = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // Once the shop has been started, the home content shows again.
        Screens.until(() -> content(home).getVisibility() == View.VISIBLE);

        RecyclerView items = openShop(shop).findViewById(R.id.shop_recycler_view);
        assertEquals(2, items.getAdapter().getItemCount());
        View item = Screens.card(items, 0);
        assertEquals("100 coins", Screens.text(item, R.id.shop_item_name));
        assertEquals("A bag of coins", Screens.text(item, R.id.shop_item_description));
        assertEquals("0.99 USD", Screens.text(item, R.id.shop_item_price));
        // The picture loads in the background. Its progress bar hides when loading ends, and only
        // then must the image have a drawable.
        Screens.until(() -> item.findViewById(R.id.siProgressBar).getVisibility() == View.GONE);
        assertNotNull(((ImageView) item.findViewById(R.id.shop_item_image)).getDrawable());
    }

    @Test
    @Config(qualifiers = "ru")
    public void shopNamesAndPricesFollowTheLocale() throws InterruptedException {
        // Under the ru qualifier, the second item shows its Russian name and its ruble price.
        View item = Screens.card(openShop(shadowOf(tapShopIcon()).getNextStartedActivity()).findViewById(R.id.shop_recycler_view), 1);
        assertEquals("500 монет", Screens.text(item, R.id.shop_item_name));
        assertEquals("249.0 RUB", Screens.text(item, R.id.shop_item_price));
    }

    @Test
    public void shopShowsAnErrorWhenTheServerFailsOrHasNoItems() throws Exception {
        // With the server stopped, the request fails and the error view appears instead of the
        // shop.
        server.stop(0);
        MainActivity home = tapShopIcon();
        assertNotNull(Screens.withText(home.findViewById(R.id.progress), "Oops!"));
        Screens.withText(home.findViewById(R.id.progress), "Back").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back restores the home content.
        assertEquals(View.VISIBLE, content(home).getVisibility());

        // An empty item file counts as a failure too: the error view appears and no shop is
        // started.
        Path noItems = Files.createTempFile("items", ".txt");
        server = ShopServer.start(443, noItems);
        home = tapShopIcon();
        assertNotNull(Screens.withText(home.findViewById(R.id.progress), "Oops!"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // A row with only three @-separated fields fails in the same way as an empty file.
        Files.write(noItems, "100 coins@100 монет@A bag of coins".getBytes(StandardCharsets.UTF_8));
        home = tapShopIcon();
        assertNotNull("a row with fewer fields", Screens.withText(home.findViewById(R.id.progress), "Oops!"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void videosCoverTheShortfallAndReturnUnlocksTheExplanations() throws InterruptedException {
        Store.serveBilling(new UnpaidBillingService());
        Robolectric.buildActivity(MainActivity.class).setup();
        TestResultActivity result = Screens.finishTest("25:00");
        userData.edit().putInt("coinAmount", 100).commit();
        // With 100 coins, tapping the get-all button on the fourth card opens the shop instead of
        // unlocking.
        Screens.card(result.findViewById(R.id.explanation_recycler_view), 3).findViewById(R.id.bGetAllExplanations).performClick();
        Screens.until(() -> shadowOf(result).peekNextStartedActivity() != null);

        ShopActivity shop = openShop(shadowOf(result).getNextStartedActivity());
        // 100 coins held against a 360-coin price leaves 260 short.
        assertTrue(Screens.text(shop.getWindow().getDecorView(), R.id.tvNeededCoins).endsWith("You need 260 more coins."));
        // One video adds 20 coins, leaving 120 held and 240 short.
        shop.findViewById(R.id.btnFreeCoins).performClick();
        assertEquals("120", Screens.text(shop.getWindow().getDecorView(), R.id.brainpoints));
        assertTrue(Screens.text(shop.getWindow().getDecorView(), R.id.tvNeededCoins).endsWith("You need 240 more coins."));
        // Twelve more videos at 20 coins each bring 120 up to 360, exactly the price. The return
        // button stays hidden while the coins fall short.
        for (int video = 2; video <= 13; video++) {
            assertEquals(View.GONE, shop.findViewById(R.id.btnReturnBack).getVisibility());
            shop.findViewById(R.id.btnFreeCoins).performClick();
        }
        assertEquals(360, userData.getInt("coinAmount", 0));
        // Returning spends all 360 coins, sets the explanation flag and finishes the shop.
        shop.findViewById(R.id.btnReturnBack).performClick();
        assertTrue(userData.getBoolean("1_isExplanationOpened", false));
        assertEquals(0, userData.getInt("coinAmount", 0));
        assertTrue(shop.isFinishing());
    }

    /** Billing that the store answers: unpaid as the stand-in, or paid, which only a test may set. */
    private static class Billing extends UnpaidBillingService {
        /**
         * Counts getBuyIntent calls, so a test can wait until the shop has asked to buy.
         */
        final AtomicInteger buyRequests = new AtomicInteger();
        final boolean paid;

        Billing(boolean paid) {
            this.paid = paid;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            buyRequests.incrementAndGet();
            if (!paid) {
                // Unpaid answers come unchanged from the parent class.
                return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
            }
            Bundle answer = new Bundle();
            // Response code 0 with a PendingIntent under BUY_INTENT lets the shop launch the
            // purchase, which Robolectric records as an intent-sender request.
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // When paid, consuming answers 0, so the purchase can be used up after crediting.
            return paid ? 0 : super.consumePurchase(apiVersion, packageName, purchaseToken);
        }
    }

    private ShopActivity buyFirstItem(Billing billing) throws InterruptedException {
        Store.serveBilling(billing);
        ShopActivity shop = openShop(shadowOf(tapShopIcon()).getNextStartedActivity());
        Screens.card(shop.findViewById(R.id.shop_recycler_view), 0).findViewById(R.id.shop_item_buy_btn).performClick();
        // The buy call can land after the click returns, so the test waits on the counter rather
        // than on the screen.
        Screens.until(() -> billing.buyRequests.get() == 1);
        return shop;
    }

    @Test
    public void anUnpaidPurchaseCreditsNothing() throws InterruptedException {
        ShopActivity shop = buyFirstItem(new Billing(false));
        // A short sleep and an idle let any late main-thread work run before checking that nothing
        // was launched or credited.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(shop).getLastIntentSenderRequest());
        assertEquals(0, userData.getInt("coinAmount", 0));
    }

    @Test
    public void aPaidPurchaseCreditsTheSkusCoins() throws InterruptedException {
        ShopActivity shop = buyFirstItem(new Billing(true));
        Screens.until(() -> shadowOf(shop).getLastIntentSenderRequest() != null);
        // The shop launches the buy intent with request code 1001, and the result below must use
        // the same code.
        assertEquals(1001, shadowOf(shop).getLastIntentSenderRequest().requestCode);
        shadowOf(shop).callOnActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins_100\",\"purchaseToken\":\"token\"}"));
        assertEquals(100, userData.getInt("coinAmount", 0));
        assertEquals("100", Screens.text(shop.getWindow().getDecorView(), R.id.brainpoints));
        assertEquals(shop.getString(R.string.purchaseSuccess), ShadowToast.getTextOfLatestToast());
    }
}

