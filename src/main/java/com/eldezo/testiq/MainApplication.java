/*
 * Application subclass that starts VK and MultiDex, keeps a static application Context for code
 * that has none, and lazily builds a single Google Analytics tracker. It also maps the resource
 * locale onto the two shop locales and checks whether a package is installed.
 */
package com.eldezo.testiq;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.vk.sdk.VKSdk;

public class MainApplication extends Application {
    private static String PROPERTY_ID; //Google Analytics
    /**
     * Assigned in onCreate, so static callers see it only after the application has been created.
     */
    private static Context mContext;

    private Tracker mTracker;

    public void onCreate() {
        super.onCreate();

        //VK
        VKSdk.initialize(this);

        //Google Analytics
        mContext = this;
        PROPERTY_ID = mContext.getString(R.string.analytics_property_id);

    }

    //MultiDex
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex must be installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    public static Context getContext() {
        return mContext;
    }

    //Google Analytics
    synchronized Tracker getTracker() {
        // Synchronized lazy creation, so concurrent callers share one tracker; PROPERTY_ID must
        // already have been set by onCreate.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(PROPERTY_ID);
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }

    public static String getCommonLocale() {
        // The uk, kk and ru locales all map to "ru"; every other locale falls back to "en".
        return mContext.getString(R.string.locale).equals("uk") || mContext.getString(R.string.locale).equals("kk")
                || mContext.getString(R.string.locale).equals("ru") ?
                "ru" : "en";
    }

    /**
     * Check whether or not the package identified by the provided name is
     * installed on the current device.
     *
     * @param strPackageName Fully-qualified name of the package to query for.
     * @param pm             PackageManager
     * @return True if the package is installed on the current device, false
     * otherwise.
     */
    public static boolean isPackageInstalled(String strPackageName, PackageManager pm) {
        boolean bPackageInstalled;

        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // next line means the package is installed.
            pm.getPackageInfo(strPackageName, 0);
            bPackageInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            bPackageInstalled = false;
        }
        return bPackageInstalled;
    }
}
