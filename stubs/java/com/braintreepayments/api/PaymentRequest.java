// Stand-in for the Braintree drop-in (2.x, billing): the request that opens the card screen
// (BraintreePaymentActivity, which answers unpaid).
package com.braintreepayments.api;

import android.content.Context;
import android.content.Intent;

public class PaymentRequest {
    private String clientToken;
    private String submitButtonText;

    public PaymentRequest clientToken(String clientToken) {
        this.clientToken = clientToken;
        return this;
    }

    public PaymentRequest submitButtonText(String submitButtonText) {
        this.submitButtonText = submitButtonText;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, BraintreePaymentActivity.class)
                .putExtra("clientToken", clientToken)
                .putExtra("submitButtonText", submitButtonText);
    }
}
