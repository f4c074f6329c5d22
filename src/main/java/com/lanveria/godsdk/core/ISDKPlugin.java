package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.SDKListener;

/**
 * Core SDK plugin, which also extends IQuitRequired. initSDK receives the loader so it can wake
 * the loading thread to run the next plugin.
 */
public interface ISDKPlugin extends IPlugin, IQuitRequired {
	
	/**
	 * 初始化SDK
	 * @param activity
	 * @param loader 用以完成后唤醒线程运行下一个插件
	 * @param params  传递给初始化的参数
	 */
	public boolean initSDK(Activity activity, GodSDK.IGodSDKIterator<Integer> loader, String... params);
	
	/**
	 * 设置SDK监听器
	 * @param listener
	 */
	public void setSDKListener(SDKListener listener);
	
	/**
	 * 获得SDK的版本名
	 * @return SDK的版本名
	 */
	public String getVersionName();
	
	/**
	 * 获得SDK的版本号
	 * @return SDK的版本号
	 */
	public int getVersionCode();
	
	/**
	 * 释放资源
	 * @param activity
	 */
	public void release(Activity activity);
}
