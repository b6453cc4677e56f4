/*
 * Stand-in for the ad service library (com.rennero.adclient), which is not available here.
 * The banner loads nothing and its layout stays empty.
 */
package com.rennero.adclient;

import android.app.Application;
import android.widget.LinearLayout;

public class BannerAdLoader {

    public static void loadBanner(Application application, LinearLayout layout, String placement,
            int width, int height) {
    }
}
