package com.lanveria.godsdk.core;

/**
 * 可登录的插件，以登录标识区分
 */
public interface ILoginable {

	/**
	 * 获取登录标识
	 * 
	 * @return 登录标识
	 */
	public String getLoginTag();
}
