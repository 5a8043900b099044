/*
 * Stand-in for the Appodeal ad SDK, which no registry here serves: no ads are fetched or shown.
 * Ads count as loaded once initialize has run; showing a rewarded video calls the registered
 * callbacks' shown, finished and closed, showing an interstitial calls shown and closed, and
 * banners only record whether they show.
 */
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;
    public static final int BANNER_TOP = 16;
    public static final int REWARDED_VIDEO = 128;

    /** The banner types now showing, as a bit mask. */
    public static int shownBanners;
    private static boolean initialized;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes) {
        initialized = true;
    }

    public static boolean isLoaded(int adTypes) {
        return initialized;
    }

    public static boolean show(Activity activity, int adTypes) {
        if (adTypes == REWARDED_VIDEO) {
            if (rewardedVideoCallbacks != null) {
                rewardedVideoCallbacks.onRewardedVideoShown();
                rewardedVideoCallbacks.onRewardedVideoFinished(1, "reward");
                rewardedVideoCallbacks.onRewardedVideoClosed(true);
            }
        } else if (adTypes == INTERSTITIAL) {
            if (interstitialCallbacks != null) {
                interstitialCallbacks.onInterstitialShown();
                interstitialCallbacks.onInterstitialClosed();
            }
        } else {
            shownBanners |= adTypes;
        }
        return true;
    }

    public static void hide(Activity activity, int adTypes) {
        shownBanners &= ~adTypes;
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }
}
