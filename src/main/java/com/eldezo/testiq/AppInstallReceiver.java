/*
 * Reacts to package-added broadcasts. When the one package name checked below is installed and no
 * reward has been given yet, it unlocks one test's explanation, marks the reward as spent and
 * shows a toast. It shares the "userData" preferences with the test list screen, which reads the
 * "_isExplanationOpened" flags to decide which tests are playable.
 */
package com.eldezo.testiq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

public class AppInstallReceiver extends BroadcastReceiver {
    public AppInstallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        //should check the action for which we are receiving this
        if (intent.getAction() != null && intent.getData() != null) {

            SharedPreferences pref = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
            int freeTestNum = pref.getInt("freeTestNum", 0);

            // check if one of our apps installed
            if (freeTestNum != -1){
                if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")){
                    // For package broadcasts, the data URI's scheme-specific part is the package
                    // name.
                    String packageName = intent.getData().getEncodedSchemeSpecificPart();
                    if (packageName != null && (packageName.equals(MainActivity.packageNameForInstall))){
                        SharedPreferences explanationPref = context.getSharedPreferences("userData", Context.MODE_PRIVATE);

                        int value = explanationPref.getInt("freeTestNum", 0);

                        // A stored 0 is treated as test 1, so with no prior value the flag written
                        // is "1_isExplanationOpened".
                        if (value == 0) {
                            value++;
                        }

                        // The two edits are applied separately, and each commits on its own.
                        explanationPref.edit().putBoolean(value + "_isExplanationOpened", true).apply();
                        explanationPref.edit().putInt("freeTestNum", -1).apply();

                        ApplicationInfo appInfo = context.getApplicationInfo();

                        // The toast text takes the test number and the app label. The
                        // non-localized label is used when no label resource is set.
                        Toast.makeText(context,
                                    context.getString(R.string.free_test_explained,
                                    value, ((appInfo.labelRes == 0) ? appInfo.nonLocalizedLabel.toString() : context.getString(appInfo.labelRes))),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }
    }
}
