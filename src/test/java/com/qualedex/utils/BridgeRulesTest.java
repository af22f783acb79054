/*
 * Checks bridge rules beyond the jobs: permission answers and stored rationale flags, install
 * attribution from a Play Store referrer, encryption of user defaults, and sound lookups.
 * Attribution tests install a referrer string, call getAttributionData and idle the main looper.
 * They then read UDEF_CAMPAIGN_ID and the captured analytics text.
 */
package com.qualedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;

import androidx.preference.PreferenceManager;

import com.qualedex.example.PlayStoreReferrerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

public class BridgeRulesTest extends GameTest {

    @Test
    public void permissionResultsAnswerAndStoreRationale() {
        // Only storage is set to show a rationale, so below the camera flag ends false and the
        // photo flag true.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        game.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        game.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        game.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Request code 0 carries CAMERA granted then denied, and code 1 carries storage denied;
        // the answers come in that order.
        assertEquals(List.of("[6, 602]", "[6, 603]", "[6, 601]"), answers);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(game);
        // Each read uses the opposite default, which proves the flag was written.
        assertFalse(preferences.getBoolean("PERMISSION_CAMERA_RATIONALE", true));
        assertTrue(preferences.getBoolean("PERMISSION_PHOTO_RATIONALE", false));
    }

    @Test
    public void attributionParsesUtmFieldsKeywordsAndGclid() throws Exception {
        // With an Amplitude user id, the attribution is sent at once rather than kept.
        NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_USER_ID_AMPLITUDE", "player-1");
        PlayStoreReferrerService.install(RuntimeEnvironment.getApplication(),
                "utm_source=google-play&utm_medium=cpc&utm_campaign=1234&utm_term=paint colors&anid=admob&gclid=abc");
        BaseMainActivity.getAttributionData();
        idle();
        // A gclid turns the stored campaign into 999999999 in place of 1234 and makes the source
        // read google-ads; utm_term "paint colors" splits into the keywords [paint, colors], and
        // anid becomes adnetwork.
        assertEquals("999999999", udef("UDEF_CAMPAIGN_ID"));
        String ads = events.get(0);
        assertTrue(ads, ads.startsWith("amplitude ADS {\"action\":\"ADS_DATA\",\"source\":\"google-ads\",\"medium\":\"cpc\","
                + "\"campaignid\":\"999999999\",\"keywords\":\"[paint, colors]\",\"adnetwork\":\"admob\""));
    }

    @Test
    public void attributionWithoutAmplitudeUserIsKeptUntilSent() throws Exception {
        PlayStoreReferrerService.install(RuntimeEnvironment.getApplication(), "utm_source=newsletter");
        BaseMainActivity.getAttributionData();
        idle();
        // No utm_campaign gives -1; with no Amplitude user id, the event JSON waits in
        // UDEF_PENDING_ATTRIBUTION_DATA.
        assertEquals("-1", udef("UDEF_CAMPAIGN_ID"));
        String pending = udef("UDEF_PENDING_ATTRIBUTION_DATA");
        assertTrue(pending, pending.contains("\"source\":\"newsletter\""));
        // Cleared so the only event counted is the resend.
        events.clear();
        BaseMainActivity.startSendPendingAttributionData();
        assertEquals(List.of("amplitude ADS " + pending), events);
        assertEquals("", udef("UDEF_PENDING_ATTRIBUTION_DATA"));
    }

    @Test
    public void storedCampaignSkipsReferrerQuery() throws Exception {
        // A stored campaign id stops the referrer query: the 1234 is never read and no event goes
        // out.
        NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_CAMPAIGN_ID", "77");
        PlayStoreReferrerService.install(RuntimeEnvironment.getApplication(), "utm_campaign=1234");
        BaseMainActivity.getAttributionData();
        idle();
        assertEquals("77", udef("UDEF_CAMPAIGN_ID"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void userDefaultsAreEncryptedAndMissingKeyGivesDefault() {
        NativeUtilsUserDefault.setEncryptedStringForKey("best_score", "secret-42");
        String stored = PreferenceManager.getDefaultSharedPreferences(game).getString("best_score", "");
        // The stored preference must be neither empty nor the plain text.
        assertFalse(stored, stored.isEmpty() || stored.contains("secret-42"));
        assertEquals("none", NativeUtilsUserDefault.getEncryptedStringForKey("missing", "none"));
    }

    @Test
    public void soundsSkipMainThemeAndReadAssetDurations() throws Exception {
        assertEquals("", BaseMainActivity.getDebugSound(1));
        long offset = game.getAssets().openFd("click.mp3").getStartOffset();
        // Robolectric keys metadata by data source; this transform names a descriptor by its
        // offset, so the asset's descriptor matches the key registered below.
        DataSource.setFileDescriptorTransform((fd, fdOffset) -> "fd-offset:" + fdOffset);
        try {
            ShadowMediaMetadataRetriever.addMetadata("fd-offset:" + offset, MediaMetadataRetriever.METADATA_KEY_DURATION, "1200");
            // 1200 ms reads as 1.2 seconds.
            assertEquals(1.2f, BaseMainActivity.startAudioDuration("assets/click.mp3"), 0.0001);
        } finally {
            // Restores the default keying for later tests.
            DataSource.reset();
        }
        // An unreadable file gives 0 rather than an error.
        assertEquals(0f, BaseMainActivity.startAudioDuration("/sdcard/unreadable.mp3"), 0);
    }
}
