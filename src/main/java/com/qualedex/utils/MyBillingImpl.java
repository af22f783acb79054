/*
 * Bridges Google Play Billing to the app's native layer and reports every outcome through
 * UtilActivity's static sendNativeResponse…OnOpenGLThread methods as numeric codes. The
 * constructor starts the connection, and onBillingSetupFinished sets mBillingConnected. While that
 * flag is false, each entry point restarts the connection and reports failure instead of going on.
 * getProductDetails must run before launchPurchaseFlow, because purchases look products up in the
 * static _inAppProductDetails map it fills. Restoring purchases chains queryPurchaseHistoryAsync,
 * its callback and queryPurchasesAsync, and ConfigUtils.IS_SUBSCRIPTION picks subscription or
 * one-time product types throughout.
 */
package com.qualedex.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Registered as both the purchase listener and the connection-state listener, so Play Billing
 * calls back into this object for purchase results and connection changes.
 */
public class MyBillingImpl implements PurchasesUpdatedListener, BillingClientStateListener {
    private BillingClient mBillingClient;
    private UtilActivity mActivity;
    private String mSignatureBase64 = null;
    /**
     * Set only by a successful setup and cleared on disconnect; entry points check it before
     * touching the client.
     */
    private boolean mBillingConnected = false;
    private String mDebugTag = "BLv5";
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    /**
     * Backoff delays double from 1000 ms: 1000, 2000, 4000 … 512000. The next doubling, 1024000,
     * is capped at 900000 ms.
     */
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L; // 15 minutes
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    /**
     * Static and bound to the main looper, so reconnect attempts are posted to the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the id the native side later passes to launchPurchaseFlow: the offer id or base
     * plan id for subscriptions, the product id otherwise. Several keys can point to the same
     * ProductDetails.
     */
    private static HashMap<String, ProductDetails> _inAppProductDetails = new HashMap<>();
    /**
     * This field and productDetailsParamsList are built in launchPurchaseFlow and read by the
     * asynchronous checkIfActiveSubscription callback, so they must be set before the subscription
     * query is issued.
     */
    private BillingFlowParams billingFlowParams;
    private List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;

    MyBillingImpl(UtilActivity activity, String base64Key) {
        mActivity = activity;
        mSignatureBase64 = base64Key;

        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        logDebug("Billing Library created.");

        // The connection starts at once; until onBillingSetupFinished reports OK, the entry points
        // treat the client as disconnected.
        initialize();
    }

    private void initialize() {
        // Passing this makes onBillingSetupFinished and onBillingServiceDisconnected the callbacks
        // for this attempt.
        mBillingClient.startConnection(this);
        logDebug("Billing Library startConnection...");
    }

