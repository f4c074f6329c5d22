/*
 * Receives SDK initialisation and quit outcomes. Unlike the account, payment and push listeners,
 * each callback gets only a CallbackStatus and no message string.
 */
package com.lanveria.godsdk.callback;

public interface SDKListener {

    public void onInitSuccess(CallbackStatus status);

    public void onInitFailed(CallbackStatus status);
    
    public void onQuitSuccess(CallbackStatus status);
    
    public void onQuitCancel(CallbackStatus status);
}
