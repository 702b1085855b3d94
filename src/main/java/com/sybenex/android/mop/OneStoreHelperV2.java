/*
 * Wraps the ONE store in-app purchase client as a single shared helper that connects, confirms
 * billing support, runs one store request and then releases the client. Each "WithStart" method
 * calls start(), performs one async PurchaseClient call once the connection listener reports
 * success, and calls end() before passing the result or error to its caller. mPurchaseClient and
 * mOnStartListener are shared state: start() creates the client only when none exists, and end()
 * terminates it and clears it. startPurchase() and handlePurchaseData() use the client directly,
 * so they require a successful start() first and must come before end().
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sybenex.android.mop.utils.LogUtils;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.List;

class OneStoreHelperV2 {
    private static final String TAG = OneStoreHelperV2.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in get() never hands out a partly built instance.
     */
    private static volatile OneStoreHelperV2 instance;
    /**
     * API version passed as the first argument to every PurchaseClient call in this class.
     */
    public static final int IAP_API_VERSION = 5;
    public static final int STATUS_PURCHASE_COMPLETED = 0;
    public static final int STATUS_PURCHASE_CANCELED = 1;
    private OnStartListener mOnStartListener;
    private PurchaseClient mPurchaseClient;
    /**
     * One connection listener shared by every start() call. After connecting it still checks
     * billing support, and only that check's success reaches mOnStartListener.onSuccess().
     * Connection errors and billing errors both go to mOnStartListener.onError(), so the caller
     * gets exactly one outcome from this chain.
     */
    PurchaseClient.ServiceConnectionListener mServiceConnectionListener = new OneStoreListenerV2() {
        @Override
        public void onConnected() {
            LogUtils.d(TAG, "Service connected");
            mPurchaseClient.isBillingSupportedAsync(IAP_API_VERSION, new OneStoreListenerV2() {
                @Override
                public void onSuccess() {
                    successInternal();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    errorInternal(errorCode, errorMessage);
                }
            });
        }

        @Override
        public void onDisconnected() {
            // A disconnect is only logged and is not reported to mOnStartListener.
            LogUtils.d(TAG, "Service disconnected");
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            errorInternal(errorCode, errorMessage);
        }

        private void successInternal() {
            mOnStartListener.onSuccess();
        }

        private void errorInternal(int responseCode, String errorMessage) {
            mOnStartListener.onError(responseCode, errorMessage);
        }
    };

    private OneStoreHelperV2() {
    }

    public static OneStoreHelperV2 get() {
        if (instance == null) {
            synchronized (OneStoreHelperV2.class) {
                if (instance == null) {
                    instance = new OneStoreHelperV2();
                }
            }
        }

        return instance;
    }

    /**
     * Connects, consumes the given purchase and reports the consumed data. On every path,
     * including a failed connection, the client is terminated by end() before the caller's
     * listener runs.
     */
    void consumeItemWithStart(Context context, final PurchaseData purchaseData, final OneStoreListenerV2 listener) {
        start(context, new OnStartListener() {
            @Override
            public void onSuccess() {
                mPurchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, new OneStoreListenerV2() {
                    @Override
                    public void onSuccess(PurchaseData consumedData) {
                        end();
                        listener.onSuccess(consumedData);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        end();
                        listener.onError(errorCode, errorMessage);
                    }
                });
            }

            @Override
            public void onError(int responseCode, String errorMessage) {
                end();
                listener.onError(responseCode, errorMessage);
            }
        });
    }

    /**
     * Can be called more than once: it does nothing when no client exists. Exceptions from
     * terminate() are only logged, and the field is still cleared, so the next start() builds a
     * fresh client.
     */
    public void end() {
        if (mPurchaseClient != null) {
            try {
                mPurchaseClient.terminate();
            } catch (Exception e) {
                LogUtils.w(TAG, "one store excepiton : %s", e.toString());
            }
            mPurchaseClient = null;
        }
    }

    /**
     * Wraps the single product id in a one-element list and delegates to the list version.
     */
    void getProductInfoWithStart(Context context, final String productId, final String productType, final ProductInfoListener listener) {
        ArrayList<String> productIdArray = new ArrayList<String>();
        productIdArray.add(productId);
        getProductInfoWithStart(context, productIdArray, productType, listener);
    }

    /**
     * Queries details for every id in productIdList in one request. end() runs before the listener
     * in the success path and in both error paths.
     */
    void getProductInfoWithStart(Context context, final ArrayList<String> productIdList, final String productType, final ProductInfoListener listener) {
        start(context, new OnStartListener() {
            @Override
            public void onSuccess() {
                mPurchaseClient.queryProductsAsync(IAP_API_VERSION, productIdList, productType,
                        new OneStoreListenerV2() {
                            @Override
                            public void onSuccess(List<ProductDetail> productDetails) {
                                end();
                                LogUtils.d(TAG, "queryProductsAsync onSuccess : ProductDetail List(%s)", productDetails);
                                listener.onSuccess(productDetails);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                end();
                                listener.onError(errorCode, errorMessage);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                end();
                listener.onError(errorCode, errorMessage);
            }
        });
    }

    public String getPublicKey() {
        // The license key is read when start() creates a new PurchaseClient, so changing it has no
        // effect on a client that already exists.
        return NcEnvironment.get().getOneStoreLicenseKey();
    }

    /**
     * Passes the purchase activity result to the live client; this throws if end() has already
     * cleared mPurchaseClient.
     */
    boolean handlePurchaseData(Intent data) {
        return mPurchaseClient.handlePurchaseData(data);
    }

    /**
     * Queries owned purchases of productType. Success delivers the purchase list and signature
     * only after end() has released the client.
     */
    void queryPurchasesWithStart(Context context, final String productType, final OneStoreListenerV2 listener) {
        start(context, new OnStartListener() {
            @Override
            public void onSuccess() {
                mPurchaseClient.queryPurchasesAsync(IAP_API_VERSION, productType,
                        new OneStoreListenerV2() {

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                end();
                                listener.onError(errorCode, errorMessage);
                            }

                            @Override
                            public void onSuccess(List<PurchaseData> purchaseDataList, String signature) {
                                end();
                                listener.onSuccess(purchaseDataList, signature);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                end();
                listener.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * The listener is replaced on every call, so if two starts overlap, only the most recent
     * caller is told the result of whichever connection completes.
     */
    public void start(Context context, OnStartListener listener) {
        if (mPurchaseClient == null) {
            mPurchaseClient = new PurchaseClient(context, getPublicKey());
        }
        mOnStartListener = listener;
        mPurchaseClient.connect(mServiceConnectionListener);
    }

    /**
     * Uses the current client without connecting, so start() must have succeeded first. The fifth
     * argument is always an empty string. The client is ended before the listener is told of
     * either outcome.
     */
    void startPurchase(Activity activity, int requestCode, final String itemId, final String productType, final String developerPayload, String gameAccountId, boolean promotionApplicable, final OneStoreListenerV2 listener) {
        mPurchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, activity, requestCode, itemId, "", productType, developerPayload, gameAccountId, promotionApplicable,
                new OneStoreListenerV2() {

                    @Override
                    public void onSuccess(PurchaseData purchaseData) {
                        end();
                        listener.onSuccess(purchaseData);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        end();
                        listener.onError(errorCode, errorMessage);
                    }
                });
    }

    /**
     * Receives the single result of the connect and billing-support check begun by start().
     */
    interface OnStartListener {
        void onSuccess();

        void onError(int errorCode, String errorMessage);
    }

    /**
     * Result callback for product detail queries; onSuccess receives the ProductDetail list
     * unchanged.
     */
    interface ProductInfoListener {
        void onSuccess(List<ProductDetail> productDetailList);

        void onError(int failedCode, String errorMessage);
    }
}
