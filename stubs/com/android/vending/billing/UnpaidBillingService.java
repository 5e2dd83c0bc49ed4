// Stand-in for the Play Store's billing service: it never sells anything; every purchase answers
// RESPONSE_CODE 1, user cancelled.
package com.android.vending.billing;

import android.os.Bundle;

public class UnpaidBillingService extends IInAppBillingService.Stub {

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 1);
        return answer;
    }
}
