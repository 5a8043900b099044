/*
 * Stand-in for the store's billing service, which only the store can serve: every purchase stays
 * unpaid. It gives no BUY_INTENT and answers with a non-zero response code, and it has nothing to
 * consume.
 */
package com.android.vending.billing;

import android.os.Bundle;

public class UnpaidBillingService extends IInAppBillingService.Stub {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
