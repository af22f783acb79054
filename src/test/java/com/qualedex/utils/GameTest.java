/*
 * Base for the Robolectric tests. Before each test it empties the shared answers and events lists,
 * lists two products in the billing client's store and builds the example activity through setup.
 * answers is the very list NativeGameShadow.answers. Firebase and Amplitude logEvent calls are
 * caught by the two shadows below and appended to events as text. idle runs queued main-looper
 * work, and udef reads an encrypted default, with empty as its default.
 */
package com.qualedex.utils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.amplitude.api.AmplitudeClient;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qualedex.example.ExampleGameActivity;
import com.qualedex.example.NativeGameShadow;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The example's game activity, created by Android, with a store of one consumable and one kept product. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameTest.FirebaseEvents.class, GameTest.AmplitudeEvents.class})
public abstract class GameTest {
    // Static and kept across tests, hence the clear in createGame.
    static final List<String> events = new ArrayList<>();
    final List<String> answers = NativeGameShadow.answers;
    ExampleGameActivity game;

    @Before
    public void createGame() {
        answers.clear();
        events.clear();
        BillingClient.setStoreProducts(
                new ProductDetails("coins_100", "100 Coins", "A bag of coins", "0,99 €"),
                new ProductDetails("gallery", "Gallery", "All the paintings", "2,99 €"));
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String udef(String key) {
        return NativeUtilsUserDefault.getEncryptedStringForKey(key, "");
    }

    @Implements(FirebaseAnalytics.class)
    public static class FirebaseEvents {
        @Implementation
        public void logEvent(String name, Bundle params) {
            // Recorded as "firebase", the event name and the Bundle's text.
            events.add("firebase " + name + " " + params);
        }
    }

    @Implements(AmplitudeClient.class)
    public static class AmplitudeEvents {
        @Implementation
        public void logEvent(String eventType, JSONObject eventProperties) {
            // Recorded as "amplitude", the event type and the JSON text.
            events.add("amplitude " + eventType + " " + eventProperties);
        }
    }
}
