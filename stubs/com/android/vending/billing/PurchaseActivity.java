package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Play Store's purchase screen. It answers at once with what the stand-in billing
 * service put in its intent: the purchase, or else the user's cancel (response 1).
 */
public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (request.hasExtra(PlayStoreBillingService.INAPP_PURCHASE_DATA)) {
            setResult(RESULT_OK, new Intent().putExtras(request)
                    .putExtra(PlayStoreBillingService.RESPONSE_CODE, PlayStoreBillingService.RESULT_OK));
        } else {
            setResult(RESULT_CANCELED, new Intent()
                    .putExtra(PlayStoreBillingService.RESPONSE_CODE, PlayStoreBillingService.RESULT_USER_CANCELED));
        }
        finish();
    }
}
