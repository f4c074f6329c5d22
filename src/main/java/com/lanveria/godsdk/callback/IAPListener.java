/*
 * Receives payment outcomes, each with a CallbackStatus and a message string.
 */
package com.lanveria.godsdk.callback;

public interface IAPListener {
    public void onPaySuccess(CallbackStatus status, String msg);

    public void onPayFailed(CallbackStatus status, String msg);
}
