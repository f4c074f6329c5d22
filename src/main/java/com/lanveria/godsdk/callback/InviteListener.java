package com.lanveria.godsdk.callback;

/**
 * Invite errors, with codes in CallbackStatus.InviteStatus.
 */
public interface InviteListener {
    public void onError(CallbackStatus status, String inviteChannel);
}
