/*
 * Stand-in for the Samsung IAP library (not served by any registry): the answer of one IapHelper call.
 */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;

import java.util.ArrayList;

public interface OnConsumePurchasedItemsListener {
    void onConsumePurchasedItems(ErrorVo error, ArrayList<ConsumeVo> consumed);
}
