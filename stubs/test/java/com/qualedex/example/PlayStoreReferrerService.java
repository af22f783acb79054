// Stand-in for the Play Store's install-referrer service (com.android.vending), which no machine here has.
// install() makes it available to InstallReferrerClient in Robolectric; it answers the referrer it was given.
package com.qualedex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.shadows.ShadowPackageManager;

public class PlayStoreReferrerService extends IGetInstallReferrerService.Stub {
    private final String referrer;
    private final long installSeconds = System.currentTimeMillis() / 1000;

    private PlayStoreReferrerService(String referrer) {
        this.referrer = referrer;
    }

    public static void install(Application application, String referrer) throws Exception {
        ComponentName component = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.addServiceIfNotPresent(component);
        packageManager.addIntentFilterForService(component, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        packageManager.getInternalMutablePackageInfo("com.android.vending").versionCode = 80837300;
        shadowOf(application).setComponentNameAndServiceForBindService(component, new PlayStoreReferrerService(referrer));
    }

    @Override
    public Bundle c(Bundle request) {
        // Ignores the request bundle, so every caller gets this one referrer.
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrer);
        // Fixed: click 60 seconds before an install time frozen at construction.
        answer.putLong("referrer_click_timestamp_seconds", installSeconds - 60);
        answer.putLong("install_begin_timestamp_seconds", installSeconds);
        return answer;
    }
}
