/*
 * Wraps the Play Billing client as a lazily created singleton that converts each native result
 * into the SDK's own result, purchase and sku-detail models before handing it to a caller
 * listener. startBillingClientService must run first: it builds the shared BillingClient and
 * registers this object as its purchase listener, and every other method uses that client
 * directly. launchBillingFlow stores the caller's listener in a field that onPurchasesUpdated
 * later reads, so purchase updates reach the listener of the most recent launch. destroy closes
 * the connection only while no payment is running, and clears the client so the next start builds
 * a new one.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sybenex.android.mop.billing.listener.OnAcknowledgeResponseListener;
import com.sybenex.android.mop.billing.listener.OnBillingClientStartServiceFinishedListener;
import com.sybenex.android.mop.billing.listener.OnConsumeResponseListener;
import com.sybenex.android.mop.billing.listener.OnPurchasesUpdatedListener;
import com.sybenex.android.mop.billing.listener.OnSkuDetailsResponseListener;
import com.sybenex.android.mop.billing.model.NcPaymentBillingResult;
import com.sybenex.android.mop.billing.model.NcPaymentPurchase;
import com.sybenex.android.mop.billing.model.NcPaymentSkuDetails;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GoogleBillingClientHelper implements PurchasesUpdatedListener {

    private static final String TAG = GoogleBillingClientHelper.class.getSimpleName();

    /**
     * volatile lets the unlocked null check in get() see a fully constructed instance published by
     * another thread.
     */
    private static volatile GoogleBillingClientHelper mInstance = null;

    /**
     * Null until startBillingClientService builds it, and null again after destroy closes it;
     * acknowledge, consumeAsync, launchBillingFlow and the queries use it without a null check, so
     * they need a prior start.
     */
    private BillingClient billingClient;

    /**
     * Written by each launchBillingFlow call and read by onPurchasesUpdated, so a later launch
     * replaces the listener that receives updates for an earlier one.
     */
    private OnPurchasesUpdatedListener purchasesUpdatedListenerForClient = null;


    private GoogleBillingClientHelper() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    static GoogleBillingClientHelper get() {
        if (mInstance == null) {
            synchronized (GoogleBillingClientHelper.class) {
                if (mInstance == null) {
                    mInstance = new GoogleBillingClientHelper();
                }
            }
        }

        return mInstance;
    }

    /**
     * Builds acknowledge params from the token alone and reports the converted response code and
     * debug message; the listener is called without a null check, so it must be non-null.
     */
    void acknowledge(final String purchaseToken, final OnAcknowledgeResponseListener listener) {
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        AcknowledgePurchaseParams acknowledgeParams = builder.build();

        billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                NcPaymentBillingResult ncBillingResult = NcPaymentBillingResult.newBuilder()
                        .setResponseCode(billingResult.getResponseCode())
                        .setDebugMessage(billingResult.getDebugMessage())
                        .build();

                listener.onAcknowledgeResponse(ncBillingResult);
            }
        });
    }

    /**
     * Same conversion as acknowledge, but also passes through the token the billing client returns
     * with the consume result.
     */
    void consumeAsync(final String purchaseToken, final OnConsumeResponseListener listener) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        ConsumeParams consumeParams = builder.build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                NcPaymentBillingResult ncBillingResult = NcPaymentBillingResult.newBuilder()
                        .setResponseCode(billingResult.getResponseCode())
                        .setDebugMessage(billingResult.getDebugMessage())
                        .build();

                listener.onConsumeResponse(ncBillingResult, outToken);
            }
        });
    }

    /**
     * Synchronized with startBillingClientService so a client cannot be closed while another
     * thread is building or connecting it; a client that is not ready is left in place and reused
     * by the next start.
     */
    synchronized void destroy() {
        LogUtils.d(TAG, "TEST destroy called. " +
                "billingClient: " + billingClient +
                ", billingClient is ready: " + (billingClient != null ? billingClient.isReady() : "null") +
                ", PaymentUtils.isPaymentRunning(): " + PaymentUtils.isPaymentRunning());

        // The connection is only closed while no payment is running.
        if (billingClient != null && billingClient.isReady() && !PaymentUtils.isPaymentRunning()) {
            billingClient.endConnection();
            // Clearing the field makes the next startBillingClientService build a fresh client
            // instead of reusing the closed one.
            billingClient = null;

            LogUtils.d(TAG, "TEST destroyed");
        }
    }

    /**
     * Launch the Google Play Billing Flow for the given sku details.
     * The result is delivered to the given listener through onPurchasesUpdated.
     */
    void launchBillingFlow(Activity activity, String skuDetailsJson, String gameAccountId, String oldProductId, String oldPurchaseToken, ProrationMode prorationMode, OnPurchasesUpdatedListener purchasesUpdatedListenerForClient) {
        // Stored before parsing so the JSON failure path below can report through the same
        // listener.
        this.purchasesUpdatedListenerForClient = purchasesUpdatedListenerForClient;

        SkuDetails skuDetails = null;
        try {
            // The SkuDetails constructor parses the JSON and throws JSONException when it is
            // malformed.
            skuDetails = new SkuDetails(skuDetailsJson);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());

            // Reports synchronously with the fixed code 6, a debug message carrying the raw JSON
            // and a null purchase list, then returns without touching the billing client.
            this.purchasesUpdatedListenerForClient.onPurchasesUpdated(
                    NcPaymentBillingResult.newBuilder()
                            .setResponseCode(6)
                            .setDebugMessage("InvalidJsonError::" + skuDetailsJson)
                            .build(), null);
            return;
        }

        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
        billingFlowParamsBuilder.setSkuDetails(skuDetails);
        // Attaches the game account id to the flow, so it travels with the purchase.
        billingFlowParamsBuilder.setObfuscatedAccountId(gameAccountId);

        // A subscription replacement is requested only when the old product id and old token are
        // both non-empty and a known mode was given; for example an empty old token gives a plain
        // purchase. The old product id only gates this branch and is not passed on.
        if (!TextUtils.isEmpty(oldProductId) &&
                !TextUtils.isEmpty(oldPurchaseToken) &&
                prorationMode != ProrationMode.UNKNOWN_SUBSCRIPTION_UPGRADE_DOWNGRADE_POLICY) {
            billingFlowParamsBuilder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldSkuPurchaseToken(oldPurchaseToken)
                    .setReplaceSkusProrationMode(prorationMode.getType()).build());
        }

        BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();
        // This result covers only launching the flow; the purchase outcome arrives later through
        // onPurchasesUpdated. A non-zero code is only logged here and the caller's listener is not
        // called.
        BillingResult responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);
        if (responseCode.getResponseCode() != 0) {
            LogUtils.e(TAG, "launchBillingFlow is failed. " + responseCode.getResponseCode());
        }
    }

    /**
     * Listen to updates that come from PlayBilling apk
     *
     * @param billingResult result value
     * @param purchases     purchases result
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Invoked by the billing client because startBillingClientService registered this object
        // with setListener.
        NcPaymentBillingResult ncBillingResult =
                NcPaymentBillingResult.newBuilder()
                        .setResponseCode(billingResult.getResponseCode())
                        .setDebugMessage(billingResult.getDebugMessage())
                        .build();

        // A null native list stays null rather than becoming empty, so the listener can tell no
        // list apart from an empty one.
        List<NcPaymentPurchase> purchaseList = null;
        if (purchases != null) {
            purchaseList = new ArrayList<>();

            // Each purchase keeps only the first entry of its sku list.
            for (Purchase purchase : purchases) {
                // Argument order must match the NcPaymentPurchase constructor and the identical
                // mapping in queryPurchases, with getQuantity() passed last. Keep the two in step.
                purchaseList.add(new NcPaymentPurchase(purchase.getDeveloperPayload(),
                        purchase.getOrderId(),
                        purchase.getOriginalJson(),
                        purchase.getPackageName(),
                        purchase.getPurchaseState(),
                        purchase.getPurchaseTime(),
                        purchase.getPurchaseToken(),
                        purchase.getSignature(),
                        purchase.getSkus().get(0),
                        purchase.isAcknowledged(),
                        purchase.isAutoRenewing(),
                        purchase.getQuantity()));
            }
        }

        // Delivers to whichever listener the latest launchBillingFlow stored.
        purchasesUpdatedListenerForClient.onPurchasesUpdated(ncBillingResult, purchaseList);
    }

    /**
     * Synchronous query of the purchases the client reports for one sku type, mapped with the same
     * constructor order as onPurchasesUpdated and returned with the converted billing result.
     */
    NcPaymentPurchase.PurchasesResult queryPurchases(String skuType) {
        Purchase.PurchasesResult nativePurchasesResult = billingClient.queryPurchases(skuType);
        NcPaymentBillingResult ncBillingResult =
                NcPaymentBillingResult.newBuilder()
                        .setResponseCode(nativePurchasesResult.getBillingResult().getResponseCode())
                        .setDebugMessage(nativePurchasesResult.getBillingResult().getDebugMessage())
                        .build();

        List<NcPaymentPurchase> purchaseList = null;
        // As in onPurchasesUpdated, a null native list yields a null list in the result.
        if (nativePurchasesResult.getPurchasesList() != null) {
            purchaseList = new ArrayList<>();
            for (Purchase nativePurchase : nativePurchasesResult.getPurchasesList()) {
                NcPaymentPurchase purchase = new NcPaymentPurchase(nativePurchase.getDeveloperPayload(),
                        nativePurchase.getOrderId(),
                        nativePurchase.getOriginalJson(),
                        nativePurchase.getPackageName(),
                        nativePurchase.getPurchaseState(),
                        nativePurchase.getPurchaseTime(),
                        nativePurchase.getPurchaseToken(),
                        nativePurchase.getSignature(),
                        nativePurchase.getSkus().get(0),
                        nativePurchase.isAcknowledged(),
                        nativePurchase.isAutoRenewing(),
                        nativePurchase.getQuantity());

                purchaseList.add(purchase);
            }
        }

        return new NcPaymentPurchase.PurchasesResult(ncBillingResult, purchaseList);
    }

    /**
     * Query Google Play Billing for the details of the given skus.
     *
     * @param skuList list of sku
     * @param skuType sku type
     */
    void querySkuDetailsAsyncWithType(final List<String> skuList, String skuType,
                                      final OnSkuDetailsResponseListener skuDetailsResponseListener) {
        // Requests details for the given sku ids under one sku type; the response arrives
        // asynchronously on the listener below.
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setType(skuType);
        builder.setSkusList(skuList);
        SkuDetailsParams params = builder.build();

        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                NcPaymentBillingResult ncBillingResult =
                        NcPaymentBillingResult.newBuilder()
                                .setResponseCode(billingResult.getResponseCode())
                                .setDebugMessage(billingResult.getDebugMessage())
                                .build();

                List<NcPaymentSkuDetails> ncSkuDetailsList = null;
                if (skuDetailsList != null) {
                    ncSkuDetailsList = new ArrayList<>();

                    for (SkuDetails item : skuDetailsList) {
                        // Introductory price cycles are converted to a string, and the last
                        // argument is true when the original JSON contains the quoted key
                        // "rewardToken" anywhere in its text.
                        ncSkuDetailsList.add(new NcPaymentSkuDetails(item.getDescription(),
                                item.getFreeTrialPeriod(),
                                item.getIconUrl(),
                                item.getIntroductoryPrice(),
                                item.getIntroductoryPriceAmountMicros(),
                                String.valueOf(item.getIntroductoryPriceCycles()),
                                item.getIntroductoryPricePeriod(),
                                item.getOriginalJson(),
                                item.getOriginalPrice(),
                                item.getOriginalPriceAmountMicros(),
                                item.getPrice(),
                                item.getPriceAmountMicros(),
                                item.getPriceCurrencyCode(),
                                item.getSku(),
                                item.getSubscriptionPeriod(),
                                item.getTitle(),
                                item.getType(),
                                item.getOriginalJson().contains("\"rewardToken\"")));
                    }
                }

                // Called for every response, with a null details list when the client returned
                // none.
                skuDetailsResponseListener.onSkuDetailsResponse(ncBillingResult, ncSkuDetailsList);
            }
        });
    }

    /**
     * Start a connection to Google Play Billing
     */
    synchronized void startBillingClientService(OnBillingClientStartServiceFinishedListener billingClientStartServiceFinishedListener) {
        // The client is built once per connection lifetime with pending purchases enabled and this
        // object as purchase listener; a client left over from an unready state is reused.
        if (billingClient == null) {
            BillingClient.Builder builder = BillingClient.newBuilder(NcPlatformSdk.getApplicationContext());
            builder.enablePendingPurchases();
            builder.setListener(this);
            billingClient = builder.build();
        }

        // An already connected client is reported immediately with code 0 and no debug message,
        // without a new connection attempt.
        if (billingClient.isReady()) {
            LogUtils.d(TAG, "BillingClient is already ready.");

            billingClientStartServiceFinishedListener.onBillingClientStartServiceFinished(
                    NcPaymentBillingResult.newBuilder()
                            .setResponseCode(0)
                            .build());
        } else {
            // Connects asynchronously; the setup result, converted, is passed to the caller's
            // listener.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    NcPaymentBillingResult ncBillingResult =
                            NcPaymentBillingResult.newBuilder()
                                    .setResponseCode(billingResult.getResponseCode())
                                    .setDebugMessage(billingResult.getDebugMessage())
                                    .build();

                    billingClientStartServiceFinishedListener.onBillingClientStartServiceFinished(ncBillingResult);
                }

                // This can fire after a setup result was already delivered, so the caller's
                // listener may be called a second time, then with the fixed code -1.
                @Override
                public void onBillingServiceDisconnected() {
                    // Google Play에서 연결이 끊어진 경우
                    billingClientStartServiceFinishedListener.onBillingClientStartServiceFinished(
                            NcPaymentBillingResult.newBuilder()
                                    .setResponseCode(-1)
                                    .build());
                }
            });
        }
    }
}
