/*
 * Shared constants and static helpers for the quiz: scoring parameters, a table from IQ score to
 * percentile, conversion between right-answer counts and IQ, a network check and a pressed-state
 * effect for buttons. calculateAvailableTests reads the locale's answers asset to collect the
 * distinct test numbers. calcAverageIQ then walks test numbers 1..N over the "userData"
 * preferences to average the stored results. MainActivity reads the same keys in the same way, so
 * the "<n>_corrAnsw" keys link saved test results to the summary shown on the home screen.
 */
package com.eldezo.testiq;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PackageNameConstants {
    //general
    protected static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    protected static final int REQUEST_CODE_TEST_EXPLANATION_PURCHASE_MADE = 1001;
    protected static final String serverPath = "https://quizserver.example/home/common_tests/admin/";
    /**
     * Each right answer adds 2.75 IQ points above minIQ; see ANSWERCOUNTtoIQ.
     */
    protected static final double IQMultiplier = 2.75;
    protected static final int minIQ = 70;
    protected static final int coinMultiplier = 10;
    protected static final int openFreeExplanationsCount = 3;
    protected static final int testExplanationPrice = 360;
    protected static final long timeForTest = 30; //timer for the test
    //IQ score to percentile map
    protected static final Map<String, String> resultIntervals;

    // Create the constant
    static {
        // Keys are IQ scores as strings from "70" to "180"; get returns null for any score outside
        // that range.
        Map<String, String> map = new HashMap<String, String>();
        map.put("180", "99.99%");
        map.put("179", "99.99%");
        map.put("178", "99.99%");
        map.put("177", "99.99%");
        map.put("176", "99.99%");
        map.put("175", "99.99%");
        map.put("174", "99.99%");
        map.put("173", "99.99%");
        map.put("172", "99.99%");
        map.put("171", "99.99%");
        map.put("170", "99.99%");
        map.put("169", "99.99%");
        map.put("168", "99.99%");
        map.put("167", "99.99%");
        map.put("166", "99.99%");
        map.put("165", "99.99%");
        map.put("164", "99.99%");
        map.put("163", "99.99%");
        map.put("162", "99.99%");
        map.put("161", "99.99%");
        map.put("160", "99.99%");
        map.put("159", "99.99%");
        map.put("158", "99.99%");
        map.put("157", "99.99%");
        map.put("156", "99.99%");
        map.put("155", "99.99%");
        map.put("154", "99.98%");
        map.put("153", "99.98%");
        map.put("152", "99.97%");
        map.put("151", "99.97%");
        map.put("150", "99.96%");
        map.put("149", "99.95%");
        map.put("148", "99.93%");
        map.put("147", "99.91%");
        map.put("146", "99.89%");
        map.put("145", "99.87%");
        map.put("144", "99.83%");
        map.put("143", "99.79%");
        map.put("142", "99.74%");
        map.put("141", "99.69%");
        map.put("140", "99.62%");
        map.put("139", "99.53%");
        map.put("138", "99.44%");
        map.put("137", "99.32%");
        map.put("136", "99.18%");
        map.put("135", "99.02%");
        map.put("134", "98.83%");
        map.put("133", "98.61%");
        map.put("132", "98.36%");
        map.put("131", "98.06%");
        map.put("130", "97.72%");
        map.put("129", "97.34%");
        map.put("128", "96.90%");
        map.put("127", "96.41%");
        map.put("126", "95.85%");
        map.put("125", "95.22%");
        map.put("124", "94.52%");
        map.put("123", "93.74%");
        map.put("122", "92.88%");
        map.put("121", "91.92%");
        map.put("120", "90.88%");
        map.put("119", "89.74%");
        map.put("118", "88.49%");
        map.put("117", "87.15%");
        map.put("116", "85.69%");
        map.put("115", "84.13%");
        map.put("114", "82.47%");
        map.put("113", "80.69%");
        map.put("112", "78.81%");
        map.put("111", "76.83%");
        map.put("110", "74.75%");
        map.put("109", "72.57%");
        map.put("108", "70.31%");
        map.put("107", "67.96%");
        map.put("106", "65.54%");
        map.put("105", "63.06%");
        map.put("104", "60.51%");
        map.put("103", "57.93%");
        map.put("102", "55.30%");
        map.put("101", "52.66%");
        map.put("100", "50.00%");
        map.put("99", "47.34%");
        map.put("98", "44.70%");
        map.put("97", "42.07%");
        map.put("96", "39.49%");
        map.put("95", "36.94%");
        map.put("94", "34.46%");
        map.put("93", "32.04%");
        map.put("92", "29.69%");
        map.put("91", "27.43%");
        map.put("90", "25.25%");
        map.put("89", "23.17%");
        map.put("88", "21.19%");
        map.put("87", "19.31%");
        map.put("86", "17.53%");
        map.put("85", "15.87%");
        map.put("84", "14.31%");
        map.put("83", "12.85%");
        map.put("82", "11.51%");
        map.put("81", "10.26%");
        map.put("80", "9.12%");
        map.put("79", "8.08%");
        map.put("78", "7.12%");
        map.put("77", "6.26%");
        map.put("76", "5.48%");
        map.put("75", "4.78%");
        map.put("74", "4.15%");
        map.put("73", "3.59%");
        map.put("72", "3.09%");
        map.put("71", "2.86%");
        map.put("70", "2.57%");
        // Wrapped as unmodifiable, so callers can read it but any put throws
        // UnsupportedOperationException.
        resultIntervals = Collections.unmodifiableMap(map);
    }

    // Returns true if there is an active network.
    protected static boolean isNetworkConnected(Activity mActivity) {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no active network; any non-null result counts as connected.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null;
    }

    protected static int IQtoANSWERCOUNT (int intIQ) {
        // Inverse of ANSWERCOUNTtoIQ: IQ 98 gives round(28 / 2.75) = round(10.18) = 10. Scores
        // below 70 give negative counts.
        return (int) Math.round((intIQ - minIQ) / IQMultiplier);
    }

    protected static int ANSWERCOUNTtoIQ (int intRightCount) {
        // 10 right answers give round(70 + 27.5) = 98; 0 right answers give minIQ, 70.
        return (int) Math.round(PackageNameConstants.minIQ + intRightCount * PackageNameConstants.IQMultiplier);
    }

    protected static ArrayList<Integer> calculateAvailableTests (Context mContext) {
        ArrayList<Integer> mTestsList = new ArrayList<>();

        try {
            // The asset name depends on the locale string resource, so each translation has its
            // own answers file; locale "en" reads answers-en.txt.
            InputStream inputStream = mContext.getAssets().open("answers-" + mContext.getString(R.string.locale) + ".txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf8"));

            try {
                String inputString; //buffer
                String[] stringsInLine;
                StringBuilder stringBuilder = new StringBuilder();
                inputString = reader.readLine();
                // Each line is "~"-separated with the test number first; the builder is reset for
                // every line, so it only ever holds the current line.
                while (inputString != null) {
                    stringBuilder.append(inputString);
                    stringsInLine = stringBuilder
                            .toString()
                            .split("~");

                    // Duplicates are skipped, so the list holds distinct test numbers in order of
                    // first appearance; a non-numeric first field throws NumberFormatException out
                    // of this method.
                    if (!mTestsList.contains(Integer.parseInt(stringsInLine[0])))
                        mTestsList.add(Integer.parseInt(stringsInLine[0]));

                    inputString = reader.readLine();
                    stringBuilder = new StringBuilder();
                }
            } finally {
                // Runs even if parsing throws, so the asset stream is always closed.
                reader.close();
            }
        } catch (IOException e) {
            // A missing or unreadable asset returns whatever was collected so far, possibly an
            // empty list, in which case callers find no tests.
            e.printStackTrace();
        }

        return mTestsList;
    }

    protected static int calcAverageIQ(Context mContext) {
        int intIQTotal = 0; //sum of IQ scores for each taken test
        int intCount = 0;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userData", Context.MODE_PRIVATE);

        for (int i = 1; i < calculateAvailableTests(mContext).size() + 1; i++) {

            if (sharedPreferences.getInt(i + "_corrAnsw", -1) != -1) {
                // Same formula as ANSWERCOUNTtoIQ, applied to each taken test.
                intIQTotal += Math.round(minIQ + sharedPreferences.getInt(i + "_corrAnsw", 0) * IQMultiplier);
                intCount++; //tests counter
            }
        }
        // The mean is rounded to the nearest whole number: results 98 and 113 sum to 211, and
        // 211 / 2 = 105.5 gives 106. -1 tells callers that no test was taken.
        return intCount == 0 ? -1 : Math.round((float) intIQTotal / intCount); //return error in case no tests taken
    }

    //Highlight the view's background while it is pressed
    protected static void buttonEffect (final Context mContext, final View button){

        // Replaces any touch listener already set on the view.
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Tints the existing background with SRC_ATOP, so the view must have a
                        // background drawable.
                        v.getBackground().setColorFilter(ContextCompat.getColor(mContext, R.color.on_click_color), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    // Any movement clears the tint, so dragging a finger removes the highlight
                    // even while it stays on the button.
                    case MotionEvent.ACTION_MOVE: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }
}
