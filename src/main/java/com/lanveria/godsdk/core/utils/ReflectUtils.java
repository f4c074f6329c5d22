package com.lanveria.godsdk.core.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers for calling plugins. Methods are public ones, inherited ones included. Every
 * failure is thrown, so that the callers' catch blocks report it; an exception thrown by the
 * invoked method itself is thrown unwrapped.
 */
public class ReflectUtils {

	public static Class<?> getClass(String className) throws ClassNotFoundException {
		return Class.forName(className);
	}

	/**
	 * Null parameter types and arguments mean the no-argument constructor.
	 */
	public static Object constructObject(Class<?> clazz, Class<?>[] parameterTypes, Object[] args)
			throws Exception {
		try {
			return clazz.getConstructor(parameterTypes).newInstance(args);
		} catch (InvocationTargetException e) {
			throw unwrap(e);
		}
	}

	/**
	 * Null parameter types and arguments mean a method without parameters.
	 */
	public static Object invokeMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes,
			Object target, Object[] args) throws Exception {
		try {
			return clazz.getMethod(methodName, parameterTypes).invoke(target, args);
		} catch (InvocationTargetException e) {
			throw unwrap(e);
		}
	}

	public static Object invokeMethod(String className, String methodName, Class<?>[] parameterTypes,
			Object target, Object[] args) throws Exception {
		return invokeMethod(getClass(className), methodName, parameterTypes, target, args);
	}

	/**
	 * Returns null when the class has no such public method; an unknown class throws.
	 */
	public static Method getMethod(String className, String methodName, Class<?>[] parameterTypes)
			throws ClassNotFoundException {
		try {
			return getClass(className).getMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static Exception unwrap(InvocationTargetException e) {
		Throwable cause = e.getCause();
		return cause instanceof Exception ? (Exception) cause : e;
	}
}
