/*
 * Forwards analytics calls from the app to one analytics plugin chosen from the SDK's plugin
 * config, calling it by reflection. The class is a lazily created singleton. On first use it scans
 * GodSDK's plugin list for entries whose type bits include the analytics type, keeps their class
 * names in config order, and from then on uses the first one. Each call looks that plugin object
 * up again through GodSDK, then invokes either an AnalyticsPluginProtocol method or, for special
 * methods, a method on the plugin's own class that takes a Map and a SpecialMethodListener.
 * Failures are logged through Debug and never thrown to the caller; methods with results return
 * null or false instead.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.CallbackStatus.SpecialMethodStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.AnalyticsPluginProtocol;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 具体渠道的统计插件
 * 
 */
public class GodSDKAnalytics implements IAnalyticsPlugin {

	/**
	 * Tag returned by getDebugTag.
	 */
	private final static String TAG = "GodSDKAnalytics";

	/**
	 * Volatile so that a thread skipping the lock in getInstance sees a fully constructed object
	 * once the field is non-null.
	 */
	private static volatile GodSDKAnalytics instance = null;

	/**
	 * Interface through which the lifecycle and event calls below resolve their methods, instead
	 * of the plugin's concrete class.
	 */
	private final static Class ANALYTICS_PLUGIN_PROTOCOL = AnalyticsPluginProtocol.class;

