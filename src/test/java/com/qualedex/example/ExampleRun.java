/*
 * Runs the example game activity under Robolectric and prints what each bridge call gives, calling
 * the static BaseMainActivity entry points one after another as the native side would. Store
 * products and a Play Store referrer are set up before the activity is built. The run then goes
 * through device facts, billing, encrypted defaults, attribution, screenshot, printing, the PDF
 * viewer and the splash video. The main looper is idled after the attribution query and after the
 * video completes, so work queued there has run before results are read. Nothing is asserted:
 * every line goes to standard output through show.
 */
package com.qualedex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.pridaza.activity.PrintDialogActivity;
import com.pridaza.activity.VideoViewActivity;
import com.qualedex.utils.BaseMainActivity;
import com.qualedex.utils.NativeUtilsUserDefault;
import com.qualedex.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The example: a game's activity on Android (Robolectric), called as its native code calls the bridge. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // One id starts with coins, so ExampleGameActivity treats it as consumed; the other is
        // kept.
        BillingClient.setStoreProducts(
                new ProductDetails("coins_100", "100 Coins", "A bag of coins", "0,99 €"),
                new ProductDetails("gallery", "Gallery", "All the paintings, kept", "2,99 €"));
        PlayStoreReferrerService.install(RuntimeEnvironment.getApplication(),
                "utm_source=example&utm_medium=cpc&utm_campaign=1234&utm_term=paint colors");
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

        show("startGetBundleID", BaseMainActivity.startGetBundleID());
        show("startGetAppVersion", BaseMainActivity.startGetAppVersion());
        show("startGetConnectionStatus", BaseMainActivity.startGetConnectionStatus());
        show("startGetCountry", BaseMainActivity.startGetCountry());
        show("getScreenInches", BaseMainActivity.getScreenInches());
        // A null value prints only the call, for calls that return nothing.
        show("startRequestData(coins_100, gallery, unknown)", null);
        BaseMainActivity.startRequestData(new String[]{"coins_100", "gallery", "unknown"});
        show("startPurchase(gallery)", null);
        BaseMainActivity.startPurchase("gallery");
        show("startRestorePurchases()", null);
        BaseMainActivity.startRestorePurchases();
        NativeUtilsUserDefault.setEncryptedStringForKey("best_score", "42");
        show("getEncryptedStringForKey best_score", NativeUtilsUserDefault.getEncryptedStringForKey("best_score", ""));
        BaseMainActivity.getAttributionData();
        // Runs the work the attribution query left on the main looper; the campaign id is read
        // only afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        show("getAttributionData: UDEF_CAMPAIGN_ID", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", ""));

        // Two by two pixels at four bytes each gives 16 zero bytes.
        byte[] pixels = new byte[2 * 2 * 4];
        BaseMainActivity.takeScreenshot(pixels, 2, 2);
        // The screenshot is inserted through the content resolver, and the first insert's values
        // are printed.
        show("takeScreenshot", shadowOf(game.getContentResolver()).getInsertStatements().get(0).getContentValues());
        BaseMainActivity.startPrintPaintImage(pixels, pixels.length, 2, 2);
        // startPrintPaintImage only starts PrintDialogActivity; building that activity from the
        // started intent does the printing.
        Robolectric.buildActivity(PrintDialogActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        BaseMainActivity.startPdfViewer("manual.pdf");
        show("startPdfViewer", shadowOf(game).getNextStartedActivity());

        // Registered before the splash starts, so its completion broadcast is caught.
        LocalBroadcastManager.getInstance(game).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                show("splash broadcast", intent.getAction());
            }
        }, new IntentFilter(game.getString(R.string.videosplash_complete)));
        Intent splash = new Intent(game, VideoViewActivity.class).putExtra("logoSplashUri", "file:///android_asset/splash.mp4");
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, splash).setup().get();
        VideoView view = video.findViewById(R.id.YoutubeVideoView);
        show("splash playing", shadowOf(view).getVideoURIString());
        // Plays out the end of the video by calling the completion listener the activity set.
        shadowOf(view).getOnCompletionListener().onCompletion(new MediaPlayer());
        shadowOf(Looper.getMainLooper()).idle();
        show("splash finished", video.isFinishing());
    }

    /**
     * Prints "call -> value", or just the call when value is null.
     */
    private static void show(String call, Object value) {
        System.out.println(value == null ? call : call + " -> " + value);
    }
}
