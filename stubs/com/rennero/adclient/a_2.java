/*
 * Stand-in for the ad service library (com.rennero.adclient), which is not available here.
 * b answers that no ad is due; a shows nothing.
 */
package com.rennero.adclient;

import android.app.Application;

public class a_2 {

    public static boolean b(Application application) {
        return false;
    }

    public static void a() {
    }
}
