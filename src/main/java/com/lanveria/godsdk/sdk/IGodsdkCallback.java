/*
 * Reports a payment outcome: success with an item map and order id, or a failure string.
 */
package com.lanveria.godsdk.sdk;

import java.util.Map;

public interface IGodsdkCallback {

    public void onPaymentSuccess(Map goodItemMap, String orderId);

    public void onPaymentFailed(String res);
}
