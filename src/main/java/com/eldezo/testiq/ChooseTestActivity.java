/*
 * Shows the test-selection screen: the coin count, an average IQ score, a shop icon, and one row
 * per available test with a start button and an explanation icon. onCreate sets the layout and
 * loads the background image. onStart rebuilds every row from the "userData" preferences each time
 * the screen becomes visible, so scores and unlocks from a finished test appear on return.
 * setButtonState decides for each row whether the test is playable. If it is, the button opens
 * TestActivity and the icon opens ResultActivity, both receiving the button's id as "testnum".
 */
package com.eldezo.testiq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.util.ArrayList;

public class ChooseTestActivity extends Activity {

    /**
     * This loading overlay is shown while the shop list is being set up.
     */
    private ProgressFrameLayout progressFrameLayout;

    /**
     * The button id is the row's 1-based position, and the preference keys below use it as the
     * test number.
     */
    private void setButtonState(final Button button, final ImageView explanationIcon) {

        final int buttonId = button.getId();

        // A test is locked unless the previous one has correct answers or an explanation was unlocked
        if (getSharedPreferences("userData", MODE_PRIVATE).getInt((buttonId - 1) + "_corrAnsw", -1) <= 0 &&
                buttonId != 1 &&
                !getSharedPreferences("userData", MODE_PRIVATE).getBoolean(buttonId + "_isExplanationOpened", false) &&
                !getSharedPreferences("userData", MODE_PRIVATE).getBoolean((buttonId - 1) + "_isExplanationOpened", false)){
            // Locked rows get no click listeners, and their explanation icon is disabled as well.
            button.setEnabled(false);
            button.setClickable(false);
            explanationIcon.setEnabled(false);
        }
        else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent activityChangeIntent = new Intent(getApplicationContext(), TestActivity.class);
                    // The extra carries the row position, not the number shown in the button
                    // label.
                    activityChangeIntent.putExtra("testnum", buttonId);

                    startActivity(activityChangeIntent);
                }
            });

            explanationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent activityChangeIntent = new Intent(getApplicationContext(), ResultActivity.class);
                    activityChangeIntent.putExtra("testnum", buttonId);
                    startActivity(activityChangeIntent);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_test);

        progressFrameLayout = findViewById(R.id.progress);

        final RelativeLayout layout = findViewById(R.id.relLayoutChooseTest);

        // The drawable is decoded into a 768 by 1024 bitmap and applied as the layout background
        // once it is ready.
        Glide.with(this)
                .load(R.drawable.frame)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(768, 1024) {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                GlideAnimation<? super Bitmap> glideAnimation) {
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        // View.setBackground exists only from Jelly Bean on, so earlier versions
                        // keep the layout's own background.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            layout.setBackground(background);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        Appodeal.onResume(this, Appodeal.BANNER);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ImageView ivShop = findViewById(R.id.iv_shop);

        Appodeal.show(this, Appodeal.BANNER_BOTTOM);

        ivShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading overlay is shown before ShopManager is created and asked to build
                // its list.
                progressFrameLayout.showLoading();

                ShopManager shopManager = new ShopManager(ChooseTestActivity.this);
                shopManager.initShopList();
            }
        });

        TextView textViewBrainPoints = findViewById(R.id.brainpoints);
        // The coin count defaults to 0 when it has never been stored.
        textViewBrainPoints.setText(String.valueOf(getSharedPreferences("userData", MODE_PRIVATE).getInt("coinAmount", 0)));
        textViewBrainPoints.invalidate();

        TextView textViewIqScore = findViewById(R.id.iqscore);
        int iqScore = PackageNameConstants.calcAverageIQ(this);

        // calcAverageIQ returns -1 when there is no score. In that case the layout's existing text
        // stays in place.
        if (iqScore != -1){
            textViewIqScore.setText(String.valueOf(iqScore));
            textViewIqScore.invalidate();
        }

        ArrayList<Integer> availableTests = PackageNameConstants.calculateAvailableTests(this);

        LinearLayout mainLayout = findViewById(R.id.mainLayout);
        // Clearing the list first keeps repeated onStart calls from stacking duplicate rows.
        mainLayout.removeAllViews();
        int cnter = 1;
        int btnnum;
        for (int i = 0; i < availableTests.size(); i++){
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams linLayParam = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, 180);
            linLayParam.gravity = Gravity.CENTER;
            linLayParam.setMargins(0, 20, 0, 20);
            ll.setGravity(Gravity.CENTER);

            Button b1 = new Button(this);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

            TestDrawer.manageViewBackground(b1, ContextCompat.getColor(this, R.color.common_color),
                    ContextCompat.getColor(this, R.color.common_color), 0);

            // cnter starts at 1, so rows get ids 1 to availableTests.size() in list order, which is
            // what setButtonState expects.
            btnnum = cnter++;
            b1.setId(btnnum);

            String buttonName = getString(R.string.test_num) + String.valueOf(availableTests.get(i));

            b1.setText(buttonName);

            b1.setWidth(400);
            b1.setGravity(Gravity.CENTER);
            PackageNameConstants.buttonEffect(this, b1);

            ll.addView(b1, lParam);

            ImageView image = new ImageView(this);
            image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.explanation));
            image.setAdjustViewBounds(true);

            // This margin puts a 20 pixel gap between the button and the explanation icon.
            lParam.setMargins(20, 0, 0, 0);
            ll.addView(image, lParam);

            setButtonState(b1, image);

            mainLayout.addView(ll, linLayParam);
        }

        // A disabled placeholder button always closes the list, after all test rows.
        Button b1 = new Button(this);
        LinearLayout.LayoutParams linLayParam = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT,180);

        linLayParam.gravity = Gravity.CENTER;
        linLayParam.setMargins(0,20,0,20);

        b1.setText(getString(R.string.test_coming));
        b1.setGravity(Gravity.CENTER);
        b1.setEnabled(false);
        b1.setWidth(400);
        PackageNameConstants.buttonEffect(this,b1);

        TestDrawer.manageViewBackground(b1, ContextCompat.getColor(this, R.color.common_color),
                ContextCompat.getColor(this, R.color.common_color), 0);

        mainLayout.addView(b1, linLayParam);
    }
}
