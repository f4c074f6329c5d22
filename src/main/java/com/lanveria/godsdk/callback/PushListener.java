/*
 * Results of push alias and tag operations. Each of the four operations has one success and one
 * failure callback, and each callback carries a CallbackStatus and the pushName string.
 * DefaultPushListener implements all eight as no-ops.
 */
package com.lanveria.godsdk.callback;

public interface PushListener {
    public void onAddAliasSuccess(CallbackStatus status, String pushName);

    public void onAddAliasFailed(CallbackStatus status, String pushName);

    public void onRemoveAliasSuccess(CallbackStatus status, String pushName);

    public void onRemoveAliasFailed(CallbackStatus status, String pushName);

    public void onSetTagsSuccess(CallbackStatus status, String pushName);

    public void onSetTagsFailed(CallbackStatus status, String pushName);

    public void onRemoveTagsSuccess(CallbackStatus status, String pushName);

    public void onRemoveTagsFailed(CallbackStatus status, String pushName);

}
