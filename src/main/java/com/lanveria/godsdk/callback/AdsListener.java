package com.lanveria.godsdk.callback;

/**
 * Ads callbacks, with codes in CallbackStatus.AdsStatus, each for the ads channel named.
 */
public interface AdsListener {
    public void onCallBack(CallbackStatus status, String adsChannel);
}
