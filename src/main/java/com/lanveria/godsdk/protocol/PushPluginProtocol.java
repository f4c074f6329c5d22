package com.lanveria.godsdk.protocol;

import android.content.Context;

import com.lanveria.godsdk.callback.PushListener;

import java.util.List;

/**
 * 
 * 推送SDK定制协议
 *
 */
public interface PushPluginProtocol {

	/**
	 * 开启推送
	 * @param context
	 */
	public void turnOnPush(Context context);
	
	/**
	 * 关闭推送
	 * @param context
	 */
	public void turnOffPush(Context context);
	
	/**
	 * 第三方推送是否支持添加别名
	 * @return true-支持添加别名 、false-不支持添加别名
	 */
	public boolean isSupportAddAlias();
	
	/**
	 * 添加别名
	 * @param context 
	 * @param alias 别名
	 * @param pushListener
	 */
	public void addAlias(Context context,String alias, PushListener pushListener);
	
	/**
	 * 第三方推送是否支持移除别名
	 * @return true-支持移除别名 、false-不支持移除别名
	 */
	public boolean isSupportRemoveAlias();
	
	/**
	 * 移除别名
	 * @param context 
	 * @param alias 别名
	 * @param pushListener
	 */
	public void removeAlias(Context context,String alias, PushListener pushListener);

	/**
	 * 第三方推送是否支持设置标签
	 * @return true-支持添加标签 、false-不支持添加标签
	 */
	public boolean isSupportSetTags();
	
	/**
	 * 设置标签列表
	 * @param context 
	 * @param tagList 标签列表
	 * @param pushListener
	 */
	public void setTags(Context context,List<String> tagList, PushListener pushListener);
	
	/**
	 * 第三方推送是否支持移除标签
	 * @return　true-支持移除标签　、false-不支持移除标签
	 */
	public boolean isSupportRemovetTags();
	
	/**
	 * 移除标签列表
	 * @param context 
	 * @param tagList 标签列表
	 * @param pushListener
	 */
	public void removeTags(Context context,List<String> tagList, PushListener pushListener);
	
	/**
	 * 获取注册ID
	 * @param context 
	 * @return 注册ID	
	 */
	public String getRegistrationId(Context context);
	
	/**
	 * 获取推送SDK名称
	 * @return 推送SDK名称	
	 */
	public String getPushName();

}
