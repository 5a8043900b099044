/*
 * Shows the best result of every test, one row per test in the order of the test list: the best IQ
 * with its percentile, the time that run took and its right answers of the total, as
 * TestResultActivity saves them in the "userData" preferences, or a "not taken yet" word for a
 * test without a result.
 */
package com.eldezo.testiq;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;

import java.util.ArrayList;
import java.util.Locale;

public class TopActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);

        SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
        LinearLayout topLayout = findViewById(R.id.topLayout);
        ArrayList<Integer> tests = PackageNameConstants.calculateAvailableTests(this);
        // As in the test list, the row's 1-based position is the test number of the saved keys.
        for (int i = 0; i < tests.size(); i++) {
            int testNum = i + 1;
            String result;
            int iq = prefs.getInt(testNum + "_IQ", -1);
            if (iq == -1) {
                result = getString(R.string.top_not_taken);
            } else {
                int seconds = prefs.getInt(testNum + "time", 0);
                result = getString(R.string.top_result, iq,
                        PackageNameConstants.resultIntervals.get(String.valueOf(iq)),
                        String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60),
                        prefs.getInt(testNum + "_corrAnsw", 0), prefs.getInt(testNum + "_totalAnsw", 0));
            }

            TextView row = new TextView(this);
            row.setText(getString(R.string.test_num) + tests.get(i) + System.getProperty("line.separator") + result);
            row.setTextSize(20);
            row.setGravity(Gravity.CENTER);
            row.setPadding(20, 20, 20, 20);
            TestDrawer.manageViewBackground(row, ContextCompat.getColor(this, R.color.common_color), 0, 5);

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.setMargins(0, 20, 0, 20);
            topLayout.addView(row, rowParams);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Appodeal.show(this, Appodeal.BANNER_BOTTOM);
    }

    @Override
    public void onResume() {
        super.onResume();
        Appodeal.onResume(this, Appodeal.BANNER);
    }
}
