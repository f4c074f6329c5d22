package com.lanveria.godsdk.core;

import android.app.Activity;

/**
 * 需要执行退出操作的插件
 */
public interface IQuitRequired {

	/**
	 * 判断是否需要执行退出操作
	 */
	public boolean isQuitRequired();

	/**
	 * 退出
	 * 
	 * @param activity
	 */
	public void quit(Activity activity);
}
