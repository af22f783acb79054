package com.qualedex.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;


public class AnalyticsFirebaseSupport {

    private static boolean DEBUG_FIREBASE = true;

    protected static void logDebug(String tag, String message) {
        if (DEBUG_FIREBASE)
            Log.d(tag, message);
    }

    public static void initTrackingFirebase(Context context) {
    }

    public static boolean setFirebaseAutoTracking(boolean value) {
        return false;
    }

    public static void trackScreenFirebase(String screenName) {
    }

    public static void sendBundle(Bundle params, String paramCategory) {
    }

    public static void trackEventFirebase(String eventCategory, String eventAction, String eventLabel, String gameType, int score, BaseMainActivity activity) {
    }
}
