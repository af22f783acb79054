package com.qualedex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class UtilActivity extends Activity {

    private static UtilActivity thisStaticPointer;
    static MyBillingImpl myBilling;

    protected void onCreate(Bundle savedInstanceState, ConfigUtils.ProjectConfig configFile) {
        super.onCreate(savedInstanceState);
        thisStaticPointer = this;
        ConfigUtils.IS_SUBSCRIPTION = configFile.isSubscription;
        ConfigUtils.USE_AMPLITUDE = configFile.useAmplitude;
        myBilling = new MyBillingImpl(this, configFile.billingKey);
    }

    public static Context getContext() {
        return thisStaticPointer;
    }

    public abstract boolean isConsumable(String sku);

    public abstract boolean isNotConsumable(String sku);

    protected abstract void runOnGLThread(Runnable task);

    ////////// billing bridge
    public static void startRequestData(String[] skus) {
        myBilling.getProductDetails(new ArrayList<>(Arrays.asList(skus)));
    }

    public static void startPurchase(String sku) {
        myBilling.launchPurchaseFlow(sku);
    }

    public static void startRestorePurchases() {
        myBilling.queryPurchaseHistoryAsync();
    }

    ////////// native answers
    public static void sendNativeResponseOnOpenGLThread(final int type, final int code) {
        thisStaticPointer.runOnGLThread(() -> nativeResponse(type, code));
    }

    public static void sendNativeResponseBillingOnOpenGLThread(final int type, final int code, final String sku) {
        thisStaticPointer.runOnGLThread(() -> nativeResponseBilling(type, code, sku));
    }

    public static void sendNativeResponseRequestDataOnOpenGLThread(final int type, final int code, final Object[] data) {
        thisStaticPointer.runOnGLThread(() -> nativeResponseRequestData(type, code, data));
    }

    public static void sendNativeResponseSubscriptionPurchaseOnOpenGLThread(final int type, final int code, final String sku, final String json) {
        thisStaticPointer.runOnGLThread(() -> nativeResponseSubscriptionPurchase(type, code, sku, json));
    }

    public static void sendNativeResponseOnDemandOnOpenGLThread(final int type, final int code, final String name) {
        thisStaticPointer.runOnGLThread(() -> nativeResponseOnDemand(type, code, name));
    }

    private static native void nativeResponse(int type, int code);

    private static native void nativeResponseBilling(int type, int code, String sku);

    private static native void nativeResponseRequestData(int type, int code, Object[] data);

    private static native void nativeResponseSubscriptionPurchase(int type, int code, String sku, String json);

    private static native void nativeResponseOnDemand(int type, int code, String name);
}
