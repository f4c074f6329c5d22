package com.lanveria.godsdk.callback;

/**
 * Activity-centre callbacks, with codes in CallbackStatus.ActivityCenterStatus.
 */
public interface ActivityCenterListener {
    public void onCallBack(CallbackStatus status, String activityCenter);
}
