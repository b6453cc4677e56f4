/*
 * Stand-in for the ad service library (com.rennero.adclient), which is not available here.
 * Only the members the app calls: no ad is ever ready, and nothing is shown.
 */
package com.rennero.adclient;

import android.app.Activity;
import android.app.Application;

public class AdManager {

    public static void initAds(Application application) {
    }

    public static boolean isInterstitialReady(Application application) {
        return false;
    }

    public static boolean shouldShowInterstitial(Application application) {
        return false;
    }

    public static void showInterstitial() {
    }

    public static void showInterstitial(Activity activity) {
    }

    public static boolean shouldShowAd(Application application) {
        return false;
    }

    public static void showAd() {
    }
}
