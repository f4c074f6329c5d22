package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.IAPListener;

/**
 * SDK支付协议
 */
public interface IAPPluginProtocol {

	/**
	 * 获取支付方式，多个支付方式以",_-;"分隔
	 * @return 支付方式
	 */
	public String getPmode();

	/**
	 * 支付前是否需要登录
	 * @return 需要登录的LoginTag，不需要登录时为null
	 */
	public String isLoginRequired();

	/**
	 * 支付
	 * @param activity
	 * @param params 需要支付的物品的描述和扩展用自定义数据
	 * @param listener 支付结果的回调
	 */
	public void pay(Activity activity, String params, IAPListener listener);
}
