/*
 * Checks billing rules as the native side sees them, comparing the exact order and text of every
 * answer in the answers list that GameTest clears before each test. Unless a test replaces them,
 * the store holds coins_100 and gallery from GameTest. payNextPurchaseFlowForTest readies the next
 * startPurchase to be paid.
 */
package com.qualedex.utils;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;

import org.junit.Test;

import java.util.List;

public class BillingRulesTest extends GameTest {

    @Test
    public void requestWhileDisconnectedFailsAndReconnects() {
        UtilActivity.myBilling.onBillingServiceDisconnected();
        // While disconnected, the first request answers an empty list; the same request right
        // after gets the fields of coins_100, so the connection is back.
        UtilActivity.startRequestData(new String[]{"coins_100"});
        UtilActivity.startRequestData(new String[]{"coins_100"});
        assertEquals(List.of("[2, 1, []]", "[2, 0, [coins_100, 100 Coins, A bag of coins, 0,99 €]]"), answers);
    }

    @Test
    public void requestOfUnlistedProductsAnswersEmpty() {
        UtilActivity.startRequestData(new String[]{"unknown"});
        assertEquals(List.of("[2, 1, []]"), answers);
    }

    @Test
    public void purchaseOutcomes() {
        // A purchase made before any product data answers [1, 1, ].
        UtilActivity.startPurchase("never_listed");
        UtilActivity.startRequestData(new String[]{"coins_100", "gallery"});
        // Index 1 is the product-data answer; removing it keeps only the purchase answers.
        answers.remove(1);
        // Nothing is readied yet, so this purchase answers [0, 2, ]; each later
        // payNextPurchaseFlowForTest readies the purchase after it.
        UtilActivity.startPurchase("coins_100");
        BillingClient.payNextPurchaseFlowForTest();
        UtilActivity.startPurchase("coins_100");
        BillingClient.payNextPurchaseFlowForTest();
        UtilActivity.startPurchase("coins_100"); // consumed before: bought again
        BillingClient.payNextPurchaseFlowForTest();
        UtilActivity.startPurchase("gallery");
        // Unpaid like the first coins purchase, yet it answers [0, 102, ] rather than [0, 2, ].
        UtilActivity.startPurchase("gallery"); // kept: owned already
        assertEquals(List.of("[1, 1, ]", "[0, 2, ]", "[0, 0, coins_100]", "[0, 0, coins_100]", "[0, 0, gallery]", "[0, 102, ]"), answers);
    }

    @Test
    public void restoreWithNothingOwnedFails() {
        UtilActivity.startRestorePurchases();
        assertEquals(List.of("[1, 1, ]"), answers);
    }

    @Test
    public void subscriptionsOfferOneEntryPerTagAndRestoreWithJson() {
        ConfigUtils.IS_SUBSCRIPTION = true;
        BillingClient.setStoreProducts(new ProductDetails("premium", "Premium", "Every painting",
                new SubscriptionOfferDetails("monthly", null, List.of("monthly"), "t-monthly", new PricingPhase("4,99 €", "P1M")),
                new SubscriptionOfferDetails("monthly", "trial", List.of("monthly"), "t-trial", new PricingPhase("0 €", "P1W"), new PricingPhase("3,99 €", "P1M")),
                new SubscriptionOfferDetails("yearly", null, List.of("yearly"), "t-yearly", new PricingPhase("39,99 €", "P1Y"))));
        // The three offers give one entry per tag: monthly is named trial and priced by its last
        // phase, 3,99 €, and yearly keeps 39,99 €.
        UtilActivity.startRequestData(new String[]{"premium"});
        BillingClient.payNextPurchaseFlowForTest();
        UtilActivity.startPurchase("trial");
        // Restore answers with the same product and purchase JSON as the purchase did.
        UtilActivity.startRestorePurchases();
        String json = "{\"orderId\":\"GPA.0000-1\",\"productId\":\"premium\",\"purchaseToken\":\"token-1\",\"acknowledged\":true}";
        assertEquals(List.of("[2, 0, [trial, Premium, Every painting, 3,99 €, yearly, Premium, Every painting, 39,99 €]]",
                "[0, 0, premium, " + json + "]", "[1, 200, premium, " + json + "]"), answers);
    }
}
