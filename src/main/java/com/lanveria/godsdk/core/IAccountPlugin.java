/*
 * Declares the contract for an account plugin: login state and requests, user id and access token,
 * account switching, logout, a floating view, and extra login data. Most operations come in pairs,
 * a form without a tag and a form naming a login tag, and the interface also inherits the
 * special-method calls. The untagged isLogined returns a String, while the tagged one returns a
 * boolean.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.AccountListener;

import java.util.Map;
import java.util.Set;

/**
 * 账号插件接口定义
 * 
 */
public interface IAccountPlugin extends IPlugin, ISpecialMethodCallable {

    /**
     * 判断是否已登录
     * 
     * @param activity
     */
    public String isLogined(Activity activity);

    /**
     * 判断指定账号类型是否已登录
     * 
     * @param activity
     * @param loginTag
     */
    public boolean isLogined(Activity activity, String loginTag);

    /**
     * 请求登录
     * 
     * @param activity
     */
    public void requestLogin(Activity activity);

    /**
     * 指定账号类型请求登录
     * 
     * @param activity
     * @param loginTag
     */
    public void requestLogin(Activity activity, String loginTag);

    /**
     * 获取用户ID
     * 
     * @param activity
     * @param loginTag
     */
    public String getUserId(Activity activity, String loginTag);

    /**
     * 是否支持账号切换
     * 
     */
    public boolean isSupportSwitchAccount();

    /**
     * Tag-specific form of isSupportSwitchAccount().
     */
    public boolean isSupportSwitchAccount(String loginTag);

    /**
     * 切换账号
     * 
     * @param activity
     */
    public void requestSwitchAccount(Activity activity);

    /**
     * Requests an account switch for the given login tag.
     */
    public void requestSwitchAccount(Activity activity, String loginTag);

    /**
     * 设置登录授权相关状态监听器
     * 
     * @param mAccountListener
     */
    public void setAccountListener(AccountListener mAccountListener);

    /**
     * 获取当前SDK中所支持的某一类型登录方式列表
     * 
     */
    public Set<String> getSupportLoginTags();

    /**
     * 获取当前SDK中默认登录方式
     * 
     */
    public String getDefaultLoginTag();

    /**
     * 
     * 当前类型帐号是否支持登出功能
     * 
     */
    public boolean isSupportLogout();

    /**
     * Tag-specific form of isSupportLogout().
     */
    public boolean isSupportLogout(String tag);

    /**
     * 当前类型帐号执行登出操作
     * 
     */
    public void requestLogout(Activity activity);

    /**
     * Requests logout for the given tag.
     */
    public void requestLogout(Activity activity, String tag);

    /**
     * 当前类型帐号是否需要悬浮窗
     * 
     */
    public boolean isFloatViewRequired();

    /**
     * Tag-specific form of isFloatViewRequired().
     */
    public boolean isFloatViewRequired(String tag);

    /**
     * 当前类型帐号显示悬浮窗
     * 
     */
    public void showFloatView(Activity activity);

    /**
     * Shows the floating view for the given tag.
     */
    public void showFloatView(Activity activity, String tag);

    /**
     * 当前类型帐号隐藏悬浮窗
     * 
     */
    public void hideFloatView(Activity activity);

    /**
     * Hides the floating view for the given tag.
     */
    public void hideFloatView(Activity activity, String tag);

    /**
     * 获取token
     * 
     * @param activity
     */
    public String getAccessToken(Activity activity);

    /**
     * Returns the token for the given login tag.
     */
    public String getAccessToken(Activity activity, String loginTag);

    /**
     * 登录附加的返回值，以key，value键值对形式存放
     * 
     */
    public Map<String, Object> getLoginExtraInfos(Activity activity);

    /**
     * Returns the extra login values for the given login tag.
     */
    public Map<String, Object> getLoginExtraInfos(Activity activity, String loginTag);

}
