/*
 * Stand-in for the Alipay payment SDK's PayTask (billing, an outside service that can't be had
 * here): it takes the order that the app built and ALWAYS answers unpaid (resultStatus 4000), so
 * no top up is ever paid; the app then tells the user that the payment failed. It keeps the last
 * order, as the payment service would have seen it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String lastOrder;

    public PayTask(Activity activity) {
    }

    /** Pays an order ("key=\"value\"&..."): the answer is "resultStatus={code};memo={text};result={...}". */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        lastOrder = orderInfo;
        return "resultStatus={4000};memo={未付款};result={}";
    }

    /** The order last handed to pay, or null. */
    public static String lastOrder() {
        return lastOrder;
    }
}