	/**
	 * 添加单件模式
	 * 
	 * @return
	 */
	public static GodSDKAnalytics getInstance() {
		// Double-checked locking: the unsynchronized check avoids taking the lock on every call,
		// and syncInit checks again under the lock so only one instance is ever created.
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new GodSDKAnalytics();
		}
	}

	/** 是否打开调试模式 */
	private boolean mDebugMode = false;
	/**
	 * Logger bound to this object, so it can read getDebugMode and getDebugTag.
	 */
	private Debug mDebug;

	private GodSDKAnalytics() {
		mDebug = new Debug(this);
	}

	@Override
	public PluginType getPluginType() {
		return PluginType.ANALYTICS;
	}

	@Override
	public void setDebugMode(boolean debugMode) {
		this.mDebugMode = debugMode;
	}

	@Override
	public boolean getDebugMode() {
		return mDebugMode;
	}

	@Override
	public String getDebugTag() {
		return TAG;
	}

	/**
	 * Built once from the plugin config. If no analytics plugin is found it stays empty and is
	 * never rebuilt, so later calls keep getting null.
	 */
	private List<String> mAnalyticClassNamePriorityList;

	/**
	 * 查找默认的统计插件
	 * 
	 * @return
	 */
	private synchronized String getDefaultAnalyticClassName() {

		// Both methods lock this object, so two threads making the first call cannot both build
		// and fill the list.
		if (mAnalyticClassNamePriorityList == null) {
			initDefaultAnalyticPriorityList();
		}

		mDebug.i("getDefaultAnalyticClassName mAnalyticClassNamePriorityList == "
				+ mAnalyticClassNamePriorityList);

		if (mAnalyticClassNamePriorityList != null
				&& mAnalyticClassNamePriorityList.size() > 0) {
			// Only the first match is used, so when several plugins carry the analytics bit, the
			// one listed first in the config wins.
			String className = mAnalyticClassNamePriorityList.get(0);
			return className;
		}
		return null;
	}

	/**
	 * 初始统计插件列表
	 */
	private synchronized void initDefaultAnalyticPriorityList() {

		if (mAnalyticClassNamePriorityList == null) {
			mAnalyticClassNamePriorityList = new ArrayList<String>();
		}

		// A null list or any other error in the loop is caught by the outer catch below, leaving
		// the list empty or partly filled, and it is never rebuilt.
		List<GodSDKConfigParser.Plugin> loadPluginList = GodSDK.getInstance()
				.getPluginList();

		try {
			for (GodSDKConfigParser.Plugin plugin : loadPluginList) {
				try {
					// A missing or non-numeric pluginType throws NumberFormatException. Only that
					// entry is skipped; the rest are still checked.
					int configPluginType = Integer.valueOf(plugin
							.getPluginType());
					int currentPluginType = getPluginType().getType();

					// The config type is a bit mask that may combine several plugin types. It
					// matches when all analytics bits are set: if the analytics type were 2, "6"
					// (binary 110) matches and "5" (binary 101) does not.
					boolean match = ((configPluginType & currentPluginType) == currentPluginType);

					// Entries with an empty or null class name are dropped even when their type
					// matches.
					if (match) {
						String className = plugin.getClassName();
						if (!TextUtils.isEmpty(className)) {
							mAnalyticClassNamePriorityList.add(className);
						}
					}

				} catch (NumberFormatException e) {
					mDebug.e("initDefaultAnalyticPriorityList Plugin Type NumberFormatException "
							+ "plugin.getPluginType() = "
							+ plugin.getPluginType(), e);
				}
			}
		} catch (Exception e) {
			mDebug.e("initDefaultAnalyticPriorityList Exception", e);
		}

	}

	/**
	 * 查询默认要使用的插件
	 * 
	 * @return
	 * @throws Exception
	 */
	private Object getDefaultAnalyticObject() throws Exception {

		// May be null when no analytics plugin is configured; whatever the lookup below does then,
		// any exception it throws goes to the public caller's catch block.
		String className = getDefaultAnalyticClassName();

		Object obj = GodSDK.getInstance()
				.getPluginObjectByClassName(className)
				.getPluginByType(PluginType.ANALYTICS);

		return obj;
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		try {
			Object obj = getDefaultAnalyticObject();
			// The lookup uses the runtime class of the plugin object, so methods defined only on
			// that class, not on the protocol, can be found.
			String className = obj.getClass().getName();

			Class[] parameterTypes = new Class[] { Map.class,
					SpecialMethodListener.class };

			Method method = ReflectUtils.getMethod(className, methodName,
					parameterTypes);

			// A method is reported as supported only when it has exactly the (Map,
			// SpecialMethodListener) signature; any exception, including a missing plugin, gives
			// false.
			return !(method == null);
		} catch (Exception e) {
			mDebug.e("isSupportMethod Exception", e);
		}

		return false;
	}

	@Override
	public boolean isSupportMethod(String pluginCanonicalName,
			String methodName) {
		// The plugin name is ignored; the check always runs against the default analytics plugin.
		return isSupportMethod(methodName);
	}

	@Override
	public Object callSpecialMethod(String methodName, Map mapParams,
			final SpecialMethodListener listener) {
		try {
			Object obj = getDefaultAnalyticObject();
			String className = obj.getClass().getName();

			Class[] parameterTypes = new Class[] { Map.class,
					SpecialMethodListener.class };
			// The listener goes to the plugin, which reports the result through it on success; the
			// plugin method's return value is passed back unchanged.
			Object parameterValues[] = new Object[] { mapParams, listener };
			return ReflectUtils.invokeMethod(className, methodName,
					parameterTypes, obj, parameterValues);
		} catch (Exception e) {
			mDebug.e("callSpecialMethod " + methodName + " Exception ", e);

			// Without a listener, a failure is seen only as the null return value.
			if (null == listener) {
				return null;
			}

			// The failure callback is posted to the main thread, so the listener may be called
			// after this method has already returned null.
			GodSDK.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					// The status carries CALL_FAILED as main status and EXCEPTION as sub-status,
					// so listeners can tell this failure apart from failures the plugin reports
					// itself.
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(SpecialMethodStatus.CALL_FAILED);
					status.setSubStatus(SpecialMethodStatus.EXCEPTION);
					status.setMsg("callSpecialMethod发生异常");
					listener.onCallFailed(status, null);
				}
			});

		}

		return null;
	}

	@Override
	public Object callSpecialMethod(String pluginCanonicalName,
			String methodName, Map mapParams,
			final SpecialMethodListener listener) {
		return callSpecialMethod(methodName, mapParams, listener);
	}

	@Override
	public void setSessionContinueMillis(long milliseconds) {
		try {
			// Protocol calls resolve the method through AnalyticsPluginProtocol, so the plugin
			// object must implement that interface. Errors are logged and never rethrown.
			Object obj = getDefaultAnalyticObject();
			ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL,
					"setSessionContinueMillis", new Class[] { long.class }, obj,
					new Object[] { milliseconds });
		} catch (Exception e) {
			mDebug.e("GodSDKAnalytics.setSessionContinueMillis Exception", e);
		}

	}

	@Override
	public void onResumeSession(Activity activity) {
		try {
			Object obj = getDefaultAnalyticObject();

			// Resume and pause take the same Activity argument, so a plugin can pair the two calls
			// into one session.
			ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL,
					"onResumeSession", new Class[] { Activity.class }, obj,
					new Object[] { activity });
		} catch (Exception e) {
			mDebug.e("GodSDKAnalytics.onResumeSession Exception", e);
		}
	}

	@Override
	public void onPauseSession(Activity activity) {
		try {
			Object obj = getDefaultAnalyticObject();

			ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL,
					"onPauseSession", new Class[] { Activity.class }, obj,
					new Object[] { activity });
		} catch (Exception e) {
			mDebug.e("GodSDKAnalytics.onPauseSession Exception", e);
		}
	}

	@Override
	public void onKillProcess(Context context) {
		try {
			Object obj = getDefaultAnalyticObject();

			ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL,
					"onKillProcess", new Class[] { Context.class }, obj,
					new Object[] { context });
		} catch (Exception e) {
			mDebug.e("GodSDKAnalytics.onKillProcess Exception", e);
		}
	}

	@Override
	public void onEvent(Activity context, String eventName) {
		try {
			Object obj = getDefaultAnalyticObject();

			ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL, "onEvent",
					new Class[] { Activity.class, String.class }, obj,
					new Object[] { context, eventName });
		} catch (Exception e) {
			mDebug.e("GodSDKAnalytics.onEvent Exception", e);
		}
	}

	@Override
	public void onEvent(Activity context, String eventName,
			Map<String, String> m) {
		try {
			Object obj = getDefaultAnalyticObject();

			// The parameter types pick the three-argument onEvent overload; passing the
			// two-element array above selects the other one.
			ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL, "onEvent",
					new Class[] { Activity.class, String.class, Map.class }, obj,
					new Object[] { context, eventName, m });
		} catch (Exception e) {
			mDebug.e("GodSDKAnalytics.onEvent Exception", e);
		}
	}

	@Override
	public void setCatchUncaughtExceptions(Context context, boolean catchFlag) {
		try {
			Object obj = getDefaultAnalyticObject();

			// boolean.class names the primitive parameter; the boxed Boolean in the argument array
			// is unboxed when the method is invoked.
			ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL,
					"setCatchUncaughtExceptions", new Class[] { Context.class,
							boolean.class }, obj,
					new Object[] { context, catchFlag });
		} catch (Exception e) {
			mDebug.e("GodSDKAnalytics.setCatchUncaughtExceptions Exception", e);
		}
	}

	@Override
	public void reportError(Context context, String errorId, String errorInfo) {
		try {
			Object obj = getDefaultAnalyticObject();

			ReflectUtils
					.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL, "reportError",
							new Class[] { Context.class, String.class,
									String.class }, obj, new Object[] { context,
									errorId, errorInfo });
		} catch (Exception e) {
			mDebug.e("GodSDKAnalytics.reportError Exception", e);
		}
	}

	@Override
	public void reportError(Context context, String errorId, Throwable error) {
		try {
			Object obj = getDefaultAnalyticObject();

			// Throwable.class picks the overload that takes an exception object rather than the
			// one taking a text description.
			ReflectUtils
					.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL, "reportError",
							new Class[] { Context.class, String.class,
									Throwable.class }, obj, new Object[] {
									context, errorId, error });
		} catch (Exception e) {
			mDebug.e("GodSDKAnalytics.reportError Exception", e);
		}
	}

	@Override
	public String getAnalyticName() {
		String analyticName = null;

		try {
			Object obj = getDefaultAnalyticObject();

			// Returns null when no plugin is configured or the call fails.
			analyticName = (String) ReflectUtils.invokeMethod(
					ANALYTICS_PLUGIN_PROTOCOL, "getAnalyticName", null, obj,
					null);
		} catch (Exception e) {
			mDebug.e("getAnalyticName Exception", e);
		}

		// The cast is unchecked by the compiler, but a non-String result would throw
		// ClassCastException inside the try, so the method still returns null.
		return analyticName;
	}

}
