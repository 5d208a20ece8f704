/*
 * Stand-in for an outside billing service, which can't be had here. It never takes a payment: every
 * request answers "not paid". Only a test's own call to setAnswerForTest changes the answer.
 */
package com.pay.sdk;

import android.content.Context;

public final class PaySdk {
    private static boolean answerPaid;

    private PaySdk() {
    }

    /** Asks the billing service to pay an order; true when it reports the order paid. */
    public static boolean pay(Context context, String orderId) {
        return answerPaid;
    }

    public static void setAnswerForTest(boolean paid) {
        answerPaid = paid;
    }
}
