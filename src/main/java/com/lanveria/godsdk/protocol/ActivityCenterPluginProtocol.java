/*
 * Defines the contract for an activity-center plugin: each request method takes the calling
 * activity, a tag chosen by the caller, and a listener that receives the outcome.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.ActivityCenterListener;

public interface ActivityCenterPluginProtocol {

	/**
	 * Returns a string directly, taking no activity or listener, unlike the request methods below.
	 */
	public String getActivityCenter();
	
	/**
	 *  请求新活动数量
	 */
	public void getNumOfActivity(Activity activity, String tag, ActivityCenterListener innerListener);
	
	/**
	 *  强制在主程序中弹出
	 */
	public void forcePushing(Activity activity, String tag, ActivityCenterListener innerListener);
	
	/**
	 *  切换服务器
	 */
	public void switchServer(Activity activity, String tag, ActivityCenterListener innerListener);
	
	/**
	 *  展示活动中心
	 */
	public void displayActivityCenter(Activity activity, String tag, ActivityCenterListener innerListener);
}
