package com.lanveria.godsdk.core;

import com.lanveria.godsdk.callback.SpecialMethodListener;

import java.util.Map;

/**
 * Entry point for channel-specific methods. Check isSupportMethod before calling
 * callSpecialMethod. The overloads that take a name target one named channel or platform.
 */
public interface ISpecialMethodCallable {
	/**
	 * 判断是否支持该特殊方法
	 * 
	 * @param methodName
	 */
	public boolean isSupportMethod(String methodName);

	/**
	 * 判断是否支持该特殊方法
	 * 
	 * @param name
	 * @param methodName
	 */
	public boolean isSupportMethod(String name, String methodName);

	/**
	 * 调用特殊方法
	 * 
	 * @param methodName
	 */
	public Object callSpecialMethod(String methodName, Map params, SpecialMethodListener listener);

	/**
	 * 调用特殊方法
	 * 
	 * @param name
	 * @param methodName
	 */
	public Object callSpecialMethod(String name, String methodName, Map params, SpecialMethodListener listener);
}
