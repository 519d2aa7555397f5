/*
 * Stand-in for the PayPal Android SDK (a billing service, not rebuilt): the payment that the app
 * asks PaymentActivity for.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {
    public static final String PAYMENT_INTENT_SALE = "sale";

    public final BigDecimal amount;
    public final String currency;
    public final String shortDescription;
    public final String paymentIntent;

    public PayPalPayment(BigDecimal amount, String currency, String shortDescription, String paymentIntent) {
        this.amount = amount;
        this.currency = currency;
        this.shortDescription = shortDescription;
        this.paymentIntent = paymentIntent;
    }
}
