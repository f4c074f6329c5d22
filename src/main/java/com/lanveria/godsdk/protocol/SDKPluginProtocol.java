package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.core.PluginType;

import java.util.Map;

/**
 * (插件协议接口，定义规范)
 */
public interface SDKPluginProtocol  {
	
	/**
	 * 初始化SDK
	 * @return boolean
	 * 
	 */
	public boolean initSDK(Activity activity,Map<String, String> maps,SDKListener sdkListener);
	
	/**
	 * 获取具体类型的插件
	 * @param pluginType 插件类型 {@link PluginType}
	 * @return 对应类型的插件
	 * @throws Exception 
	 */
	public Object getPluginByType(PluginType pluginType) throws Exception;
	
	/**
	 * 获取生命周期监听 
	 * @return
	 */
	public ActivityLifeCycleListener getActivityLifeCycleListener();
	
	
	/**
	 * 判断是否需要执行退出操作
	 * @return
	 */
	public boolean isQuitRequired();
	
	
	/**
	 *退出渠道
	 */
	public void quit(Activity activity,SDKListener sdkListener);

	
	
	/**
	 * SDK销毁资源
	 */
	public void release(Activity activity);
	
}
