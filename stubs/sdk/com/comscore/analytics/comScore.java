package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the comScore audience measurement SDK, which no registry serves: the service is not
 * rebuilt here. It only logs what it is given, through android.util.Log.
 */
public class comScore {

    private static final String TAG = "comScore";

    public static void setAppContext(Context context) {
        Log.i(TAG, "setAppContext " + context.getPackageName());
    }

    public static void setLabel(String name, String value) {
        Log.i(TAG, "setLabel " + name + "=" + value);
    }

    public static void setAutoStartEnabled(boolean enabled) {
        Log.i(TAG, "setAutoStartEnabled " + enabled);
    }

    public static void view(HashMap<String, String> labels) {
        Log.i(TAG, "view " + labels);
    }

    public static void onEnterForeground() {
        Log.i(TAG, "onEnterForeground");
    }

    public static void onExitForeground() {
        Log.i(TAG, "onExitForeground");
    }
}
