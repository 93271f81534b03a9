// Stand-in for the Braintree drop-in (2.x, billing): the one-time token for a card the drop-in screen
// returns.
package com.braintreepayments.api.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Concrete and holding only the nonce, whereas the library's class is abstract with per-type
 * subclasses.
 */
public class PaymentMethodNonce implements Parcelable {
    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nonce);
    }

    public static final Creator<PaymentMethodNonce> CREATOR = new Creator<PaymentMethodNonce>() {
        public PaymentMethodNonce createFromParcel(Parcel in) {
            return new PaymentMethodNonce(in.readString());
        }

        public PaymentMethodNonce[] newArray(int size) {
            return new PaymentMethodNonce[size];
        }
    };
}
