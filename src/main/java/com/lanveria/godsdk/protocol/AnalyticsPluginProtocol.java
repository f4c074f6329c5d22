package com.lanveria.godsdk.protocol;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * onResumeSession and onPauseSession belong in every Activity's onResume and onPause. The session
 * length is in milliseconds, so 30000 means a gap over 30 seconds counts as a new launch.
 * reportError takes either a message string or a caught Throwable.
 */
public interface AnalyticsPluginProtocol {

  /**
   * 设置session的时长，大于这个时长算一次新的启动
   * 
   * @param milliseconds
   *          单位: 毫秒
   */
  public void setSessionContinueMillis(long milliseconds);

  /**
   * 在每个Activity的OnResume方法中添加引入SDK,统计启动信息并回调Session的状态
   * 
   * @param context 当前的Activity对象
   */
  public void onResumeSession(Activity context);

  /**
   * 在每个Activity的OnPause方法中添加引入SDK,统计退出方式并回调Session的状态
   * 
   * @param context 当前Activity对象
   */
  public void onPauseSession(Activity context);

  /**
   * 退出程序
   * 
   * @param context 当前的activity对象
   */
  public void onKillProcess(Context context);

  /**
   * 自定义事件的统计
   * 
   * @param activity 当前的activity
   * @param eventID 事件的id或场景的值
   */
  public void onEvent(Activity activity, String eventID);

  /**
   * 自定义事件的统计
   * 
   * @param activity 当前的actionvity
   * @param eventID 事件的id或事件的值
   * @param extraParams 额外的参数
   */
  public void onEvent(Activity activity, String eventID, Map<String, String> extraParams);

  /**
   * 是否开启错误统计
   * 
   * @param context 当前activity对象
   * @param catchException
   */
  public void setCatchUncaughtExceptions(Context context, boolean catchException);

  /**
   * 报告错误信息
   * 
   * @param context
   * @param contextInfo
   * @param error
   */
  public void reportError(Context context, String contextInfo, String error);

  /**
   * 将try...catch中的error报告的服务器里去
   * 
   * @param context
   * @param contextInfo
   * @param t
   */
  public void reportError(Context context, String contextInfo, Throwable t);

  /**
   * 获取第三方统计sdk名称
   * 
   * @return sdk名称
   */
  public String getAnalyticName();

}
