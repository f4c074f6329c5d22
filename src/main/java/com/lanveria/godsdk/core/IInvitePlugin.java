package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.InviteListener;

import java.util.Set;

/**
 * Invite plugin. invite has a default form and a form naming a channel from
 * getSupportingInviteChannels(). Both are void, so outcomes cannot be returned directly.
 */
public interface IInvitePlugin extends IPlugin, ISpecialMethodCallable {
	
	/**
	 * 邀请好友
	 * @param activity
	 * @param params
	 */
	public void invite(Activity activity, String params);
	
	/**
	 * 邀请好友
	 * @param activity
	 * @param name
	 * @param params
	 */
	public void invite(Activity activity, String name, String params);
	
	/**
	 * 设置邀请的监听器
	 * @param listener
	 */
	public void setInviteListener(InviteListener listener);
	
	/**
	 * 获取支持邀请功能的渠道
	 */
	public Set<String> getSupportingInviteChannels();
	
	/**
	 * 得到默认的邀请渠道
	 */
	public String getDefaultInviteChannel();
}
