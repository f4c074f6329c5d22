package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.ShareListener;

import java.util.Map;
import java.util.Set;

/**
 * Share plugin. Every operation has a default form and a form naming a platform from
 * getSupportingShareChannels(). getUserInfo is the only one that returns data directly, as a map.
 * share, authorize, listFriend and followFriend are void, so their outcomes cannot come back as
 * return values.
 */
public interface ISharePlugin extends IPlugin, ISpecialMethodCallable {
	
	/**
	 * 分享数据
	 * @param activity
	 * @param params 需要分享的物品的描述和扩展用自定义数据
	 */
	public void share(Activity activity, String params);
	
	/**
	 * 授权
	 * @param activity
	 * @param params 授权用的自定义数据
	 */
	public void authorize(Activity activity, String params);
	
	/**
	 * 获取用户信息
	 * @param activity
	 * @param params
	 */
	public Map<String, Object> getUserInfo(Activity activity, String params);
	
	/**
	 * 列出好友
	 * @param activity
	 * @param params
	 */
	public void listFriend(Activity activity, String params);
	
	/**
	 * 关注好友
	 * @param activity
	 * @param params
	 */
	public void followFriend(Activity activity, String params);
	
	/**
	 * 分享数据，指定平台
	 * @param activity
	 * @param name 指定平台
	 * @param params 需要分享的物品的描述和扩展用自定义数据
	 */
	public void share(Activity activity, String name, String params);
	
	/**
	 * 授权
	 * @param activity
	 * @param name 指定分享平台
	 * @param params 授权用的自定义数据
	 */
	public void authorize(Activity activity, String name, String params);
	
	/**
	 * 获取用户信息
	 * @param activity
	 * @param name
	 * @param params
	 */
	public Map<String, Object> getUserInfo(Activity activity, String name, String params);
	
	/**
	 * 列出好友
	 * @param activity
	 * @param name
	 * @param params
	 */
	public void listFriend(Activity activity, String name, String params);
	
	/**
	 * 关注好友
	 * @param activity
	 * @param name
	 * @param params
	 */
	public void followFriend(Activity activity, String name, String params);
	
	
	
	/**
	 * 设置分享的监听器
	 */
	public void setShareListener(ShareListener listener);
	
	/**
	 * 获得支持的分享平台
	 */
	public Set<String> getSupportingShareChannels();
	
	/**
	 * 获得默认的分享平台
	 */
	public String getDefaultShareChannel();
}
