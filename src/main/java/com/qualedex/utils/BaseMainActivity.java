/*
 * Acts as a static bridge from a native rendering layer to Android services: permission checks,
 * opening links and store pages, saving or printing raw pixel buffers as PNG, showing bundled
 * PDFs, device and app details, analytics events, install attribution and Play asset-pack
 * downloads. onCreate stores the current activity and the application context in static fields,
 * and most static methods go through them, so none of those may run before an instance has been
 * created. Answers that arrive later, such as permission results and asset-pack state changes, go
 * back through sendNativeResponseOnOpenGLThread or sendNativeResponseOnDemandOnOpenGLThread as a
 * category number plus a status. Install attribution is kept in encrypted user defaults and is
 * either sent to Amplitude at once or held as pending data until startSendPendingAttributionData
 * runs.
 */
package com.qualedex.utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.amplitude.api.Amplitude;
import com.amplitude.api.TrackingOptions;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.pridaza.activity.PrintDialogActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the concrete activity; this class adds only static entry points and lifecycle
 * hooks on top of UtilActivity.
 */
public abstract class BaseMainActivity extends UtilActivity {
    public static final String TAG = "BaseMainActivity";
    /**
     * Compile-time switch for the log helpers at the bottom; while it is false, logDebug, logInfo
     * and logWarn print nothing.
     */
    public static final boolean DEBUG_BASEMAINACTIVITY = false;

    /**
     * Application context captured in onCreate; it is used for services and files that must
     * outlive a single activity instance.
     */
    private static Context myAppContext;
    /**
     * The asset-pack fields are filled only by initializeAssetPackManager; until then
     * isUsingAssetPacks is false and onPause/onResume leave the listener alone.
     */
    private static AssetPackManager assetPackManager;
    private static boolean isUsingAssetPacks;
    private static AssetPackStateUpdateListener assetPackStateUpdateListener;
    /**
     * Not read or written anywhere in this class.
     */
    private static boolean waitForWifiConfirmationShown;

    /**
     * The most recently created instance; each static method that starts activities, reads
     * preferences or checks permissions goes through it, and it is replaced on every onCreate.
     */
    private static BaseMainActivity thisStaticPointer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static pointers are set after super.onCreate, so code running inside the
        // superclass's onCreate cannot yet rely on them.
        super.onCreate(savedInstanceState);
        thisStaticPointer = this;
        myAppContext = getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, ConfigUtils.ProjectConfig configFile) {
        // Same capture as the single-argument onCreate, for activities started with a project
        // configuration.
        super.onCreate(savedInstanceState, configFile);
        thisStaticPointer = this;
        myAppContext = getApplicationContext();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here and re-registering in onResume keeps asset-pack callbacks from
        // arriving while the activity is paused; the guard avoids using assetPackManager before it
        // exists.
        if(isUsingAssetPacks) assetPackManager.unregisterListener(assetPackStateUpdateListener);
        // When NativeUtilsSocial has flagged that the Facebook app was started, the orientation is
        // locked to sensor portrait once and the flag is cleared so later pauses skip this.
        if (NativeUtilsSocial.facebookAppStarted) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            NativeUtilsSocial.facebookAppStarted = false;
        }
    }

    @Override
    public void onResume() {
        // Registering before super.onResume means state updates that arrive during the rest of
        // resume are already delivered.
        if(isUsingAssetPacks) assetPackManager.registerListener(assetPackStateUpdateListener);
        super.onResume();
        logDebug("@@@", "@@@ ON_RESUME");
    }

    @Override
    protected void onDestroy() {
        logDebug("@@@", "on Destroy");
        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Callback from the approve/deny dialog (Android)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Nothing is done below API 23 or when grantResults is empty, which also covers an
        // interrupted request, so super is then not called either.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        if(grantResults.length <= 0) return;

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code must be an ordinal of PermissionRequestCode, as sent by
        // isPermissionStatusDetermined; only the first permission and its first result are
        // examined.
        PermissionRequestCode requestCodeEnum = PermissionRequestCode.values()[requestCode];
        logDebug("Permission", "Request Code: " + requestCodeEnum + " Permission: " + permissions[0] + " was " + grantResults[0]);

        // The answer goes to the native side as category 6 with a status: 600 or 601 for the photo
        // request granted or denied, 602 or 603 for the other request.
        if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCodeEnum) {
                case photo_write_external:
                    // photo library permission granted
                    sendNativeResponseOnOpenGLThread(6, 600);
                    break;
                case twitter_write_external:
                    // camera permission granted
                    sendNativeResponseOnOpenGLThread(6, 602);
                    break;
            }
        } else {
            // After a denial, this flag is false when the system would no longer show the dialog;
            // it is stored so isPermissionStatusDetermined can stop asking.
            boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permissions[0]);

            SharedPreferences sharedPrefPermission = PreferenceManager.getDefaultSharedPreferences(thisStaticPointer);
            SharedPreferences.Editor prefPermissionEditor = sharedPrefPermission.edit();

            switch(requestCodeEnum) {
                case photo_write_external:
                    prefPermissionEditor.putBoolean("PERMISSION_PHOTO_RATIONALE", shouldShowRequestPermissionRationale);
                    // commit writes the preference synchronously, while the other branch uses
                    // apply, which writes in the background.
                    prefPermissionEditor.commit();
                    // photo library permission denied
                    sendNativeResponseOnOpenGLThread(6, 601);
                    break;
                case twitter_write_external:
                    prefPermissionEditor.putBoolean("PERMISSION_CAMERA_RATIONALE", shouldShowRequestPermissionRationale);
                    prefPermissionEditor.apply();
                    // camera permission denied
                    sendNativeResponseOnOpenGLThread(6, 603);
                    break;
            }
        }
    }

    /**
     * The ordinals are used as permission request codes.
     */
    private enum PermissionRequestCode {
        /**
         * twitter_write_external has ordinal 0 and photo_write_external ordinal 1; reordering or
         * inserting values changes the codes sent with requests and how onRequestPermissionsResult
         * maps answers back.
         */
        twitter_write_external,
        photo_write_external,
    }

    /**
     * Returns false only when the permission is denied and the stored rationale flag is true,
     * optionally showing the system dialog; otherwise the status counts as settled and true is
     * returned, even for a permission that was denied for good.
     */
    private boolean isPermissionStatusDetermined(String permission, PermissionRequestCode code, boolean showPopupIfNeeded) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            logDebug("Permission", "Permission is granted");
            return true;
        }

        switch (code) {
            case photo_write_external:
                // Above API 29 the photo case is reported as settled without any check or dialog.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    return true;
                }
                break;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(thisStaticPointer);
        //default should be TRUE for rationale, because if it is not true the permission popup is not shown
        boolean rationale = true;
        // Example: after the user denies and ticks never-ask-again, onRequestPermissionsResult
        // stores false, so this reads false, the condition below fails and the method returns true
        // without a dialog.
        switch(code) {
            case twitter_write_external:
                rationale = sharedPref.getBoolean("PERMISSION_CAMERA_RATIONALE", true);
                break;
            case photo_write_external:
                rationale = sharedPref.getBoolean("PERMISSION_PHOTO_RATIONALE", true);
                break;
        }

        if (thisStaticPointer.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED && rationale) {

            logDebug("Permission", "Permission is revoked");
            // The request is asynchronous; the result comes back later in
            // onRequestPermissionsResult with code.ordinal() as the request code.
            if(showPopupIfNeeded) ActivityCompat.requestPermissions(thisStaticPointer, new String[]{permission}, code.ordinal());
            return false;
        }
        logDebug("Permission", "Permission is granted");
        return true;
    }

    /**
     * Unlike isPermissionStatusDetermined, this only reads the current grant state and never shows
     * a dialog or uses the stored rationale flags.
     */
    private boolean hasPermission(String permission, PermissionRequestCode code) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            logDebug("Permission", "Permission is granted");
            return true;
        }

        switch (code) {
            case photo_write_external:
                // Same shortcut as in isPermissionStatusDetermined: above API 29 the photo
                // permission is reported as granted.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    return true;
                }
                break;
        }

        if (thisStaticPointer.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            logDebug("Permission", "Permission is granted");
            return true;
        } else {
            logDebug("Permission", "Permission is revoked");

            return false;
        }
    }

