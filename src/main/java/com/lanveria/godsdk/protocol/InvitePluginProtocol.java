package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.InviteListener;

/**
 * SDK邀请协议
 */
public interface InvitePluginProtocol {

	/**
	 * 获取邀请渠道，多个渠道以",_-;"分隔
	 * @return 邀请渠道名
	 */
	public String getInviteChannel();

	/**
	 * 邀请好友
	 * @param activity
	 * @param params 邀请参数
	 * @param listener 邀请结果的回调
	 */
	public void invite(Activity activity, String params, InviteListener listener);
}
