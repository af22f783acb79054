// Stand-in for Google Play Billing (com.android.billingclient): no Play Store runs here.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
