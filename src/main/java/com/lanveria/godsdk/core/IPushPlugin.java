package com.lanveria.godsdk.core;

import android.content.Context;

import com.lanveria.godsdk.callback.PushListener;

import java.util.List;

/**
 * Push plugin. Each alias and tag operation has a matching isSupport… query, and this interface
 * does not define what an unsupported call does, so test the query first. The methods take a
 * Context rather than an Activity, so they can be called outside an activity.
 */
public interface IPushPlugin extends IPlugin, ISpecialMethodCallable {

	/**
	 * 设置推送的监听器
	 */
	public void setPushListener(PushListener listener);

	/**
	 * 打开推送功能
	 * 
	 * @param context
	 */
	public void turnOnPush(Context context);

	/**
	 * 关闭推送功能
	 * 
	 * @param context
	 */
	public void turnOffPush(Context context);

	/**
	 * 是否支持添加别名
	 * 
	 * @return true-支持、false-不支持
	 */
	public boolean isSupportAddAlias();

	/**
	 * 添加别名
	 * 
	 * @param context
	 * @param alias
	 *            别名
	 */
	public void addAlias(Context context, String alias);

	/**
	 * 是否支持删除别名
	 * 
	 * @return true-支持、false-不支持
	 */
	public boolean isSupportRemoveAlias();

	/**
	 * 删除别名
	 * 
	 * @param context
	 * @param alias
	 *            别名
	 */
	public void removeAlias(Context context, String alias);

	/**
	 * 是否支持设置标签
	 * 
	 * @return true-支持、false-不支持
	 */
	public boolean isSupportSetTags();

	/**
	 * 设置标签
	 * 
	 * @param context
	 * @param tagList
	 *            标签列表
	 */
	public void setTags(Context context, List<String> tagList);

	/**
	 * 是否支持删除标签
	 * 
	 * @return true-支持、false-不支持
	 */
	public boolean isSupportRemoveTags();

	/**
	 * 删除标签
	 * 
	 * @param context
	 * @param tagList
	 *            标签列表
	 */
	public void removeTags(Context context, List<String> tagList);

	/**
	 * 获取推送ID
	 * 
	 * @param context
	 */
	public String getRegistrationId(Context context);

	/**
	 * 获取推送名称
	 */
	public String getPushName();

}
