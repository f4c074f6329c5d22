package com.lanveria.godsdk.core;

/**
 * Implemented by plugins so that Debug can gate their logging and tag it.
 */
public interface IDebugable {

	/**
	 * Debug接口方法1，设置是否开启调试模式
	 * 
	 * @param enable
	 *            设置调试模式
	 */
	public void setDebugMode(boolean enable);

	/**
	 * Debug接口方法2，获取调试模式
	 * 
	 * @return 当前的调试模式是否开启
	 */
	public boolean getDebugMode();

	/**
	 * Debug接口方法3，获取Tag
	 * 
	 * @return 返回本插件的Tag
	 */
	public String getDebugTag();

}
