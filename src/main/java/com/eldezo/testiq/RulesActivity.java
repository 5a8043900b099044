/*
 * Shows the rules layout with a bottom Appodeal banner each time the screen starts, and forwards
 * onResume to Appodeal.
 */
package com.eldezo.testiq;

import android.app.Activity;
import android.os.Bundle;

import com.appodeal.ads.Appodeal;

public class RulesActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
    }

    public void onStart()
    {
        super.onStart();
        Appodeal.show(this, Appodeal.BANNER_BOTTOM);
    }

    public void onResume() {
        super.onResume();
        Appodeal.onResume(this, Appodeal.BANNER);
    }
}
