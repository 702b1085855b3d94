/*
 * Stand-in for the ONE store IAP API v5 (not served by any registry): the store's purchase screen,
 * which PurchaseClient.launchPurchaseFlowAsync opens for a result. It answers at once with the
 * store's answer (unpaid unless a test set PurchaseClient.checkout) and closes.
 */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setResult(RESULT_OK, PurchaseClient.purchase(getIntent().getStringExtra("productId"),
                    getIntent().getStringExtra("developerPayload"), getIntent().getStringExtra("gameUserId")));
        } catch (Exception e) {
            setResult(RESULT_OK, new Intent().putExtra("result", IapResult.RESULT_ERROR.name()));
        }
        finish();
    }
}