////// photo

    public static boolean isPhotoLibraryPermissionStatusDetermined(boolean showPopupIfNeeded) {
        // Both photo helpers check WRITE_EXTERNAL_STORAGE under the photo_write_external code.
        return thisStaticPointer.isPermissionStatusDetermined(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.photo_write_external, showPopupIfNeeded);
    }

    public static boolean hasPhotoLibraryPermission() {
        return thisStaticPointer.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.photo_write_external);
    }

////////// OS methods
    public static void openURL(String linkToOpen){

        logDebug("BRIDGE", "Arrivato a openURL, url: " + linkToOpen);

        // An ACTION_VIEW intent lets whichever app handles the URI scheme open it; startActivity
        // throws ActivityNotFoundException when none does, and that is not caught here.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(linkToOpen));
        thisStaticPointer.startActivity(browserIntent);
    }

    public static void openFacebookUrlScheme(String urlScheme, String urlInstead){

        logDebug("BRIDGE", "Arrivato a openFacebookUrlScheme, scheme: " + urlScheme + " - url: " + urlInstead);

        Intent openMediaIntent = new Intent(Intent.ACTION_VIEW);

        // The app scheme is used when NativeUtilsSocial reports the Facebook app as present,
        // otherwise the fallback web link is opened.
        if (NativeUtilsSocial.facebookAppExist())
            openMediaIntent.setData(Uri.parse(urlScheme));
        else
            openMediaIntent.setData(Uri.parse(urlInstead));

        thisStaticPointer.startActivity(openMediaIntent);
    }

    public static void openReviewsPage(){

        logDebug("BRIDGE", "Arrivato a openReviewsPage");

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);

        String urlStore = "market://details?id=" + thisStaticPointer.getPackageName();
        String urlWeb = "http://play.google.com/store/apps/details?id=" + thisStaticPointer.getPackageName();
        // A package name containing "amazon" switches both the store URI and the web fallback to
        // the Amazon app store; any other name uses Google Play.
        if(thisStaticPointer.getPackageName().contains("amazon")) {
            urlStore = "amzn://apps/android?p=" + thisStaticPointer.getPackageName();
            urlWeb = "http://www.amazon.com/gp/mas/dl/android?p=" + thisStaticPointer.getPackageName();
        }
        browserIntent.setData(Uri.parse(urlStore));

        // If no app handles the store scheme, the matching web page is opened in its place.
        try {
            thisStaticPointer.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            thisStaticPointer.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlWeb)));
        }
    }

    /**
     * The review flow is requested asynchronously; it is launched only when the request succeeds,
     * and any exception raised while launching is printed and dropped.
     */
    public static void startReviewManager() {
        ReviewManager manager = ReviewManagerFactory.create(thisStaticPointer);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            try {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    manager.launchReviewFlow(thisStaticPointer, reviewInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void openSettings(){
        // Opens the system page for this app's details, where the user can change permissions by
        // hand after denying them for good.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", thisStaticPointer.getPackageName(), null);
        intent.setData(uri);
        thisStaticPointer.startActivity(intent);
    }

    /**
     * Saves the pixel buffer as a PNG in a subfolder of the shared Pictures directory, named by a
     * timestamp of date and time to the second, so two calls within the same second target the
     * same name.
     */
    public static void takeScreenshot(final byte[] pixelsBuffer, int w, int h){

        logDebug("BRIDGE", "Arrivato a takeScreenshot, width: " + w + " height: " + h);

        Calendar calendar = new GregorianCalendar();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        String timeStamp = df.format(calendar.getTime());
        String path = "";

        ContentValues contentValues = null;
        ContentResolver resolver = null;
        Uri imageUri = null;
        OutputStream fos = null;
        File file = null;

        // Up to API 29 the file is written straight into public storage and then media-scanned;
        // newer versions go through a MediaStore insert with a relative path and need no scan.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            path = Environment.DIRECTORY_PICTURES + "/MagisterApp";
            File directory = Environment.getExternalStoragePublicDirectory(path);
            file = new File(directory, timeStamp + ".png");
            try {
                directory.mkdirs();
                fos = new FileOutputStream(file);
            } catch (IOException e) {
                logWarn("ExternalStorage", "Error writing " + file, e);
            }
        } else {
            resolver = myAppContext.getContentResolver();
            try {
                contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, timeStamp + ".png");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                path = Environment.DIRECTORY_PICTURES + "/MagisterApp";
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
                // On the MediaStore branch the row is inserted before the stream is opened, so if
                // opening fails the empty row is deleted to leave nothing behind.
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(imageUri);
            } catch (IOException e) {
                logWarn("ExternalStorage", "Error writing file", e);
                if (imageUri != null) {
                    resolver.delete(imageUri, null, null);
                }
            }
        }

        //To get the image, we first save the buffer into a Bitmap object
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // copyPixelsFromBuffer copies the bytes raw with no conversion, so the buffer must hold at
        // least w*h*4 bytes in the bitmap's own byte order; for example 1080x1920 needs 8,294,400
        // bytes.
        b.copyPixelsFromBuffer(ByteBuffer.wrap(pixelsBuffer));

        //Then compress it into a png
        ByteArrayOutputStream w_os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        b.compress(Bitmap.CompressFormat.PNG, 100, w_os);
        byte[] imageInByte = w_os.toByteArray();

        //And write the data into the file we've opened before
        if(fos!=null) {
            // The try-with-resources closes fos after the write, which also ends the MediaStore
            // stream on newer versions.
            try (OutputStream out = fos) {
                out.write(imageInByte);
            } catch (IOException e) {
                logWarn("ExternalStorage", "Error writing image to output stream ", e);
            }
        }

        // The scan only runs on the file branch, where file is non-null; it makes the new image
        // visible to gallery apps.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            MediaScannerConnection.scanFile(
                    myAppContext,
                    new String[] {file.toString()},
                    null,
                    (path1, uri) -> {
                        logInfo("ExternalStorage", "Scanned " + path1 + ":");
                        logInfo("ExternalStorage", "-> uri=" + uri);
                    });
        }
    }

    /**
     * Returns 1 when there is an active network that is connected or still connecting, and 0 when
     * there is none or any exception occurs.
     */
    public static int startGetConnectionStatus(){

        int connStatus = 0;

        // ConnectivityManager to check network connectivity
        try {
            ConnectivityManager connMgr = (ConnectivityManager) myAppContext.getSystemService (Context.CONNECTIVITY_SERVICE);

            // Checking if the device is currently connected
            NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
            boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

            if (connected)
                connStatus = 1;

        } catch (Exception e) { e.printStackTrace(); }

        logDebug("BRIDGE", "Connection Status: " + connStatus);

        return connStatus;
    }

    /**
     * Writes the buffer as a timestamped PNG in the app's private files directory, then hands its
     * path and name to the print dialog activity; bufferSize is only logged, and the buffer rules
     * of takeScreenshot apply here too.
     */
    public static void startPrintPaintImage(final byte[] pixelsBuffer, int bufferSize, int w, int h){

        logDebug("BRIDGE", "Arrivato a startPrintPaintImage, size: " + bufferSize + " width: " + w + " height: " + h);

        Calendar calendar = new GregorianCalendar();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        String timeStamp = df.format(calendar.getTime());

        //Create the file in the app's private storage
        File file = new File(thisStaticPointer.getFilesDir(), "MagisterApp" + "_" + timeStamp + ".png");
        try {

            //To get the image, we first save the buffer into a Bitmap object
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            b.copyPixelsFromBuffer(ByteBuffer.wrap(pixelsBuffer));

            //Then compress it into a png
            ByteArrayOutputStream w_os = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, w_os);
            byte[] imageInByte = w_os.toByteArray();

            // The file is fully written and closed before the print activity starts, so the
            // activity never reads a partial image.
            try (OutputStream wFos = new FileOutputStream(file)) {
                wFos.write(imageInByte);
            }

            Uri uri = Uri.fromFile(file);
            Intent printIntent = new Intent(myAppContext, PrintDialogActivity.class);
            printIntent.setDataAndType(uri, "image/png");
            // The print activity gets the data twice: as a file URI with the image/png type, and
            // as plain title and path extras.
            printIntent.putExtra("title", file.getName());
            printIntent.putExtra("path", file.getPath());
            thisStaticPointer.startActivity(printIntent);

        }catch (IOException e) {
            logWarn("ExternalStorage", "Error writing " + file, e);
        }

    }

    /**
     * Copies the named asset into private storage under the same name, overwriting any earlier
     * copy, then opens it in an external PDF viewer through a content URI.
     */
    public static void startPdfViewer(String fileName) {

        logDebug("BRIDGE", "Arrivato a startPdfViewer, fileName: " + fileName);

        try {
            myAppContext.getFilesDir().mkdirs();

            File file = new File(myAppContext.getFilesDir(), fileName);

            // Any failure while copying, such as a missing asset, is logged and ends the call
            // without a toast.
            try (InputStream inputStream = myAppContext.getAssets().open(fileName);
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {

                int read = -1;
                byte[] buffer = new byte[1024];

                while ((read = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, read);
                }
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
                return;
            }

            // The authority is the package name plus ".provider", so the manifest must declare a
            // FileProvider under exactly that authority that covers the files directory.
            Uri pdfUri = FileProvider
                    .getUriForFile(myAppContext, myAppContext.getPackageName() + ".provider", file);

            // Setting the intent for pdf reader
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(pdfUri, "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The read grant lets the viewer app open the content URI even though the file is
            // private to this app.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            thisStaticPointer.startActivity(pdfIntent);

        } catch (Exception e) {
            Toast.makeText(myAppContext, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        }
    }

    public static String startGetAppVersion() {

        logDebug("BRIDGE", "Arrivato a startGetAppVersion");

        // "1.0" is returned only if the package lookup throws; otherwise the manifest's
        // versionName is returned as it is.
        String version = "1.0";

        try {
            PackageInfo pInfo = thisStaticPointer.getPackageManager().getPackageInfo(thisStaticPointer.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        logDebug("BRIDGE", "Version: " + version);

        return version;
    }

    public static String startGetBundleID() {

        logDebug("BRIDGE", "Arrivato a startGetBundleID");

        // Fallback used only if the package lookup throws; normally the result equals
        // getPackageName().
        String bundleID = "com.magisterapp";

        try {
            PackageInfo pInfo = thisStaticPointer.getPackageManager().getPackageInfo(thisStaticPointer.getPackageName(), 0);
            bundleID = pInfo.packageName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        logDebug("BRIDGE", "BundleID: " + bundleID);

        return bundleID;
    }

    public static String startGetAndroidID() {

        logDebug("BRIDGE", "Arrivato a startGetAndroidID");

        String androidID = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        logDebug("BRIDGE", "AndroidID: " + androidID);
        return androidID;
    }

    public static void startTrackScreenFirebase(String screenName) {

        AnalyticsFirebaseSupport.trackScreenFirebase(screenName);
    }

    /**
     * Sends an event to Amplitude only when USE_AMPLITUDE is on and the device runs API 23 or
     * newer; otherwise the call does nothing.
     */
    public static void startTrackEventAmplitude(String eventCategory, String eventAction, String eventLabel, String eventStatus, int eventValue) {

        logDebug("BRIDGE", "Arrivato a startTrackEventAmplitude");

        if (ConfigUtils.USE_AMPLITUDE && (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.M))) {

            JSONObject eventProperties;
            eventProperties = new JSONObject();
            try {
                eventProperties.put("action", eventAction);
                eventProperties.put("label", eventLabel);
                // The value is sent as a string, so 5 becomes "5" in the event properties.
                eventProperties.put("value", Integer.toString(eventValue));
                eventProperties.put("status", eventStatus);
                eventProperties.put("bundle", thisStaticPointer.getPackageName());
                // Adds the campaign ID stored by getAttributionData, or an empty string if
                // attribution has not been stored yet.
                eventProperties.put("campaignId", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", ""));

            } catch (JSONException exception) {
                logDebug(TAG, "JSONException: " + exception.getMessage());
                return;
            }

            Amplitude.getInstance().logEvent(eventCategory, eventProperties);
        }

    }

    public static void startTrackEventFirebase(String eventCategory, String eventAction, String eventLabel, String eventStatus, int eventValue){

        AnalyticsFirebaseSupport.trackEventFirebase(eventCategory, eventAction, eventLabel, eventStatus, eventValue, thisStaticPointer);
    }

    public static boolean startSetFirebaseAutoTracking(boolean enabled){

        return AnalyticsFirebaseSupport.setFirebaseAutoTracking(enabled);
    }

    /**
     * Diagonal in inches from pixel size and densityDpi; for 1080x1920 at 480 dpi, x = 2.25² =
     * 5.0625, y = 4² = 16, and the result is √21.0625 ≈ 4.59.
     */
    public static double getScreenInches() {

        DisplayMetrics dm = new DisplayMetrics();
        thisStaticPointer.getWindowManager().getDefaultDisplay().getMetrics(dm);

        double x = Math.pow((double) dm.widthPixels/dm.densityDpi, 2);
        double y = Math.pow((double) dm.heightPixels/dm.densityDpi, 2);
        double screenInches = Math.sqrt(x+y);

        logDebug(TAG, "Screen inches display metrics widthPixels " + dm.widthPixels);
        logDebug(TAG, "Screen inches display metrics heightPixels " + dm.heightPixels);
        logDebug(TAG, "Screen inches display metrics xdpi " + dm.xdpi + ". NB: DO NOT USE THIS. USE densityDpi INSTEAD");
        logDebug(TAG, "Screen inches display metrics ydpi " + dm.ydpi + ". NB: DO NOT USE THIS. USE densityDpi INSTEAD");
        logDebug(TAG, "Screen inches display metrics densityDPI " + dm.densityDpi + ". NB: USE THIS.");
        logDebug(TAG, "Screen inches display metrics x " + x);
        logDebug(TAG, "Screen inches display metrics y " + y);
        logDebug(TAG, "Screen inches : " + screenInches);

        return screenInches;
    }

    /**
     * Opens this app's Play Store page, falling back to the web page when no app handles the
     * market scheme; unlike openReviewsPage it has no Amazon branch.
     */
    public static void openGameCenter(){
        logDebug("GAMECENTER", "Arrivato a openGameCenter.");

        final String appPackageName = thisStaticPointer.getPackageName();

        try {
            thisStaticPointer.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            thisStaticPointer.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Returns the sound at position soundIndex among root assets whose names contain ".mp3" but
     * not "maintheme", in listing order, or an empty string when the index is out of range or
     * listing fails.
     */
    public static String getDebugSound(int soundIndex){
        String[] assets = null;
        String[] validAssets = null;

        int index = 0;
        AssetManager assetManager = myAppContext.getAssets();

        String returnString = "";

        try {
            assets = assetManager.list("");

            // validAssets is sized for every asset but only its first index entries are filled.
            validAssets = new String[assets.length];
            index = 0;
            if( assets != null ){

                for( String asset : assets ){
                    if( asset.contains(".mp3") && !asset.contains("maintheme")){
                        validAssets[index] = asset;
                        index++;
                    }
                }

                // Example: assets [a.mp3, maintheme.mp3, b.mp3, c.txt] give validAssets [a.mp3,
                // b.mp3]; index 1 returns b.mp3, while index 2 or a negative index returns "".
                for (int i = 0; i < index; i++)
                    if(i==soundIndex) {
                        returnString = validAssets[soundIndex];
                        Log.d("Assets:", soundIndex + " - /" + returnString);
                        return validAssets[soundIndex];
                    }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return returnString;
    }

    /**
     * Returns the audio duration in seconds, or 0 on any failure, including a missing file or
     * metadata without a duration.
     */
    public static float startAudioDuration(String fileUrl){
        logDebug(TAG, "entered startAudioDuration");
        try {
            float sec = 0;
            //canovaccio per trasformare il path del file (string) in un fileDescriptor per MediaMetaDataRetriever
            boolean audioFormatFromAssets = false;

            // A path beginning with "assets/" has those seven characters stripped and is read from
            // the APK assets; the length test means a path of exactly eight characters, such as
            // "assets/a", goes to setDataSource unchanged.
            if (fileUrl.length() > 8) {
                if (fileUrl.startsWith("assets/")) {
                    fileUrl = fileUrl.substring(7);
                    audioFormatFromAssets = true;
                }
            }

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            if (audioFormatFromAssets) {
                AssetFileDescriptor afd = myAppContext.getAssets().openFd(fileUrl);
                // Assets are opened through a file descriptor with offset and length because they
                // sit inside the APK and have no file path of their own.
                mmr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }else
                mmr.setDataSource(fileUrl);

            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mmr.release();
            // The duration metadata is a string in milliseconds; "2500" becomes 2.5 seconds, and a
            // null value makes parseLong throw, which ends up in the catch.
            long millisecond = Long.parseLong(duration);
            sec = (float)(millisecond / 1000.0);
            logDebug(TAG, "Duration of the audio: " + sec);
            return sec;
        } catch (Exception exception) {
            logDebug(TAG, "startAudioDuration EXCEPTION! : " + exception.getMessage());
            return 0;
        }
    }

    /**
     * Sets up Play asset-pack delivery and registers a listener that reports pack state changes to
     * the native side as category 7, with status 0 for success and 1 for failure.
     */
    public static void initializeAssetPackManager(){
        logDebug("onDemand", "Initializing assetPackManager");
        isUsingAssetPacks = true;
        assetPackManager = AssetPackManagerFactory.getInstance(myAppContext);

        assetPackStateUpdateListener = new AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(AssetPackState assetPackState) {
                switch (assetPackState.status()) {
                    case AssetPackStatus.PENDING:
                        logDebug("onDemand", "Pending");
                        break;
                    case AssetPackStatus.FAILED:
                        logDebug("onDemand", String.valueOf(assetPackState.errorCode()));
                        // Failures are reported with the numeric error code, except that
                        // insufficient storage is sent as the string "low_space".
                        if (assetPackState.errorCode() != AssetPackErrorCode.INSUFFICIENT_STORAGE) {
                            sendNativeResponseOnDemandOnOpenGLThread(7, 1, Integer.toString(assetPackState.errorCode()));
                        } else {
                            sendNativeResponseOnDemandOnOpenGLThread(7, 1, "low_space");
                        }
                        break;
                    case AssetPackStatus.DOWNLOADING:
                        long downloadedBytes = assetPackState.bytesDownloaded();
                        long totalBytes = assetPackState.totalBytesToDownload();
                        // Only logged; for 25 of 200 bytes this gives 12.50, and a total of 0
                        // gives a non-finite value from the double division rather than an
                        // exception.
                        logDebug("onDemand", "PercentDone=" + String.format("%.2f",
                                    (100.0 * downloadedBytes) / totalBytes));
                        break;
                    case AssetPackStatus.COMPLETED:
                        logDebug("onDemand", "Pack Download Complete! of pack: " + assetPackState.name());
                        // strip the "asset_" prefix from the pack name
                        sendNativeResponseOnDemandOnOpenGLThread(7, 0, assetPackState.name().substring(6));
                        break;
                    case AssetPackStatus.CANCELED:
                        sendNativeResponseOnDemandOnOpenGLThread(7, 1, Integer.toString(assetPackState.errorCode()));
                        break;
                    case AssetPackStatus.UNKNOWN:
                        logDebug(TAG, "Asset pack status unknown");
                        sendNativeResponseOnDemandOnOpenGLThread(7, 1, Integer.toString(assetPackState.errorCode()));
                        break;
                }
            }
        };

        // Registered right away as well as in onResume, so updates from the first fetch are caught
        // even before the next resume.
        assetPackManager.registerListener(assetPackStateUpdateListener);
    }

    /**
     * Returns the assets folder of an installed pack, or an empty string when the pack is not
     * available; the pack is looked up under the exact name given, with no prefix added.
     */
    public static String getAbsoluteAssetPath(String assetName, String file) {
        logDebug("onDemand", "assetName arrived : " + assetName);
        AssetPackLocation assetPackPath = assetPackManager.getPackLocation(assetName);
        if (assetPackPath == null) {
            // This means the asset pack was not downloaded.
            logDebug("onDemand", "assetName: " + assetName + " is not ready");
            return "";
        }

        return assetPackPath.assetsPath();
    }

    /**
     * Prefixes the name with "asset_"; without shouldFetch it only reports whether the pack is
     * already installed, and with it a download is started and false is returned, the outcome
     * arriving later through the listener.
     */
    public static boolean downloadAssetPack(String packName, boolean shouldFetch) {
        logDebug("onDemand", "Checking asset pack, should download? " + shouldFetch + " tagName: " + packName);
        packName = "asset_" + packName;

        // Without shouldFetch only report whether the pack is already available.
        if (!shouldFetch) {
            AssetPackLocation assetPackPath = assetPackManager.getPackLocation(packName);
            return assetPackPath != null;
        }
        logDebug("onDemand", "Trying to fetch asset " + packName);

        // Ask Play Core Library to fetch the asset pack.
        assetPackManager.fetch(Collections.singletonList(packName));

        return false;
    }

    /**
     * Reads install attribution from the Play Install Referrer service once; any stored campaign
     * ID, including the "-1" written when nothing was found, makes later calls return at once.
     */
    public static void getAttributionData() {
        String campaignID = NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", "");

        if (!campaignID.isEmpty()) {
            logDebug(TAG, "Attribution campaignID already set");
            return;
        }

        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(thisStaticPointer).build();
        // The listener runs asynchronously after the connection is set up; each path that finishes
        // handling the response ends the connection.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        logDebug(TAG, "InstallReferrer response OK");
                        ReferrerDetails response;
                        try {
                            response = referrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            startTrackEventFirebase("Error", "Attribution", "RemoteException",  "", 0);
                            referrerClient.endConnection();
                            return;
                        }
                        String referrerUrl = response.getInstallReferrer();
                        long referrer_click_time_seconds = response.getReferrerClickTimestampSeconds();
                        long install_begin_time_seconds = response.getInstallBeginTimestampSeconds();

                        // String format: "utm_source=google-play&utm_medium=organic"
                        logDebug(TAG, "ATTRIBUTION referrerUrl: " + referrerUrl);

                        String source = "";
                        // Each field is the text after its key up to the next '&'; for
                        // "utm_source=google-play&utm_medium=organic", source is "google-play",
                        // medium is "organic" and the campaign stays empty.
                        Pattern patternSource = Pattern.compile("utm_source=([^&]+)&?",  Pattern.CASE_INSENSITIVE);
                        Matcher matcherSource = patternSource.matcher(referrerUrl);
                        if (matcherSource.find())
                            source = matcherSource.group(1);

                        String medium = "";
                        Pattern patternMedium = Pattern.compile("utm_medium=([^&]+)&?",  Pattern.CASE_INSENSITIVE);
                        Matcher matcherMedium = patternMedium.matcher(referrerUrl);
                        if (matcherMedium.find())
                            medium = matcherMedium.group(1);

                        String campaignID = "";
                        Pattern patternCampaignID = Pattern.compile("utm_campaign=([^&]+)&?",  Pattern.CASE_INSENSITIVE);
                        Matcher matcherCampaignID = patternCampaignID.matcher(referrerUrl);
                        if (matcherCampaignID.find())
                            campaignID = matcherCampaignID.group(1);

                        String termString = "";
                        Pattern patternTerm = Pattern.compile("utm_term=([^&]+)&?",  Pattern.CASE_INSENSITIVE);
                        Matcher matcherTerm = patternTerm.matcher(referrerUrl);
                        if (matcherTerm.find())
                            termString = matcherTerm.group(1);

                        ArrayList<String> keywords = new ArrayList<>();
                        if( !termString.isEmpty() ) {
                            // The term is split on whitespace, so "red shoes" gives [red, shoes],
                            // later sent as the string "[red, shoes]".
                            Pattern patternKeywords = Pattern.compile("([^\\s]+)\\s?",  Pattern.CASE_INSENSITIVE);
                            Matcher matcherKeywords = patternKeywords.matcher(termString);
                            while (matcherKeywords.find()) {
                                keywords.add(matcherKeywords.group(1));
                                logDebug(TAG, "ATTRIBUTION keyword found: " + matcherKeywords.group(1));
                            }

                        }
                        String adnetwork = "";
                        Pattern patternAdnetwork = Pattern.compile("anid=([^&]+)&?",  Pattern.CASE_INSENSITIVE);
                        Matcher matcherAdnetwork = patternAdnetwork.matcher(referrerUrl);
                        if (matcherAdnetwork.find())
                            adnetwork = matcherAdnetwork.group(1);

                        String gclid = "";
                        Pattern patternGclid = Pattern.compile("gclid=([^&]+)&?",  Pattern.CASE_INSENSITIVE);
                        Matcher matcherGclid = patternGclid.matcher(referrerUrl);
                        if (matcherGclid.find())
                            gclid = matcherGclid.group(1);

                        // set the campaign id for all kinds of sources
                        if (campaignID != null && !campaignID.isEmpty())
                            NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_CAMPAIGN_ID", campaignID);
                        else
                            NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_CAMPAIGN_ID", "-1");

                        // Google Ads: marked with a fixed fake campaign id and its own source
                        if (gclid != null && !gclid.isEmpty()) {
                            campaignID = "999999999";
                            NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_CAMPAIGN_ID", campaignID);
                            source = "google-ads";
                        }

                        // AMPLITUDE
                        if (ConfigUtils.USE_AMPLITUDE && (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.M))) {

                            JSONObject eventProperties;
                            eventProperties = new JSONObject();
                            try {
                                eventProperties.put("action", "ADS_DATA");
                                eventProperties.put("source", source);
                                eventProperties.put("medium", medium);
                                eventProperties.put("campaignid", campaignID);
                                eventProperties.put("keywords", keywords.toString());
                                eventProperties.put("adnetwork", adnetwork);
                                eventProperties.put("clicktime", referrer_click_time_seconds);
                                eventProperties.put("installtime", install_begin_time_seconds);
                                eventProperties.put("bundle", thisStaticPointer.getPackageName());

                            } catch (JSONException exception) {
                                logDebug(TAG, "JSONException: " + exception.getMessage());
                                startTrackEventFirebase("Error", "Attribution", "JSONException: " + exception.getMessage(), "", 0);
                                referrerClient.endConnection();
                                return;
                            }

                            logDebug(TAG, "JSON created: " + eventProperties);

                            // without an Amplitude userId the data is saved and sent later
                            if(!NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_USER_ID_AMPLITUDE", "").isEmpty()) {
                                logDebug(TAG, "Sending to Amplitude!: " + eventProperties);
                                Amplitude.getInstance().logEvent("ADS", eventProperties);
                            } else {
                                // Save data
                                logDebug(TAG, "Saving data in Udef!: " + eventProperties);
                                NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_PENDING_ATTRIBUTION_DATA", eventProperties.toString());
                            }
                        }

                        // FIREBASE METHODS
                        Bundle params = new Bundle();
                        params.putString("action", "ADS_DATA");
                        params.putString("source", source);
                        params.putString("medium", medium);
                        params.putString("campaignid", campaignID);
                        params.putString("keywords", keywords.toString());
                        params.putString("adnetwork", adnetwork);
                        // Times are epoch seconds from the referrer details and go in as longs,
                        // unlike the JSON, where they are numbers too.
                        params.putLong("clicktime", referrer_click_time_seconds);
                        params.putLong("installtime", install_begin_time_seconds);
                        params.putString("bundle", thisStaticPointer.getPackageName());

                        AnalyticsFirebaseSupport.sendBundle(params, "ADS");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        logDebug(TAG, "InstallReferrer API not available in the current Play Store app");
                        startTrackEventFirebase("Error", "Attribution", "FEATURE_NOT_SUPPORTED",  "", 0);
                        // Storing "-1" here stops retries on devices without the API; the other
                        // error cases store nothing, so a later call tries again.
                        NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_CAMPAIGN_ID", "-1");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                        startTrackEventFirebase("Error", "Attribution", "SERVICE_DISCONNECTED",  "", 0);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        logDebug(TAG, "Referrer service unavailable");
                        startTrackEventFirebase("Error", "Attribution", "SERVICE_UNAVAILABLE",  "", 0);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                        startTrackEventFirebase("Error", "Attribution", "DEVELOPER_ERROR",  "", 0);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.PERMISSION_ERROR:
                        startTrackEventFirebase("Error", "Attribution", "PERMISSION_ERROR",  "", 0);
                        break;
                }
                // Reached after every case of the switch; the two early returns above end the
                // connection themselves.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                startTrackEventFirebase("Error", "Attribution", "onInstallReferrerServiceDisconnected",  "", 0);
            }
        });
    }

    public static void startInitTrackingFirebase(){

        AnalyticsFirebaseSupport.initTrackingFirebase(myAppContext);
    }

    /**
     * Amplitude is started only with a stored user ID; without one a Firebase error event is
     * logged and nothing is initialized, so Amplitude events sent later go out uninitialized.
     */
    public static void startInitTrackingAmplitude(String apiKeyAmplitude){

        if (ConfigUtils.USE_AMPLITUDE && (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.M))) {

            String userIDAmplitude = NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_USER_ID_AMPLITUDE", "");
            if (userIDAmplitude.isEmpty()) {
                startTrackEventFirebase("Error", "Amplitude", "User empty", "", 0);
                return;
            }

            logDebug(TAG, "Found amplitude userId: " + userIDAmplitude);

            // DMA, region and carrier tracking are turned off and session events disabled before
            // initialize, so the options already apply to the first events.
            TrackingOptions amplitudeTrackingOptions = new TrackingOptions().disableDma().disableRegion().disableCarrier();
            Amplitude.getInstance().setTrackingOptions(amplitudeTrackingOptions);
            Amplitude.getInstance().trackSessionEvents(false);
            Amplitude.getInstance().enableCoppaControl();

            Amplitude.getInstance().initialize(myAppContext, apiKeyAmplitude, userIDAmplitude)
                    .enableForegroundTracking(thisStaticPointer.getApplication());
        }
    }

    /**
     * Sends attribution data held back by getAttributionData, then clears the key whether or not
     * anything was sent or parsing failed, so a stored payload is attempted at most once.
     */
    public static void startSendPendingAttributionData() {
        String attributionData = NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_PENDING_ATTRIBUTION_DATA", "");
        if (!attributionData.isEmpty()) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(attributionData);
                logDebug(TAG, "Sending to Amplitude!: " + jsonObject);
                Amplitude.getInstance().logEvent("ADS", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_PENDING_ATTRIBUTION_DATA", "");
    }

    // # Country and Android Version

    public static int startGetAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Prefers the mobile network's country and falls back to the system locale, then returns the
     * country name in US English, so "IT" becomes "Italy".
     */
    public static String startGetCountry() {

        String countryCode = getCountryFromNetwork();

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = getCountryFromLocale();
        }

        Locale locale = new Locale("", countryCode);
        return locale.getDisplayCountry(new Locale("EN", "US"));
    }

    private static String getCountryFromNetwork() {
        String countryCode = "";
        try {
            TelephonyManager tm = (TelephonyManager) thisStaticPointer.getSystemService(Context.TELEPHONY_SERVICE);
            // CDMA phones are skipped, so on them the locale fallback is always used; any
            // exception also leaves the code empty.
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountryIso = tm.getNetworkCountryIso();
                if (networkCountryIso != null) {
                    countryCode = networkCountryIso.toUpperCase(Locale.US);
                }

            }
        } catch (Exception e) {
        }
        return countryCode;
    }

    /**
     * Uses the system configuration rather than the app's own, taking the first locale from API 24
     * on and the single locale before that.
     */
    private static String getCountryFromLocale() {
        Configuration conf = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = conf.getLocales();
            if(locales.isEmpty()) {
                return Locale.getDefault().getCountry();
            } else {
                return locales.get(0).getCountry();
            }
        } else {
            return conf.locale.getCountry();
        }
    }

    public static String getLocalPlayerName(){
       // Always returns null; callers must handle a missing player name.
       return null;
    }


    ////////// Android methods
    /* START LOG NATIVE METHODS */
    protected static void logDebug(final String tag, final String message){
        if (DEBUG_BASEMAINACTIVITY) Log.d(tag, message);
    }

    private static void logInfo(final String tag, final String message){
        if (DEBUG_BASEMAINACTIVITY) Log.i(tag, message);
    }

    private static void logWarn(final String tag, final String message, Throwable error){
        if (DEBUG_BASEMAINACTIVITY) Log.w(tag, message, error);
    }
    /* END LOG NATIVE METHODS */
}
