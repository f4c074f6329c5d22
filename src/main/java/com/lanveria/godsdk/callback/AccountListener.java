/*
 * Callbacks a client implements to learn the outcome of login, logout and account switching. Each
 * method receives a CallbackStatus and a message string. The onSDK methods form a separate set of
 * logout and switch notifications, and each set has its own success and failure variants.
 */
package com.lanveria.godsdk.callback;

public interface AccountListener {
    public void onLoginSuccess(CallbackStatus status, String msg);

    public void onLoginFailed(CallbackStatus status, String msg);

    public void onLogoutSuccess(CallbackStatus status, String msg);

    public void onLogoutFailed(CallbackStatus status, String msg);

    public void onSwitchAccountSuccess(CallbackStatus status, String msg);

    public void onSwitchAccountFailed(CallbackStatus status, String msg);

    public void onSDKLogout(CallbackStatus status, String msg);
    
    public void onSDKLogoutSuccess(CallbackStatus status, String msg);

    public void onSDKLogoutFailed(CallbackStatus status, String msg);

    public void onSDKSwitchAccount(CallbackStatus status, String msg);
    
    public void onSDKSwitchAccountSuccess(CallbackStatus status, String msg);

    public void onSDKSwitchAccountFailed(CallbackStatus status, String msg);

}
