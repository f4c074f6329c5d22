/*
 * Defines the contract a third-party account plugin implements. Login, switching and logout report
 * through an AccountListener, while isSupportSwitchAccount, isSupportLogout and
 * isFloatViewRequired report which optional features the channel offers.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.core.ILoginable;

public interface AccountPluginProtocol extends ILoginable{
	/**
	 * 第三方SDK调起账号登录界面
	 * @param accountListener
	 */
	public void login(Activity activity,AccountListener accountListener);

	/**
	 * Returns the login state directly for the given activity and, unlike login, takes no
	 * listener.
	 */
	public boolean isLogined(Activity activity);

	/**
	 * 获取渠道提供的Uid
	 * @return
	 */
	public String getUserID(Activity activity);


	/**
	 * 是否支持角色切换账号功能
	 * @return
	 */
	public boolean isSupportSwitchAccount(); 
	
	/**
	 * 切换游戏账号
	 * @param accountListener
	 */
	public void switchAccount(Activity activity,AccountListener accountListener);

	/**
	 * 是否支持SDK退出账号
	 * @return
	 */
	public boolean isSupportLogout();

	/**
	 * 登出游戏账号
	 * @param accountListener
	 */
	public void logout(Activity activity,AccountListener accountListener);

	/**
	 * 是否需要硬性显示第三方SDK提供的账号浮标
	 * @return
	 */
	public boolean isFloatViewRequired();

	/**
	 * 显示第三方SDK提供的账号浮标
	 */
	public void showFloatView(Activity activity);
	
	/**
	 * 隐藏第三方SDK提供的账号浮标
	 */
	public void hideFloatView(Activity activity);
	
	
    
    
}
