package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Analytics plugin. onResumeSession starts a session and onPauseSession stops it.
 * setSessionContinueMillis takes milliseconds, so a 30-second timeout is 30000. onEvent with only
 * a name records a page switch, and the map overload records an event with data.
 */
public interface IAnalyticsPlugin extends IPlugin, ISpecialMethodCallable {

	/**
	 * 获取当前使用的统计平台
	 */
	public String getAnalyticName();

	/**
	 * 设置会话停止的超时值
	 * 
	 * @param milliseconds
	 *            新的超时值，以毫秒为单位
	 */
	public void setSessionContinueMillis(long milliseconds);

	/**
	 * 开始会话
	 * 
	 * @param activity
	 */
	public void onResumeSession(Activity activity);

	/**
	 * 停止会话
	 * 
	 * @param activity
	 */
	public void onPauseSession(Activity activity);

	/**
	 * 杀死进程并提交剩余统计数据
	 * 
	 * @param context
	 */
	public void onKillProcess(Context context);

	/**
	 * 统计页面切换
	 * 
	 * @param activity
	 * @param name
	 */
	public void onEvent(Activity activity, String name);

	/**
	 * 统计事件
	 * 
	 * @param activity
	 * @param name
	 * @param data
	 */
	public void onEvent(Activity activity, String name, Map<String, String> data);

	/**
	 * 设置是否捕获未处理的异常
	 * 
	 * @param context
	 * @param isShouldCatch
	 */
	public void setCatchUncaughtExceptions(Context context, boolean isShouldCatch);

	/**
	 * 上传自定义错误信息
	 * 
	 * @param context
	 * @param contextInfo
	 *            上下文描述信息，例如用户当前Activity界面
	 * @param error
	 *            自定义错误信息
	 */
	public void reportError(Context context, String contextInfo, String error);

	/**
	 * 上传自定义错误信息
	 * 
	 * @param context
	 * @param contextInfo
	 *            上下文描述信息，例如用户当前Activity界面
	 * @param t
	 *            通常是异常对象
	 */
	public void reportError(Context context, String contextInfo, Throwable t);
}
