/*
 * Stand-in for the ONE store IAP API v5 (not served by any registry): PurchaseClient, the app's
 * link to the ONE store service. The store lists a small catalogue of its own, keeps what the
 * device owns until it is consumed, and answers every purchase unpaid (RESULT_USER_CANCELED) from
 * its purchase screen (PurchaseScreen), whose result comes back to the activity that launched it.
 * A purchase reaches the app only when its signature verifies with the licence key the client was
 * built with (SHA256withRSA over the purchase JSON; the key is a base64 X.509 RSA public key).
 * Only a test may make the store take a payment, by setting checkout to code of its own.
 */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PurchaseClient {
    static final int API_VERSION = 5;

    /** Takes the payment for one product and gives the signed purchase, or null; set by a test alone. */
    public interface Checkout {
        PurchaseData pay(ProductDetail product, String developerPayload, String gameUserId) throws Exception;
    }

    /** Null: every purchase is answered unpaid. */
    public static Checkout checkout;

    static final Map<String, ProductDetail> catalogue = new LinkedHashMap<>();
    static final List<PurchaseData> owned = new ArrayList<>();

    static {
        catalogue.put("gem_100", new ProductDetail("gem_100", "inapp", "Gem 100", "1200"));
        catalogue.put("gem_500", new ProductDetail("gem_500", "inapp", "Gem 500", "5900"));
    }

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetails);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    private final String publicKey;
    private boolean connected;
    private PurchaseFlowListener purchaseFlowListener;

    public PurchaseClient(Context context, String publicKey) {
        this.publicKey = publicKey;
    }

    /** Forgets what the device owns and stops taking payments. */
    public static synchronized void reset() {
        checkout = null;
        owned.clear();
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void connect(final ServiceConnectionListener listener) {
        connected = true;
        later(listener::onConnected);
    }

    public void terminate() {
        connected = false;
        purchaseFlowListener = null;
    }

    public void isBillingSupportedAsync(final int apiVersion, final BillingSupportedListener listener) {
        later(() -> {
            if (!connected) {
                listener.onErrorRemoteException();
            } else if (apiVersion != API_VERSION) {
                listener.onError(IapResult.RESULT_BILLING_UNAVAILABLE);
            } else {
                listener.onSuccess();
            }
        });
    }

    public void queryProductsAsync(int apiVersion, ArrayList<String> productIds, String productType, final QueryProductsListener listener) {
        final List<ProductDetail> found = new ArrayList<>();
        for (String productId : productIds) {
            ProductDetail product = catalogue.get(productId);
            if (product != null && (productType.equals(IapEnum.ProductType.ALL.getType()) || productType.equals(product.getType()))) {
                found.add(product);
            }
        }
        later(() -> listener.onSuccess(found));
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        final List<PurchaseData> list = new ArrayList<>();
        boolean verified = true;
        synchronized (PurchaseClient.class) {
            for (PurchaseData purchase : owned) {
                if (productType.equals(catalogue.get(purchase.getProductId()).getType())) {
                    list.add(purchase);
                    verified &= verified(purchase);
                }
            }
        }
        final boolean answer = verified;
        later(() -> {
            if (answer) {
                listener.onSuccess(list, productType);
            } else {
                listener.onErrorSecurityException();
            }
        });
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        boolean consumed = false;
        synchronized (PurchaseClient.class) {
            for (PurchaseData purchase : new ArrayList<>(owned)) {
                if (purchase.getPurchaseId().equals(purchaseData.getPurchaseId())) {
                    consumed = owned.remove(purchase);
                }
            }
        }
        final boolean answer = consumed;
        later(() -> {
            if (answer) {
                listener.onSuccess(purchaseData);
            } else {
                listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
            }
        });
    }

    /** Opens the store's purchase screen; its result goes to handlePurchaseData. */
    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                                        String productType, String developerPayload, String gameUserId,
                                        boolean promotionApplicable, PurchaseFlowListener listener) {
        purchaseFlowListener = listener;
        activity.startActivityForResult(new Intent(activity, PurchaseScreen.class)
                .putExtra("productId", productId)
                .putExtra("developerPayload", developerPayload)
                .putExtra("gameUserId", gameUserId), requestCode);
    }

    /** The purchase screen's answer: false when it is no answer to a purchase of this client. */
    public boolean handlePurchaseData(Intent data) {
        PurchaseFlowListener listener = purchaseFlowListener;
        if (data == null || listener == null || data.getStringExtra("result") == null) {
            return false;
        }
        purchaseFlowListener = null;
        IapResult result = IapResult.valueOf(data.getStringExtra("result"));
        if (result != IapResult.RESULT_OK) {
            listener.onError(result);
            return true;
        }
        try {
            PurchaseData purchase = new PurchaseData(data.getStringExtra("purchaseData"), data.getStringExtra("signature"));
            if (verified(purchase)) {
                listener.onSuccess(purchase);
            } else {
                listener.onErrorSecurityException();
            }
        } catch (Exception e) {
            listener.onError(IapResult.RESULT_ERROR);
        }
        return true;
    }

    /** The store's side of the purchase screen: takes the payment, or answers why not. */
    static synchronized Intent purchase(String productId, String developerPayload, String gameUserId) throws Exception {
        Intent answer = new Intent();
        ProductDetail product = catalogue.get(productId);
        IapResult result = IapResult.RESULT_USER_CANCELED;
        for (PurchaseData purchase : owned) {
            result = purchase.getProductId().equals(productId) ? IapResult.RESULT_ITEM_ALREADY_OWNED : result;
        }
        if (product == null) {
            result = IapResult.RESULT_ITEM_UNAVAILABLE;
        } else if (result != IapResult.RESULT_ITEM_ALREADY_OWNED && checkout != null) {
            PurchaseData paid = checkout.pay(product, developerPayload, gameUserId);
            if (paid != null) {
                owned.add(paid);
                result = IapResult.RESULT_OK;
                answer.putExtra("purchaseData", paid.getPurchaseData()).putExtra("signature", paid.getSignature());
            }
        }
        return answer.putExtra("result", result.name());
    }

    private boolean verified(PurchaseData purchase) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            signature.update(purchase.getPurchaseData().getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
