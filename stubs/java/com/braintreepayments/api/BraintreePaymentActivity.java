// Stand-in for the Braintree drop-in (2.x, billing): the card screen. Nothing is paid here: it closes
// at once with RESULT_CANCELED and no nonce. Only a test may call payNextWith(nonce) to make the next
// screen close with RESULT_OK and that nonce.
package com.braintreepayments.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braintreepayments.api.models.PaymentMethodNonce;

public class BraintreePaymentActivity extends Activity {
    public static final String EXTRA_PAYMENT_METHOD_NONCE = "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE";

    private static String nextNonce;

    public static void payNextWith(String nonce) {
        nextNonce = nonce;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (nextNonce != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PAYMENT_METHOD_NONCE, new PaymentMethodNonce(nextNonce)));
            nextNonce = null;
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