    //From PurchasesUpdatedListener
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        logDebug("onPurchaseUpdate billingResult: " + billingResult.getResponseCode());
        // Results here all use first argument 0: cancel reports 2, already-owned reports 102, and
        // other failures report 1 with the library's debug message. An OK code with a null list
        // also falls through to the failure branch. Success is reported later, from the
        // acknowledge or consume callbacks.
        if (billingResult.getResponseCode() == BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            UtilActivity.sendNativeResponseBillingOnOpenGLThread(0, 2, "");
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            UtilActivity.sendNativeResponseBillingOnOpenGLThread(0, 102, "");
        } else {
            logDebug("ERROR onPurchasesUpdated: Failed Purchase.");
            UtilActivity.sendNativeResponseBillingOnOpenGLThread(0, 1, billingResult.getDebugMessage());
        }
    }

    /**
     * Sends the native side one flat array with four strings per entry (id, title, description,
     * price). The second argument is 0 on success and 1 when disconnected or when nothing comes
     * back. An empty skusList sends no response at all.
     */
    void getProductDetails(ArrayList<String> skusList) {
        if (!mBillingConnected) {
            logDebug("ERROR getProductDetails: BillingClient disconnected. Re-initialize.");
            UtilActivity.sendNativeResponseRequestDataOnOpenGLThread(2, 1, new ArrayList<>().toArray());
            initialize();
            return;
        }
        int i;
        if (mActivity != null && skusList.size() > 0) {
            logDebug("Querying Products details");

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            // Every id in the request gets the single product type chosen by IS_SUBSCRIPTION.
            if (ConfigUtils.IS_SUBSCRIPTION) {
                for (i = 0; i < skusList.size(); i++) {
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skusList.get(i))
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
                }
            } else {
                for (i = 0; i < skusList.size(); i++) {
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skusList.get(i))
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
                }
            }

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            mBillingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    (billingResult, productDetailsList) -> {
                        List<String> myArray = new ArrayList<>();
                        // Cleared on every response, so entries from an earlier query are gone
                        // even when this one returns nothing.
                        _inAppProductDetails.clear();
                        if (productDetailsList == null || productDetailsList.size() == 0) {
                            logDebug("ERROR getProductDetails: 0 DETAILS FOUND.");
                            UtilActivity.sendNativeResponseRequestDataOnOpenGLThread(2, 1, myArray.toArray());
                            return;
                        }

                        for (ProductDetails productDetails : productDetailsList) {

                            logDebug("ADDING ELEMENT " + productDetails.getProductId() + " TO MYARRAY.");
                            // A subscription with offer details expands into one entry per
                            // surviving offer; anything else yields a single entry keyed by its
                            // product id.
                            if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS) && productDetails.getSubscriptionOfferDetails() != null) {
                                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                                Set<String> offerTags = new HashSet<>();
                                List<ProductDetails.SubscriptionOfferDetails> subOffers = new ArrayList<>();
                                // one entry per tag; a real offer replaces the plain base plan sharing its tag
                                for (ProductDetails.SubscriptionOfferDetails offer : subscriptionOfferDetails) {
                                    List<String> currentOfferTags = offer.getOfferTags();
                                    // Only the first tag is used, so each offer must carry at
                                    // least one tag or get(0) throws.
                                    String offerTag = currentOfferTags.get(0);
                                    logDebug("Tag del piano " + offerTag);
                                    // Example with offers in order [base plan, tag t, no offer id]
                                    // and [promo, tag t, offer id]: the first is added, and the
                                    // second finds t already seen and replaces it, leaving
                                    // [promo]. A later offer tagged t finds no id-less entry left
                                    // and is dropped, and so is a second id-less one.
                                    if (offerTags.contains(currentOfferTags.get(0))) {
                                        if (offer.getOfferId() != null) {
                                            for (ProductDetails.SubscriptionOfferDetails tmp : subOffers) {
                                                if (tmp.getOfferTags().get(0).equals(currentOfferTags.get(0)) && tmp.getOfferId() == null) {
                                                    // The break right after the removal means the loop's
                                                    // iterator is never advanced over the changed list.
                                                    subOffers.remove(tmp);
                                                    subOffers.add(offer);
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        offerTags.add(currentOfferTags.get(0));
                                        subOffers.add(offer);
                                    }
                                }

                                for (ProductDetails.SubscriptionOfferDetails offer : subOffers) {
                                    ProductDetails.PricingPhases pricingPhases = offer.getPricingPhases();
                                    // Takes the last pricing phase, so an offer with introductory
                                    // phases reports the price of its final phase.
                                    ProductDetails.PricingPhase pricingPhase = pricingPhases.getPricingPhaseList().get(pricingPhases.getPricingPhaseList().size() - 1);
                                    String formattedPrice = pricingPhase.getFormattedPrice();
                                    // The offer id wins over the base plan id, and
                                    // launchPurchaseFlow matches an incoming sku against either
                                    // one.
                                    String productSkuId = offer.getOfferId() != null ? offer.getOfferId() : offer.getBasePlanId();


                                    String skuTitle = productDetails.getTitle();
                                    String skuDescription = productDetails.getDescription();
                                    myArray.add(productSkuId);
                                    myArray.add(skuTitle);
                                    myArray.add(skuDescription);
                                    myArray.add(formattedPrice);

                                    // Trimming happens after the title is added to myArray, so the
                                    // cut at the first parenthesis only affects the log line.
                                    if (skuTitle.contains("(")) {
                                        skuTitle = skuTitle.substring(0, skuTitle.indexOf("("));
                                    }

                                    _inAppProductDetails.put(productSkuId, productDetails);

                                    logDebug("Sku: " + productSkuId + " - Title = " + skuTitle + " - Description = " + Html.fromHtml(skuDescription).toString() + " Price: " + formattedPrice);
                                }

                            } else {
                                String productSkuId = productDetails.getProductId();
                                String skuTitle = productDetails.getTitle();
                                String skuDescription = productDetails.getDescription();
                                String formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                // Example: two one-time products give an eight-string array: id1,
                                // title1, desc1, price1, id2, title2, desc2, price2.
                                myArray.add(productSkuId);
                                myArray.add(skuTitle);
                                myArray.add(skuDescription);
                                myArray.add(formattedPrice);

                                if (skuTitle.contains("(")) {
                                    skuTitle = skuTitle.substring(0, skuTitle.indexOf("("));
                                }

                                _inAppProductDetails.put(productSkuId, productDetails);

                                logDebug("Sku: " + productSkuId + " - Title = " + skuTitle + " - Description = " + Html.fromHtml(skuDescription).toString());
                            }
                        }
                        logDebug("MYARRAY SIZE: " + myArray.size());
                        // Second argument 0 marks success; the array length is always a multiple
                        // of four.
                        UtilActivity.sendNativeResponseRequestDataOnOpenGLThread(2, 0, myArray.toArray());
                    }
            );
        }

    }

    /**
     * Restore entry point. When connected it queries history, whose callback then queries current
     * purchases; failures along the chain report 1 with first argument 1.
     */
    void queryPurchaseHistoryAsync() {
        if (!mBillingConnected) {
            logDebug("ERROR queryPurchaseHistoryAsync: BillingClient disconnected. Re-initialize.");
            UtilActivity.sendNativeResponseBillingOnOpenGLThread(1, 1, "");
            initialize();
            return;
        }

        QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                ConfigUtils.IS_SUBSCRIPTION ? QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build() : QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

        mBillingClient.queryPurchaseHistoryAsync(
                queryPurchaseHistoryParams,
                this::onQueryPurchaseHistoryAsync);
    }

    //From PurchaseHistoryResponseListener
    private void onQueryPurchaseHistoryAsync(BillingResult billingResult,
                                             List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        // Only a null list counts as failure here. The history result code is not consulted, and
        // records are just logged before moving on to current purchases.
        if (purchaseHistoryRecordList == null) {
            logDebug("ERROR onPurchaseHistoryResponse: Null List");
            UtilActivity.sendNativeResponseBillingOnOpenGLThread(1, 1, "");
            return;
        }
        logDebug("purchaseHistoryRecordList Size: " + purchaseHistoryRecordList.size());
        for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
            logDebug("Purchase History: " + purchase.getProducts().get(0) + ", " + purchase.toString());
        }
        // Owned state comes from queryPurchasesAsync, not from the history records.
        queryPurchasesAsync();
    }

    private void queryPurchasesAsync() {
        if (ConfigUtils.IS_SUBSCRIPTION) {
            mBillingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(), this::onQueryPurchasesResponse);
        } else {
            mBillingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(), this::onQueryPurchasesResponse);
        }
    }

    //From PurchasesResponseListener
    private void onQueryPurchasesResponse(BillingResult billingResult,
                                          List<Purchase> purchaseList) {
        // Each owned purchase is sent with code 200 and its first product id, plus the original
        // JSON for subscriptions. Afterwards, one-time products get a closing 0 when anything was
        // found. An empty result sends 1 on the channel IS_SUBSCRIPTION selects.
        boolean foundItem = false;
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            logDebug("Problem getting purchases: " + billingResult.getDebugMessage());
            UtilActivity.sendNativeResponseBillingOnOpenGLThread(1, 1, "");
            return;
        }
        int counter = 0;
        // Once the code is OK, the list is iterated without a null check.
        for (Purchase purchase : purchaseList) {
            logDebug("Purchase: " + purchase.getOrderId() + ", State: " + purchase.getPurchaseState() + ", " + purchase.toString());
            if (ConfigUtils.IS_SUBSCRIPTION) {
                UtilActivity.sendNativeResponseSubscriptionPurchaseOnOpenGLThread(1, 200, purchase.getProducts().get(0), purchase.getOriginalJson());
            } else {
                UtilActivity.sendNativeResponseBillingOnOpenGLThread(1, 200, purchase.getProducts().get(0));
            }
            counter++;
            foundItem = true;
        }
        logDebug("queryPurchases item found: " + counter);
        if (foundItem) {
            // Subscriptions get no closing message when purchases were found; the 200 messages
            // stand alone.
            if(!ConfigUtils.IS_SUBSCRIPTION){
                UtilActivity.sendNativeResponseBillingOnOpenGLThread(1, 0, "");
            }
        } else {
            if (ConfigUtils.IS_SUBSCRIPTION) {
                UtilActivity.sendNativeResponseSubscriptionPurchaseOnOpenGLThread(1, 1, "", "");
            } else {
                UtilActivity.sendNativeResponseBillingOnOpenGLThread(1, 1, "");
            }
        }
    }

    /**
     * Needs getProductDetails to have filled _inAppProductDetails for this sku. For subscriptions,
     * the launch itself happens in checkIfActiveSubscription after an asynchronous purchase query.
     */
    void launchPurchaseFlow(String sku) {
        if (!mBillingConnected) {
            logDebug("ERROR launchPurchaseFlow: BillingClient disconnected. Re-initialize.");
            UtilActivity.sendNativeResponseBillingOnOpenGLThread(0, 1, "Billing client disconnected");
            initialize();
            return;
        }

        ProductDetails productDetails = _inAppProductDetails.get(sku);

        if (productDetails == null) {
            logDebug("ERROR launchPurchaseFlow: Product not found");
            // Unlike the other failures in this method, an unknown sku reports with first argument
            // 1.
            UtilActivity.sendNativeResponseBillingOnOpenGLThread(1, 1, "");
            return;
        }

        String offerToken = "";

        logDebug("Launching flow for offerId: " + sku + " and productId: " + productDetails.getProductId());

        if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            if (productDetails.getSubscriptionOfferDetails() != null) {
                // Offers are scanned in order, and an entry matches if its offer id equals sku or,
                // failing that, its base plan id does. So a sku equal to a base plan id selects
                // the first offer listed under that plan, which may itself carry an offer id.
                for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : productDetails.getSubscriptionOfferDetails()) {
                    if (subscriptionOfferDetails.getOfferId() != null && subscriptionOfferDetails.getOfferId().equals(sku)) {
                        offerToken = subscriptionOfferDetails.getOfferToken();
                        logDebug("Found offer for id: " + sku + "with offerToken: " + offerToken + " with renewal period: " + subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod());
                        break;
                    } else if (subscriptionOfferDetails.getBasePlanId().equals(sku)) {
                        offerToken = subscriptionOfferDetails.getOfferToken();
                        logDebug("Found basePlan for id: " + sku + " with offerToken: " + offerToken + " with renewal period: " + subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod());
                        break;
                    }
                }
            }
        } else {
            // Takes the first non-empty offer token; when the offer list is null the token stays
            // empty.
            if (productDetails.getSubscriptionOfferDetails() != null) {
                for (int i = 0; i < productDetails.getSubscriptionOfferDetails().size(); i++) {
                    offerToken = productDetails.getSubscriptionOfferDetails().get(i).getOfferToken();
                    if (!offerToken.isEmpty()) {
                        break;
                    }
                }
            }
        }

        // Stored in a field because the subscription path builds its flow params later, inside
        // checkIfActiveSubscription.
        productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build());
        // Subscriptions first query current subscriptions so that an existing one can be replaced.
        if (ConfigUtils.IS_SUBSCRIPTION) {
            mBillingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(), this::checkIfActiveSubscription);
            logDebug("Checking if we have an active subscription...");

        } else {
            billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow
            BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            logDebug("Purchase responseCode: " + billingResult.getResponseCode());
        }

    }

    /**
     * Only the first returned purchase is examined; a non-OK code is logged, but the list is still
     * used.
     */
    private void checkIfActiveSubscription(BillingResult billingResult,
                                           List<Purchase> purchaseList) {
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            logDebug("Problem getting purchases: " + billingResult.getDebugMessage());
        }

        Iterator<Purchase> iterator = purchaseList.iterator();
        if (iterator.hasNext()) {
            Purchase purchase = iterator.next();
            logDebug("Found subscription: " + purchase.getOrderId() + ", State: " + purchase.getPurchaseState() + ", " + purchase.toString());
            // user has an active subscription. Replace it by the current one
            if (mActivity.isNotConsumable(purchase.getProducts().get(0))) {
                if (purchase.isAcknowledged()) {
                    billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setSubscriptionUpdateParams(
                                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                            .setOldPurchaseToken(purchase.getPurchaseToken())
                                            .setReplaceProrationMode(5)
                                            .build())
                            .build();
                    BillingResult billingResultReplacement = mBillingClient.launchBillingFlow(mActivity, this.billingFlowParams);
                    logDebug("Purchase responseCode: " + billingResultReplacement.getResponseCode());
                }
            }
            return;
        }
        // we don't have an active subscription
        logDebug("Purchasing a new subscription...");
        // Reached only when the query returned no purchase at all.
        billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        BillingResult responseCode = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
        logDebug("Purchase responseCode: " + responseCode.getResponseCode());
    }

    private void handlePurchase(Purchase purchase) {
        // Any state other than PURCHASED is reported as failure 1 with the product id, and nothing
        // is acknowledged or consumed.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            logDebug("ERROR handlePurchase: Invalid Purchase State");
            UtilActivity.sendNativeResponseBillingOnOpenGLThread(0, 1, purchase.getProducts().get(0));
            return;
        }

        // An already acknowledged product that isConsumable rejects sends no response from here.
        if (mActivity.isNotConsumable(purchase.getProducts().get(0))) {
            if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase);
            }
        }

        if (mActivity.isConsumable(purchase.getProducts().get(0))) {
            consumePurchase(purchase);
        }
    }

    void verifyPurchase(Purchase purchase) {
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // Subscriptions report on the subscription channel, with the debug message on failure and
        // the original JSON on success; other products send only the product id.
        AcknowledgePurchaseResponseListener listener = billingResult -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                logDebug("ERROR onAcknowledgePurchaseResponse: Invalid BillingResponseCode");
                if (ConfigUtils.IS_SUBSCRIPTION) {
                    UtilActivity.sendNativeResponseSubscriptionPurchaseOnOpenGLThread(0, 1, purchase.getProducts().get(0), billingResult.getDebugMessage());
                } else {
                    UtilActivity.sendNativeResponseBillingOnOpenGLThread(0, 1, purchase.getProducts().get(0));
                }
            } else {
                if (ConfigUtils.IS_SUBSCRIPTION) {
                    UtilActivity.sendNativeResponseSubscriptionPurchaseOnOpenGLThread(0, 0, purchase.getProducts().get(0), purchase.getOriginalJson());
                } else {
                    UtilActivity.sendNativeResponseBillingOnOpenGLThread(0, 0, purchase.getProducts().get(0));
                }
                logDebug("Acknowledge Purchase: " + purchase.getProducts().get(0));
            }
        };
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // A consume sends 0 on success and 1 on failure with first argument 0, the same codes a
        // one-time acknowledgement uses.
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                logDebug("ERROR onConsumeResponse: Invalid BillingResponseCode");
                UtilActivity.sendNativeResponseBillingOnOpenGLThread(0, 1, purchase.getProducts().get(0));
            } else {
                UtilActivity.sendNativeResponseBillingOnOpenGLThread(0, 0, purchase.getProducts().get(0));
                logDebug("Consume Purchase: " + purchase.getProducts().get(0));
            }
        };
        mBillingClient.consumeAsync(consumeParams, listener);
    }

    //From BillingClientStateListener
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        logDebug("onBillingSetupFinished billingResult: " + billingResult.getResponseCode());
        int billingResponse = billingResult.getResponseCode();
        // Retries follow only a failed setup. A later disconnect just clears the flag, and the
        // next entry point call restarts the connection.
        if (billingResponse == BillingResponseCode.OK) {
            mBillingConnected = true;
            logDebug("Billing Library connected.");
        } else {
            retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    //From BillingClientStateListener
    @Override
    public void onBillingServiceDisconnected() {
        mBillingConnected = false;
        logDebug("Billing Library disconnected.");
    }

    private void retryBillingServiceConnectionWithExponentialBackoff() {
        // Schedules the attempt with the current delay before doubling it, so the first retry
        // waits 1000 ms and the next 2000 ms.
        handler.postDelayed(
                () -> mBillingClient.startConnection(MyBillingImpl.this),
                reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2,
                RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    private void logError(String str) {
        Log.e(mDebugTag, "Billing Library error: " + str);
    }

    private void logWarn(String str) {
        Log.w(mDebugTag, "Billing Library warning: " + str);
    }

    /**
     * Every debug line goes to logcat under mDebugTag with a common prefix.
     */
    private void logDebug(String str) {
        Log.d(mDebugTag, "Billing Library: " + str);
    }
}
