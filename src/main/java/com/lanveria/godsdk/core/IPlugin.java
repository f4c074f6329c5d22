package com.lanveria.godsdk.core;

/**
 * 插件基础接口：每个插件都可调试，并声明自己的插件类型
 */
public interface IPlugin extends IDebugable {

	/**
	 * 获得插件类型
	 * 
	 * @return 插件类型 {@link PluginType}
	 */
	public PluginType getPluginType();
}
