/*
 * Stand-in for the Samsung IAP library (not served by any registry): IapHelper, the app's link to
 * the Galaxy Store, joined to the first-commit IapHelperInterface for its single instance and
 * context. The store lists a small catalogue of its own, keeps what the device owns until it is
 * consumed, and answers every payment unpaid (error 1, which the SDK reads as the user's cancel),
 * in either operation mode. Only a test may make it take a payment, by setting checkout to code of
 * its own.
 */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IapHelper extends IapHelperInterface {
    public static final int IAP_ERROR_NONE = 0;
    static final int IAP_PAYMENT_NOT_MADE = 1;
    static final int IAP_ERROR_NOT_FOUND = -1;

    /**
     * Takes the payment for one product and gives its receipt (mPaymentId, mPurchaseId,
     * mPurchaseDate as JSON), or null; set by a test alone.
     */
    public interface Checkout {
        JSONObject pay(ProductVo product) throws Exception;
    }

    /** Null: every payment is answered unpaid. */
    public static Checkout checkout;

    private static final Map<String, ProductVo> catalogue = new LinkedHashMap<>();
    private static final List<OwnedProductVo> owned = new ArrayList<>();

    static {
        product("gem_100", "Gem 100", 1200, "₩1,200");
        product("gem_500", "Gem 500", 5900, "₩5,900");
    }

    private HelperDefine.OperationMode mOperationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
    private boolean mShowErrorDialog = true;

    private static void product(String itemId, String name, double price, String priceString) {
        try {
            catalogue.put(itemId, new ProductVo(new JSONObject().put("mItemId", itemId).put("mItemName", name)
                    .put("mItemDesc", name).put("mItemPrice", price).put("mItemPriceString", priceString)
                    .put("mCurrencyCode", "KRW").put("mType", "item").toString()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private IapHelper(Context context) {
        super(context);
    }

    public static IapHelper getInstance(Context context) {
        if (!(mInstance instanceof IapHelper)) {
            mInstance = new IapHelper(context);
        } else {
            mInstance._setContextAndMode(context);
        }
        return (IapHelper) mInstance;
    }

    /** Forgets what the device owns and stops taking payments. */
    public static synchronized void reset() {
        checkout = null;
        owned.clear();
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        mOperationMode = mode;
    }

    public void setShowErrorDialog(boolean show) {
        mShowErrorDialog = show;
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** itemIds: comma-separated; empty lists the whole catalogue. */
    public void getProductsDetails(String itemIds, final OnGetProductsDetailsListener listener) {
        final ArrayList<ProductVo> found = new ArrayList<>();
        for (ProductVo product : catalogue.values()) {
            if (TextUtils.isEmpty(itemIds) || Arrays.asList(itemIds.split(",")).contains(product.getItemId())) {
                found.add(product);
            }
        }
        later(() -> listener.onGetProducts(new ErrorVo(IAP_ERROR_NONE, ""), found));
    }

    public void getOwnedList(String productType, final OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (OwnedProductVo purchase : owned) {
                if (productType.equals(catalogue.get(purchase.getItemId()).getType())) {
                    list.add(purchase);
                }
            }
        }
        later(() -> listener.onGetOwnedProducts(new ErrorVo(IAP_ERROR_NONE, ""), list));
    }

    /** purchaseIds: comma-separated; each is consumed if the device owns it. */
    public void consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        final ArrayList<ConsumeVo> consumed = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (String purchaseId : purchaseIds.split(",")) {
                OwnedProductVo purchase = null;
                for (OwnedProductVo candidate : owned) {
                    purchase = candidate.getPurchaseId().equals(purchaseId) ? candidate : purchase;
                }
                consumed.add(owned.remove(purchase)
                        ? new ConsumeVo(purchaseId, 0, "consumed") : new ConsumeVo(purchaseId, IAP_ERROR_NOT_FOUND, "not owned"));
            }
        }
        later(() -> listener.onConsumePurchasedItems(new ErrorVo(IAP_ERROR_NONE, ""), consumed));
    }

    /** The store's payment screen: it answers once the looper runs, as the user would. */
    public void startPayment(final String itemId, final String passThroughParam, boolean showSuccessDialog, final OnPaymentListener listener) {
        later(() -> {
            ProductVo product = catalogue.get(itemId);
            if (product == null) {
                listener.onPayment(new ErrorVo(IAP_ERROR_NOT_FOUND, "Item not found: " + itemId), null);
                return;
            }
            String paid = null;
            try {
                JSONObject receipt = checkout != null ? checkout.pay(product) : null;
                if (receipt != null) {
                    JSONObject purchase = new JSONObject(product.getJsonString()).put("mPassThroughParam", passThroughParam);
                    for (String field : new String[]{"mPaymentId", "mPurchaseId", "mPurchaseDate"}) {
                        purchase.put(field, receipt.getString(field));
                    }
                    paid = purchase.toString();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            if (paid == null) {
                listener.onPayment(new ErrorVo(IAP_PAYMENT_NOT_MADE, "The payment was not made."), null);
                return;
            }
            synchronized (IapHelper.class) {
                owned.add(new OwnedProductVo(paid));
            }
            listener.onPayment(new ErrorVo(IAP_ERROR_NONE, ""), new PurchaseVo(paid));
        });
    }
}
