/*
 * Wraps Firebase Analytics in static helpers that share one instance. initTrackingFirebase must
 * run first to obtain it. After that, screen views and game events are packed into Bundles and
 * routed through sendBundle, which logs every event but sends it only once the instance exists.
 */
package com.qualedex.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;


public class AnalyticsFirebaseSupport {

    private static boolean DEBUG_FIREBASE = true;
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Debug output depends on DEBUG_FIREBASE, and subclasses can reach it through this protected
     * helper.
     */
    protected static void logDebug(String tag, String message) {
        if (DEBUG_FIREBASE)
            Log.d(tag, message);
    }

    public static void initTrackingFirebase(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        logDebug("Firebase", "Firebase Analytics initialized");
    }

    public static boolean setFirebaseAutoTracking(boolean value) {
        // Returns false and changes nothing when initTrackingFirebase has not run yet.
        if (mFirebaseAnalytics == null) return false;
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(value);
        return true;
    }

    public static void trackScreenFirebase(String screenName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        sendBundle(params, FirebaseAnalytics.Event.SCREEN_VIEW);
    }

    public static void sendBundle(Bundle params, String paramCategory) {
        // Logging comes before the null check, so events raised before initialization still show
        // in logcat even though they are not sent.
        logDebug("Firebase", "Event " + paramCategory + ": " + params);
        if (mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent(paramCategory, params);
    }

    /**
     * Each event carries four string parameters and uses eventCategory as the Firebase event name.
     */
    public static void trackEventFirebase(String eventCategory, String eventAction, String eventLabel, String gameType, int score, BaseMainActivity activity) {
        Bundle params = new Bundle();
        params.putString("action", eventAction);
        params.putString("label", eventLabel);
        // The score goes out as text under "value", so 150 becomes "150".
        params.putString("value", Integer.toString(score));
        params.putString("status", gameType);
        sendBundle(params, eventCategory);
    }
}
