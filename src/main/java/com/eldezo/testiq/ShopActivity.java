/*
 * Shows the coin packs handed over in the launching intent and lets the user gain coins either by
 * buying a pack through the Play in-app billing service or by watching a rewarded video. A
 * purchase starts in purchaseCoins, which launches the billing screen on a worker thread;
 * onActivityResult then consumes the returned purchase, and commitPurchase adds its coins to the
 * "coinAmount" preference. Both ways of getting coins lower coinsNeeded and call
 * updateCoinsAfterAction, which redraws the balance and, once a test's shortfall is covered,
 * reveals a return button that opens that test's explanation and closes the screen. The billing
 * service is bound in onCreate and unbound in onDestroy.
 */
package com.eldezo.testiq;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends Activity {
    /**
     * Items from the "shop_items" extra; the adapter reads its size and entries, so it must be set
     * before the RecyclerView lays out.
     */
    private ArrayList<ShopItemModel> shopItemList;
    private SharedPreferences prefs;
    /**
     * Coins still missing for the test that sent the user here; it starts from the "coins_needed"
     * extra, drops with each purchase or reward, and reaches zero or below once enough coins are
     * gained.
     */
    private int coinsNeeded;
    /**
     * Test number from the "test_num" extra; -1 means no test launched the shop, and then the
     * return button never appears.
     */
    private int testNum;
    private Tracker mTracker;
    /**
     * Billing binder; it is null until onServiceConnected runs and null again after a disconnect.
     */
    IInAppBillingService mService;

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code that purchaseCoins passes to startIntentSenderForResult, so
        // only billing results are handled here.
        if (requestCode == 1001) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String productId = jo.getString("productId");
                    // Consumes the purchase with billing API version 3 so the same SKU can be
                    // bought again, taking the token from "token" or, if that is absent,
                    // "purchaseToken"; 0 is the billing OK code, and coins are credited only then.
                    int response = mService.consumePurchase(3, getPackageName(), jo.optString("token", jo.optString("purchaseToken")));
                    if (response == 0) {
                        Toast.makeText(ShopActivity.this, R.string.purchaseSuccess, Toast.LENGTH_LONG).show();
                        commitPurchase(productId);
                    }
                } catch (JSONException | RemoteException e) {
                    // With malformed purchase JSON or a dead binder, the balance is left unchanged
                    // and only the stack trace is logged.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Credits coins equal to the digits in the SKU: for "coins_100" the stripped string is "100",
     * so coinsNeeded falls by 100, the "100coinsBought" counter goes up by one and "coinAmount"
     * rises by 100. A SKU without digits leaves an empty string, which Integer.valueOf rejects
     * with a NumberFormatException.
     */
    private void commitPurchase(String productId) {
        String coinsBought = productId.replaceAll("\\D+","");
        coinsNeeded = coinsNeeded - Integer.valueOf(coinsBought);
        int numberOfPurchases = prefs.getInt(coinsBought + "coinsBought", 0);
        prefs.edit().putInt(coinsBought + "coinsBought", ++numberOfPurchases).apply();
        prefs.edit().putInt("coinAmount",  + prefs.getInt("coinAmount", 0) + Integer.parseInt(coinsBought)).apply();
        updateCoinsAfterAction();
    }

    /**
     * The billing call and the launch of the billing screen run on a new thread; the returned
     * BUY_INTENT is started with request code 1001 so that the outcome reaches onActivityResult,
     * and nothing is shown if the bundle holds no pending intent.
     */
    private void purchaseCoins(final String coinAmount) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Logs which pack's purchase popup was opened.
                mTracker.setScreenName("BUY " + coinAmount + "- POPUP");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                try {
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                            coinAmount, "inapp", "razrazhuipizda");
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    if (pendingIntent != null) {
                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                                1001, new Intent(), 0, 0, 0);
                    }
                } catch (RemoteException | IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // The explicit Play Store package targets the billing service; mServiceConn fills mService
        // asynchronously, so mService stays null until its connection callback runs.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        // Defaults of 0 coins and test -1 stand for "nothing needed" and "not opened for a test".
        coinsNeeded = getIntent().getIntExtra("coins_needed", 0);
        testNum = getIntent().getIntExtra("test_num", -1);

        // Both banner positions are hidden while the shop is open.
        Appodeal.hide(ShopActivity.this, Appodeal.BANNER_BOTTOM);
        Appodeal.hide(ShopActivity.this, Appodeal.BANNER_TOP);

        // These callbacks use mTracker and prefs, which are assigned further down in onCreate.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded() {
                mTracker.setScreenName("onRewardedVideoAdLoaded");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                Log.d("APPODEAL", "onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoFailedToLoad() {
                mTracker.setScreenName("onRewardedVideoFailedToLoad");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                Log.d("APPODEAL", "onRewardedVideoFailedToLoad");
            }

            @Override
            public void onRewardedVideoShown() {
                Log.d("APPODEAL", "onRewardedVideoShown");
            }

            @Override
            public void onRewardedVideoFinished(int count, String name) {
                // Each finished video grants a fixed 20 coins, added both to the spendable
                // "coinAmount" and to the "freeCoins" running total, and subtracted from
                // coinsNeeded.
                int coinsBought = 20;

                coinsNeeded = coinsNeeded - coinsBought;
                mTracker.setScreenName("onRewardedFromShop!");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                Toast.makeText(ShopActivity.this, getString(R.string.coins_free, coinsBought), Toast.LENGTH_LONG).show();
                prefs.edit().putInt("coinAmount", prefs.getInt("coinAmount", 0) + coinsBought).apply();
                prefs.edit().putInt("freeCoins", prefs.getInt("freeCoins", 0) + coinsBought).apply();
                updateCoinsAfterAction();
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {
                Log.d("APPODEAL", "onRewardedVideoClosed");
            }
        });

        mTracker = ((MainApplication) getApplication()).getTracker();
        mTracker.setScreenName("enteredShop");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The same "userData" file that updateCoinsAfterAction reads, so balance writes through
        // prefs show up on the next redraw.
        prefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
        updateCoinsAfterAction();

        Button btnFreeCoins = findViewById(R.id.btnFreeCoins);
        TestDrawer.manageViewBackground(btnFreeCoins,
                ContextCompat.getColor(this, R.color.common_color),
                ContextCompat.getColor(this, R.color.common_color), 0);
        PackageNameConstants.buttonEffect(this, btnFreeCoins);

        // ShopManager fills this list and puts it under "shop_items" before starting the activity.
        shopItemList = getIntent().getParcelableArrayListExtra("shop_items");
        RecyclerView shopRecyclerView = findViewById(R.id.shop_recycler_view);
        shopRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        shopRecyclerView.setAdapter(new ShopAdapter());
    }

    /**
     * Click handler that shows the rewarded video if one is loaded and otherwise shows a short
     * toast; coins are credited only later, in onRewardedVideoFinished.
     */
    public void getFreeBrainpoints(View view) {
        mTracker.setScreenName("REWARDED_VIDEO - CLICK");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
            Appodeal.show(ShopActivity.this, Appodeal.REWARDED_VIDEO);
        } else {
            Toast.makeText(ShopActivity.this, getString(R.string.no_chartboost_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Row holder: the constructor looks up and styles the row views once, and bindItem fills them
     * for each position.
     */
    private class ShopHolder extends RecyclerView.ViewHolder {
        private ImageView shopItemIcon;
        private TextView shopItemName;
        private TextView shopItemDescription;
        private TextView shopItemPrice;
        private Button shopItemBuy;
        private ProgressBar progressBar;

        ShopHolder(View itemView) {
            super(itemView);
            shopItemIcon = itemView.findViewById(R.id.shop_item_image);
            shopItemName = itemView.findViewById(R.id.shop_item_name);
            shopItemDescription = itemView.findViewById(R.id.shop_item_description);
            shopItemPrice = itemView.findViewById(R.id.shop_item_price);
            shopItemBuy = itemView.findViewById(R.id.shop_item_buy_btn);
            progressBar = itemView.findViewById(R.id.siProgressBar);
            View mainShopLL = itemView.findViewById(R.id.main_shop_ll);
            TestDrawer.manageViewBackground(mainShopLL,
                    ContextCompat.getColor(ShopActivity.this, R.color.common_color),
                    0, 10);
            TestDrawer.manageViewBackground(shopItemBuy,
                    ContextCompat.getColor(ShopActivity.this, R.color.common_color),
                    ContextCompat.getColor(ShopActivity.this, R.color.common_color),
                    0);
            PackageNameConstants.buttonEffect(ShopActivity.this, shopItemBuy);
        }

        void bindItem(int position) {
            final ShopItemModel item = shopItemList.get(position);
            String shopItemImageURL = item.getShopItemImage();
            // Both listener branches hide the row's spinner, whether the image loads or fails;
            // returning false lets Glide apply the image or its error handling as usual.
            Glide.with(ShopActivity.this).load(shopItemImageURL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            })
                    .into(shopItemIcon);
            shopItemName.setText(item.getShopItemName());
            shopItemDescription.setText(item.getShopItemDescription());
            String locale = MainApplication.getCommonLocale();
            // The price is the raw double with a currency picked only by locale, for example 0.99
            // outside "ru" shows "0.99 USD" and 59.0 under "ru" shows "59.0 RUB"; no number
            // formatting is applied.
            String priceText = String.valueOf(item.getShopItemPrice())
                    .concat(locale.equals("ru") ? " RUB" : " USD");
            shopItemPrice.setText(priceText);
            shopItemBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The SKU is the billing product id, and its digits later decide how many
                    // coins are credited.
                    purchaseCoins(item.getShopItemSku());
                }
            });
        }
    }

    /**
     * Adapter over shopItemList that inflates one shop_item row per entry.
     */
    private class ShopAdapter extends RecyclerView.Adapter<ShopHolder> {

        @Override
        public ShopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.shop_item, parent, false);
            return new ShopHolder(view);
        }

        @Override
        public void onBindViewHolder(ShopHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return shopItemList.size();
        }
    }

    /**
     * Reads the balance from preferences again on each call, then makes two separate checks on
     * coinsNeeded.
     */
    private void updateCoinsAfterAction() {
        TextView brainpoints = findViewById(R.id.brainpoints);
        SharedPreferences testsPref = getSharedPreferences("userData", MODE_PRIVATE);
        brainpoints.setText(String.valueOf(testsPref.getInt("coinAmount", 0)));
        brainpoints.invalidate();
        TextView tvNeededCoins = findViewById(R.id.tvNeededCoins);
        // Runs only for a shop opened from a test whose shortfall is covered. For example,
        // coinsNeeded 100 minus a 50-coin pack leaves 50, and the block below still asks for 50; a
        // further 100-coin pack makes it -50, and the return button appears. The needed-coins
        // panel stays visible and now shows the "enough" text.
        if (coinsNeeded <= 0 && testNum != -1) {
            Button btnReturnBack = findViewById(R.id.btnReturnBack);
            TestDrawer.manageViewBackground(btnReturnBack, ContextCompat.getColor(this, R.color.common_color),
                    ContextCompat.getColor(this, R.color.common_color), 0);
            PackageNameConstants.buttonEffect(this, btnReturnBack);
            btnReturnBack.setVisibility(View.VISIBLE);
            tvNeededCoins.setText(getString(R.string.enouph_brainpoints));
        }

        if (coinsNeeded > 0) {
            // The panel text is two lines joined by the platform line separator, and the second
            // line carries the current coinsNeeded.
            findViewById(R.id.rlNeededCoins).setVisibility(View.VISIBLE);
            final String requiredBrainpoints = getString(R.string.not_enouph_brainpoints)
                    .concat(System.getProperty("line.separator"))
                    .concat(getString(R.string.how_many_needed, String.valueOf(coinsNeeded)));
            tvNeededCoins.setText(requiredBrainpoints);
            tvNeededCoins.invalidate();
        }
    }

    /**
     * Records under "<testNum>_isExplanationOpened" that this test's explanation is open.
     */
    public void openCurrentTestExplanation() {
        prefs.edit().putBoolean(testNum + "_isExplanationOpened", true).apply();
        // deduct the cost of opening the explanation
        int coinAmount = prefs.getInt("coinAmount", 0);
        prefs.edit().putInt("coinAmount", coinAmount - 360).apply();
    }

    /**
     * Handler for the return button, which updateCoinsAfterAction shows only once a test's coins
     * are covered; it spends them on the explanation and closes the shop.
     */
    public void returnBack(View view) {
        openCurrentTestExplanation();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while a binder is held, meaning the connection was made and not dropped
        // since.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }
}
