/*
 * Declares the contract a plugin implements for activity centers: counting activities, displaying
 * a center, switching server and forced pushing. Each of these comes in two overloads, one with
 * only params and one that also takes a center name. getSupportingActivityCenters and
 * getDefaultActivityCenter report center names, and setActivityCenterListener registers the
 * callback object.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.ActivityCenterListener;

import java.util.Set;

public interface IActivityCenterPlugin extends IPlugin, ISpecialMethodCallable {
	
	public void getNumOfActivity(Activity activity, String params);

	/**
	 * 展示活动中心
	 * 
	 * @param params
	 *            传给各个SDK的附加数据
	 */
	public void displayActivityCenter(Activity activity, String params);
	/**
	 * Counterpart of getNumOfActivity above that also takes the activity center name.
	 */
	public void getNumOfActivity(Activity activity, String name, String params);

	/**
	 * 展示活动中心
	 * 
	 * @param name
	 *            指定的活动中心名称
	 * @param params
	 *            传给各个SDK的附加数据
	 */
	public void displayActivityCenter(Activity activity, String name, String params);
	
	/**
	 * 设置活动中心的监听器
	 */
	public void setActivityCenterListener(ActivityCenterListener listener);
	
	/**
	 * 获得支持的活动中心
	 */
	public Set<String> getSupportingActivityCenters();
	
	/**
	 * 获得默认的活动中心
	 */
	public String getDefaultActivityCenter();
	
	/**
	 * 切换服务器
	 */
	public void switchServer(Activity activity, String params);
	
	/**
	 * 切换服务器
	 */
	public void switchServer(Activity activity, String name, String params);
	
	/**
	 * 强制推送
	 */
	public void forcePushing(Activity activity, String params);
	
	/**
	 * 强制推送
	 */
	public void forcePushing(Activity activity, String name, String params);
}
