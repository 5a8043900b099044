/* Stand-in for Google Analytics' Tracker (see GoogleAnalytics): keeps and logs the screen names sent. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<String> sentScreenNames = new ArrayList<>();
    private final String propertyId;
    private String screenName;

    Tracker(String propertyId) {
        this.propertyId = propertyId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Unlike Google Analytics, nothing is sent; it only records and logs the current screen name.
     */
    public void send(Map<String, String> hit) {
        sentScreenNames.add(screenName);
        Log.d("Analytics", propertyId + " " + hit.get("&t") + ": " + screenName);
    }
}
