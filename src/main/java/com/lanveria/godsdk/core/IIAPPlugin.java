package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.IAPListener;

import java.util.Set;

/**
 * In-app payment plugin. Each request has a default form and a form naming a pay mode from
 * getSupportingPmodes(). Every request is void, so payment results cannot be returned directly.
 */
public interface IIAPPlugin extends IPlugin, ISpecialMethodCallable {
	
	/**
	 * 发起支付
	 * @param activity
	 * @param params 需要支付的物品的描述和扩展用自定义数据
	 */
	public void requestPay(Activity activity, String params);
	
	/**
	 * 直接发起支付
	 */
	public void requestPayDirectly(Activity activity, String params);
	
	/**
	 * 发起支付
	 * @param activity
	 * @param name 指定支付方式
	 * @param params 需要支付的物品的描述和扩展用自定义数据
	 */
	public void requestPay(Activity activity, String name, String params);
	
	/**
	 * 直接发起支付
	 */
	public void requestPayDirectly(Activity activity, String name, String params);
	
	
	/**
	 * 设置IAP的监听器
	 */
	public void setIAPListener(IAPListener listener);
	
	/**
	 * 获得支持的IAP平台
	 */
	public Set<String> getSupportingPmodes();
	
	/**
	 * 获得默认的IAP平台
	 */
	public String getDefaultPmode();
}
