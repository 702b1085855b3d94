/*
 * Stand-in for the Google Play Store app, which the served billing library's BillingClient talks
 * to and which is not on this machine. A Robolectric shadow of BillingClient.Builder (listed in
 * robolectric.properties) makes build() hand out a client of this store instead of the library's
 * own, so GoogleBillingClientHelper builds and calls its BillingClient as written. The store lists
 * the products of its own small catalogue, keeps what the device owns, and answers every purchase
 * unpaid: the billing flow ends with USER_CANCELED and nothing becomes owned. Only a test may make
 * it take a payment, by setting checkout to code of its own.
 */
package com.sybenex.host;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayStore {

    /** Takes the payment for one product and gives the purchase; set by a test alone. */
    public interface Checkout {
        Purchase pay(SkuDetails product) throws Exception;
    }

    /** Null: every purchase is answered unpaid. */
    public static Checkout checkout;

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    /** Owned purchases by purchase token, with their product type. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Map<String, String> ownedTypes = new LinkedHashMap<>();

    static {
        product("gem_100", "inapp", "Gem 100", 1200000000L, "KRW", "₩1,200");
        product("gem_500", "inapp", "Gem 500", 5900000000L, "KRW", "₩5,900");
        product("vip_month", "subs", "VIP pass", 9900000000L, "KRW", "₩9,900");
    }

    private static void product(String sku, String type, String title, long micros, String currency, String price) {
        try {
            JSONObject json = new JSONObject().put("productId", sku).put("type", type).put("title", title)
                    .put("description", title).put("price", price).put("price_amount_micros", micros)
                    .put("price_currency_code", currency);
            if (type.equals("subs")) {
                json.put("subscriptionPeriod", "P1M");
            }
            catalogue.put(sku, new SkuDetails(json.toString()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets what the device owns and stops taking payments. */
    public static synchronized void reset() {
        checkout = null;
        owned.clear();
        ownedTypes.clear();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    @Implements(BillingClient.Builder.class)
    public static class ShadowBuilder {
        @RealObject
        private BillingClient.Builder realBuilder;
        private PurchasesUpdatedListener listener;

        @Implementation
        protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return realBuilder;
        }

        @Implementation
        protected BillingClient build() {
            return new Client(listener);
        }
    }

    /** The device's connection to the store. */
    static class Client extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private boolean connected;

        Client(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(final BillingClientStateListener stateListener) {
            connected = true;
            later(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
        }

        @Override
        public boolean isReady() {
            return connected;
        }

        @Override
        public int getConnectionState() {
            return connected ? ConnectionState.CONNECTED : ConnectionState.CLOSED;
        }

        @Override
        public void endConnection() {
            connected = false;
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            return result(BillingResponseCode.OK);
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
            final List<SkuDetails> found = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                SkuDetails details = catalogue.get(sku);
                if (details != null && details.getType().equals(params.getSkuType())) {
                    found.add(details);
                }
            }
            later(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            List<Purchase> list = new ArrayList<>();
            synchronized (PlayStore.class) {
                for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
                    if (skuType.equals(ownedTypes.get(entry.getKey()))) {
                        list.add(entry.getValue());
                    }
                }
            }
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK), list);
        }

        @Override
        public void queryPurchasesAsync(String skuType, final PurchasesResponseListener purchasesListener) {
            final Purchase.PurchasesResult purchases = queryPurchases(skuType);
            later(() -> purchasesListener.onQueryPurchasesResponse(purchases.getBillingResult(), purchases.getPurchasesList()));
        }

        /** The store's purchase screen: it answers once the looper runs, as the user would. */
        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            final SkuDetails product = params.zzj().get(0);
            later(() -> {
                synchronized (PlayStore.class) {
                    for (Purchase purchase : owned.values()) {
                        if (purchase.getSkus().contains(product.getSku())) {
                            listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                            return;
                        }
                    }
                }
                Purchase paid = null;
                if (checkout != null) {
                    try {
                        paid = checkout.pay(product);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
                if (paid == null) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                synchronized (PlayStore.class) {
                    owned.put(paid.getPurchaseToken(), paid);
                    ownedTypes.put(paid.getPurchaseToken(), product.getType());
                }
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(paid);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
            });
            return result(BillingResponseCode.OK);
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
            int code = BillingResponseCode.ITEM_NOT_OWNED;
            synchronized (PlayStore.class) {
                Purchase purchase = owned.get(params.getPurchaseToken());
                if (purchase != null) {
                    try {
                        JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                        owned.put(params.getPurchaseToken(), new Purchase(json.toString(), purchase.getSignature()));
                        code = BillingResponseCode.OK;
                    } catch (Exception e) {
                        code = BillingResponseCode.ERROR;
                    }
                }
            }
            final int answer = code;
            later(() -> ackListener.onAcknowledgePurchaseResponse(result(answer)));
        }

        @Override
        public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
            final boolean consumed;
            synchronized (PlayStore.class) {
                consumed = owned.remove(params.getPurchaseToken()) != null;
                ownedTypes.remove(params.getPurchaseToken());
            }
            later(() -> consumeListener.onConsumeResponse(
                    result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken()));
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
            later(() -> historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null));
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener confirmationListener) {
            later(() -> confirmationListener.onPriceChangeConfirmationResult(result(BillingResponseCode.FEATURE_NOT_SUPPORTED)));
        }
    }
}
