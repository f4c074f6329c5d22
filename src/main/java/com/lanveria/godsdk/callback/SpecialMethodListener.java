package com.lanveria.godsdk.callback;

/**
 * Callback of a special method call. The matching codes are in
 * CallbackStatus.SpecialMethodStatus.
 */
public interface SpecialMethodListener {
    public void onCallFailed(CallbackStatus status, String msg);
}
