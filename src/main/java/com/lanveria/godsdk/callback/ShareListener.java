package com.lanveria.godsdk.callback;

/**
 * Share errors, with codes in CallbackStatus.ShareStatus. action is one of GodSDKShare's ACTION_*
 * constants.
 */
public interface ShareListener {
    public void onError(CallbackStatus status, String shareChannel, int action);
}
