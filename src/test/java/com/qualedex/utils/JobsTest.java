/*
 * Runs one test per bridge job, calling the static UtilActivity and BaseMainActivity entry points
 * as native code does, on the activity GameTest builds. Results are read from four places: the
 * answers list, the intents the game started (popped newest first), content-resolver inserts and
 * streams, and the analytics text in events. Where Robolectric has no Play Store, the review and
 * asset-pack jobs are checked on their failure paths. Shadows of the package manager,
 * MediaMetadataRetriever and VideoView provide installed apps, media metadata and playback.
 */
package com.qualedex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.pridaza.activity.PrintDialogActivity;
import com.pridaza.activity.VideoViewActivity;
import com.qualedex.example.PlayStoreReferrerService;
import com.qualedex.example.PrinterShadow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One test a job of ../shared/JOBS.md, called as the native code calls. */
public class JobsTest extends GameTest {

    @Test
    public void start_readiesBridgeAndBilling() {
        // The static context is this very activity, and a billing client exists right after setup.
        assertSame(game, UtilActivity.getContext());
        assertTrue(ConfigUtils.USE_AMPLITUDE);
        assertFalse(ConfigUtils.IS_SUBSCRIPTION);
        assertNotNull(UtilActivity.myBilling);
    }

    @Test
    public void productData_answersListedProducts() {
        UtilActivity.startRequestData(new String[]{"coins_100", "gallery", "unknown"});
        // unknown is dropped, and each listed product gives its id, title, description and price
        // in one answer.
        assertEquals(List.of("[2, 0, [coins_100, 100 Coins, A bag of coins, 0,99 €, gallery, Gallery, All the paintings, 2,99 €]]"), answers);
    }

    @Test
    public void purchase_paidKeptProductIsAcknowledged() {
        UtilActivity.startRequestData(new String[]{"gallery"});
        BillingClient.payNextPurchaseFlowForTest();
        UtilActivity.startPurchase("gallery");
        // Index 0 is the product data; the paid kept product answers with its id at index 1.
        assertEquals("[0, 0, gallery]", answers.get(1));
    }

    @Test
    public void restore_answersOwnedItems() {
        UtilActivity.startRequestData(new String[]{"gallery"});
        BillingClient.payNextPurchaseFlowForTest();
        UtilActivity.startPurchase("gallery");
        answers.clear();
        UtilActivity.startRestorePurchases();
        // Restore gives one answer per owned item, then one with an empty id.
        assertEquals(List.of("[1, 200, gallery]", "[1, 0, ]"), answers);
    }

