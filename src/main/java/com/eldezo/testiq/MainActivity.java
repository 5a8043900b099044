/*
 * Serves as the home screen: it sets up ads, a package-install receiver, four menu buttons and the
 * shop icon, and refreshes the coin and average IQ counters every time it becomes visible. Test
 * results and the coin total are both read from the "userData" preferences, the results through
 * PackageNameConstants. A shared doubleTap counter links the back button to the menu clicks, so
 * leaving the app takes two back presses in a row.
 */
package com.eldezo.testiq;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

public class MainActivity extends Activity {
    static final String packageNameForInstall = "com.eldezo.quizduel.socialtriviabattle";

    /**
     * Loading overlay, shown when the shop icon is tapped.
     */
    private ProgressFrameLayout progressFrameLayout;
    /**
     * 1 means the next back press only warns; onBackPressed drops it to 0 so the following press
     * finishes. Every menu click resets it to 1, so after navigating away and returning, two
     * presses are needed again.
     */
    private int doubleTap = 1;
    private AppInstallReceiver receiver;

    @Override
    public void onResume() { //Appodeal
        super.onResume();
        Appodeal.onResume(this, Appodeal.BANNER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Package broadcasts carry a package: URI, so the filter must declare the "package" scheme
        // or ACTION_PACKAGE_ADDED never matches.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        receiver = new AppInstallReceiver();
        this.registerReceiver(receiver, filter);

        //call finish() for MainActivity when launched again from the launcher on top of an existing task
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            // Only a launcher start (MAIN plus LAUNCHER) on top of an existing task is dropped;
            // other intents reaching a non-root instance carry on normally.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                finish();
                // Returning here skips all view and ad setup, which a finishing instance does not
                // need.
                return;
            }
        }
        //Shop overlays
        progressFrameLayout = findViewById(R.id.progress);

        //Appodeal
        Appodeal.initialize(this, getString(R.string.appodeal_app_key),
                Appodeal.INTERSTITIAL | Appodeal.BANNER | Appodeal.REWARDED_VIDEO);

        //Call AppRater
        boolean isUserTest_Taken = false;
        // Tests are taken to be numbered 1..N, where N is the count of distinct test numbers in
        // the answers asset; each "i_corrAnsw" key holds a right-answer count, or -1 if that test
        // was never taken. With 3 tests, keys 1_corrAnsw to 3_corrAnsw are checked.
        for (int i = 1; i < PackageNameConstants.calculateAvailableTests(this).size() + 1; i++) {
            SharedPreferences sharedPreferences = this.getSharedPreferences("userData", MODE_PRIVATE);
            int intQuestionsUserRight = sharedPreferences.getInt(i + "_corrAnsw", -1);
            if (intQuestionsUserRight != -1) {
                isUserTest_Taken = true;
                break;
            }
        }

        // The rating prompt logic runs only once the user has finished at least one test.
        if (isUserTest_Taken) {
            AppRater.app_launched(this);
        }

        //Main menu
        final Button bTsts = findViewById(R.id.bTests);
        TestDrawer.manageViewBackground(bTsts, ContextCompat.getColor(this, R.color.common_color),
                ContextCompat.getColor(this, R.color.common_color), 0);
        bTsts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ChooseTestActivity.class);
                startActivity(intent);
                doubleTap = 1;
            }
        });
        // Adds the pressed highlight; its touch handler returns false, so the click listener above
        // still fires.
        PackageNameConstants.buttonEffect(this, bTsts);

        final Button bTopUsers = findViewById(R.id.bBestRes);
        TestDrawer.manageViewBackground(bTopUsers, ContextCompat.getColor(this, R.color.common_color),
                ContextCompat.getColor(this, R.color.common_color), 0);
        bTopUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, TopActivity.class);
                startActivity(intent);
                doubleTap = 1;
            }
        });
        PackageNameConstants.buttonEffect(this, bTopUsers);

        final Button bTestingRules = findViewById(R.id.bRules);
        TestDrawer.manageViewBackground(bTestingRules, ContextCompat.getColor(this, R.color.common_color),
                ContextCompat.getColor(this, R.color.common_color), 0);
        bTestingRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, RulesActivity.class);
                startActivity(intent);
                doubleTap = 1;
            }
        });
        PackageNameConstants.buttonEffect(this, bTestingRules);

        final Button bSayThanks = findViewById(R.id.bThanks);
        TestDrawer.manageViewBackground(bSayThanks, ContextCompat.getColor(this, R.color.common_color),
                ContextCompat.getColor(this, R.color.common_color), 0);
        bSayThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainApplication.getContext().getPackageName() + "paid"));
                startActivity(intent);
                doubleTap = 1;
            }
        });
        PackageNameConstants.buttonEffect(this, bSayThanks);

        //Shop icon
        ImageView bShop = findViewById(R.id.iv_shop);
        bShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the shop list is requested, so the user sees progress while
                // ShopManager loads.
                progressFrameLayout.showLoading(); //shop progressbar

                // A new ShopManager is built on every tap.
                ShopManager shopManager = new ShopManager(MainActivity.this);
                shopManager.initShopList();
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with Appodeal.show in onStart, so the ad is displayed only while the activity is
        // visible.
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
    }

    @Override
    public void onStart() {
        super.onStart();
        Appodeal.show(this, Appodeal.BANNER_BOTTOM); //Appodeal
        //set coins textview
        SharedPreferences sharedPreferences = this.getSharedPreferences("userData", MODE_PRIVATE);
        TextView tvCoins = findViewById(R.id.brainpoints);
        int intBrainCoins = sharedPreferences.getInt("coinAmount", 0);
        tvCoins.setText(String.valueOf(intBrainCoins));
        tvCoins.invalidate();

        //set IQ score if available
        TextView tvAverageIQScore = findViewById(R.id.iqscore);
        // -1 means no test has a stored result; the view then keeps its layout text.
        int intAverageIQScore = PackageNameConstants.calcAverageIQ(this);
        if (intAverageIQScore != -1) {
            tvAverageIQScore.setText(String.valueOf(intAverageIQScore));
            tvAverageIQScore.invalidate();
        }
    }

    //back button behaviour
    @Override
    public void onBackPressed() {

        // The first press warns with a toast and arms the exit; a second press in a row finishes.
        if (doubleTap == 1) {
            Toast.makeText(this, getString(R.string.exit_app_confirm), Toast.LENGTH_SHORT).show();
            doubleTap--;
        } else {
            finish();
        }
    }
}
