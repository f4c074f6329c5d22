/*
 * A PushListener in which every callback ignores its arguments and does nothing. A caller can
 * subclass it and override only the push results it needs, or pass it as-is when no handling is
 * wanted.
 */
package com.lanveria.godsdk.callback;

public class DefaultPushListener implements PushListener {

    @Override
    public void onAddAliasSuccess(CallbackStatus status, String pushName) {
    }

    @Override
    public void onAddAliasFailed(CallbackStatus status, String pushName) {
    }

    @Override
    public void onRemoveAliasSuccess(CallbackStatus status, String pushName) {        
    }

    @Override
    public void onRemoveAliasFailed(CallbackStatus status, String pushName) {
    }

    @Override
    public void onSetTagsSuccess(CallbackStatus status, String pushName) {        
    }

    @Override
    public void onSetTagsFailed(CallbackStatus status, String pushName) {        
    }

    @Override
    public void onRemoveTagsSuccess(CallbackStatus status, String pushName) {        
    }

    @Override
    public void onRemoveTagsFailed(CallbackStatus status, String pushName) {
    }

}
