/*
 * Stand-in for the PayPal Android SDK (a billing service, not rebuilt): the confirmation of a
 * payment. The stand-in PaymentActivity never makes one; a test may.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
    private final String id;
    private final String amount;
    private final String currency;

    public PaymentConfirmation(String id, PayPalPayment payment) {
        this(id, payment.amount.toPlainString(), payment.currency);
    }

    private PaymentConfirmation(String id, String amount, String currency) {
        this.id = id;
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * The JSON here is flat, with id, amount and currency_code, unlike the PayPal SDK, whose
     * confirmation JSON nests the payment id inside a response object.
     */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("id", id).put("amount", amount).put("currency_code", currency);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(amount);
        dest.writeString(currency);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString(), in.readString(), in.readString());
        }

        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