    @Test
    public void photoPermission_grantedAnswers600() {
        // In this environment the status counts as determined and held; a granted result for
        // request code 1 answers [6, 600].
        assertTrue(BaseMainActivity.isPhotoLibraryPermissionStatusDetermined(true));
        assertTrue(BaseMainActivity.hasPhotoLibraryPermission());
        game.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("[6, 600]"), answers);
    }

    @Test
    public void links_startViewAndSettingsIntents() {
        BaseMainActivity.openURL("https://example.com/help");
        BaseMainActivity.openFacebookUrlScheme("fb://page/1", "https://facebook.com/magister");
        BaseMainActivity.openReviewsPage();
        BaseMainActivity.openSettings();
        BaseMainActivity.openGameCenter();
        List<String> started = new ArrayList<>();
        // getNextStartedActivity pops the newest intent, so the loop drains the intents newest
        // first.
        for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; ) {
            started.add(intent.getAction() + " " + intent.getData());
        }
        // Game center and reviews both view the market details page, and settings opens this
        // package's details. With no fb app installed, the https fallback is viewed.
        assertEquals(Arrays.asList( // newest first
                "android.intent.action.VIEW market://details?id=com.qualedex.utils",
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.qualedex.utils",
                "android.intent.action.VIEW market://details?id=com.qualedex.utils",
                "android.intent.action.VIEW https://facebook.com/magister",
                "android.intent.action.VIEW https://example.com/help"), started);
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(game.getPackageManager()).installPackage(facebook);
        BaseMainActivity.openFacebookUrlScheme("fb://page/1", "https://facebook.com/magister");
        assertEquals(Uri.parse("fb://page/1"), shadowOf(game).getNextStartedActivity().getData());
        // With checkActivities on, startActivity fails for any intent nothing resolves, so market:
        // cannot open. openReviewsPage then falls back to the http store page, which this
        // browser's ACTION_VIEW, DEFAULT, http filter resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app, only a browser
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(browser, web);
        BaseMainActivity.openReviewsPage();
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.qualedex.utils"), shadowOf(game).getNextStartedActivity().getData());
    }

    @Test
    public void review_withoutPlayStoreLaunchesNothing() {
        BaseMainActivity.startReviewManager();
        idle();
        // Without the Play Store, the review flow starts nothing and answers nothing, even after
        // the looper runs.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void screenshot_savesPngInMediaStore() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The first MediaStore insert yields EXTERNAL_CONTENT_URI/1; registering a stream there
        // captures the PNG bytes written to it.
        shadowOf(game.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), png);
        BaseMainActivity.takeScreenshot(new byte[2 * 2 * 4], 2, 2);
        assertEquals("Pictures/MagisterApp", shadowOf(game.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // 0x89 P N G opens every PNG file.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png.toByteArray(), 4));
    }

    @Test
    public void print_printsThePaintingFile() {
        // jobs is static, so jobs left by earlier tests are cleared.
        PrinterShadow.jobs.clear();
        // As in ExampleRun, 16 is the buffer's length.
        BaseMainActivity.startPrintPaintImage(new byte[2 * 2 * 4], 16, 2, 2);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("image/png", intent.getType());
        // The path extra names a PNG already written to disk.
        assertTrue(new File(intent.getStringExtra("path")).length() > 0);
        PrintDialogActivity print = Robolectric.buildActivity(PrintDialogActivity.class, intent).setup().get();
        // Building the dialog queues one job named by the title extra and then finishes the
        // dialog.
        assertEquals(List.of(intent.getStringExtra("title")), new ArrayList<>(PrinterShadow.jobs.keySet()));
        assertTrue(print.isFinishing());
    }

    @Test
    public void pdfViewer_viewsAssetThroughFileProvider() throws Exception {
        BaseMainActivity.startPdfViewer("manual.pdf");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        // The asset is copied into getFilesDir() and offered, byte for byte, through the package's
        // .provider FileProvider authority under files/.
        assertEquals("content://com.qualedex.utils.provider/files/manual.pdf", intent.getData().toString());
        try (InputStream asset = game.getAssets().open("manual.pdf")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(game.getFilesDir(), "manual.pdf").toPath()));
        }
    }

    @Test
    public void deviceFacts() {
        // These expect the Robolectric environment's values: package com.qualedex.utils at version
        // 1.0, SDK 35, United States, and a screen over one inch.
        assertEquals(1, BaseMainActivity.startGetConnectionStatus());
        assertEquals("1.0", BaseMainActivity.startGetAppVersion());
        assertEquals("com.qualedex.utils", BaseMainActivity.startGetBundleID());
        assertEquals(Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID), BaseMainActivity.startGetAndroidID());
        assertEquals(35, BaseMainActivity.startGetAndroidVersion());
        assertEquals("United States", BaseMainActivity.startGetCountry());
        assertTrue(BaseMainActivity.getScreenInches() > 1);
    }

    @Test
    public void firebase_eventsReachFirebaseAnalytics() {
        BaseMainActivity.startInitTrackingFirebase();
        // Auto tracking reports true. Screen views log as screen_view with screen_name, and other
        // events log under their category with the four other arguments.
        assertTrue(BaseMainActivity.startSetFirebaseAutoTracking(true));
        BaseMainActivity.startTrackScreenFirebase("gallery");
        BaseMainActivity.startTrackEventFirebase("Game", "finish", "level1", "won", 10);
        assertEquals(List.of("firebase screen_view Bundle[{screen_name=gallery}]",
                "firebase Game Bundle[{action=finish, status=won, label=level1, value=10}]"), events);
    }

    @Test
    public void amplitude_eventsReachAmplitude() {
        NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_USER_ID_AMPLITUDE", "player-1");
        BaseMainActivity.startInitTrackingAmplitude("amplitude-key");
        BaseMainActivity.startTrackEventAmplitude("Game", "finish", "level1", "won", 10);
        // Amplitude adds bundle (the package) and an empty campaignId before any attribution;
        // value 10 is sent as the string "10".
        assertEquals(List.of("amplitude Game {\"action\":\"finish\",\"label\":\"level1\",\"value\":\"10\",\"status\":\"won\","
                + "\"bundle\":\"com.qualedex.utils\",\"campaignId\":\"\"}"), events);
    }

    @Test
    public void attribution_storesCampaignAndSendsFirebaseBundle() throws Exception {
        BaseMainActivity.startInitTrackingFirebase();
        PlayStoreReferrerService.install(RuntimeEnvironment.getApplication(), "utm_source=newsletter&utm_medium=email&utm_campaign=1234");
        BaseMainActivity.getAttributionData();
        idle();
        // With no gclid, the utm_campaign 1234 is stored unchanged, unlike the 999999999 in
        // BridgeRulesTest, and Firebase gets the ADS bundle.
        assertEquals("1234", udef("UDEF_CAMPAIGN_ID"));
        assertTrue(events.get(0), events.get(0).startsWith("firebase ADS Bundle[{") && events.get(0).contains("source=newsletter"));
    }

    @Test
    public void userDefaults_keepValue() {
        NativeUtilsUserDefault.setEncryptedStringForKey("best_score", "42");
        assertEquals("42", NativeUtilsUserDefault.getEncryptedStringForKey("best_score", "0"));
    }

    @Test
    public void sounds_listBundledSoundAndReadDuration() {
        assertEquals("click.mp3", BaseMainActivity.getDebugSound(0));
        // A path outside the assets is looked up by that path, so metadata of 2500 ms gives 2.5
        // seconds.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/theme.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        assertEquals(2.5f, BaseMainActivity.startAudioDuration("/sdcard/theme.mp3"), 0);
    }

    @Test
    public void assetPacks_withoutPlayStoreTakeFailureBranch() {
        BaseMainActivity.initializeAssetPackManager();
        // With no Play Store, both download modes answer false, the pack has no path, and no
        // answer arrives even after idling.
        assertFalse(BaseMainActivity.downloadAssetPack("level2", false));
        assertEquals("", BaseMainActivity.getAbsoluteAssetPath("asset_level2", "paint.png"));
        assertFalse(BaseMainActivity.downloadAssetPack("level2", true));
        idle();
        assertTrue(answers.isEmpty());
    }

    @Test
    public void splashVideo_playsBroadcastsAndFinishes() {
        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(game).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter(game.getString(R.string.videosplash_complete)));
        Intent splash = new Intent(game, VideoViewActivity.class).putExtra("logoSplashUri", "file:///android_asset/splash.mp4");
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, splash).setup().get();
        VideoView view = video.findViewById(R.id.YoutubeVideoView);
        assertEquals("file:///android_asset/splash.mp4", shadowOf(view).getVideoURIString());
        View mask = video.findViewById(R.id.video_mask);
        // The mask stays visible once the video is prepared; it is hidden only after the position
        // has moved and 50 ms of looper time have passed.
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer()); // prepared before playing
        assertEquals(View.VISIBLE, mask.getVisibility());
        view.seekTo(40); // playback has advanced
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.GONE, mask.getVisibility());
        // Completion broadcasts videosplash_complete once through LocalBroadcastManager and
        // finishes the activity.
        shadowOf(view).getOnCompletionListener().onCompletion(new MediaPlayer());
        idle();
        assertEquals(List.of(game.getString(R.string.videosplash_complete)), received);
        assertTrue(video.isFinishing());
    }
}
