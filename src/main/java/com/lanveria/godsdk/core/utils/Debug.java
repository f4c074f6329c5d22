/*
 * Wraps android.util.Log for an IDebugable plugin: each level method writes under the plugin's tag
 * only while the plugin's getDebugMode returns true.
 */
package com.lanveria.godsdk.core.utils;

import android.text.TextUtils;
import android.util.Log;

import com.lanveria.godsdk.core.IDebugable;

public class Debug {

	private IDebugable mObj;
	private String mTag;

	/**
	 * 初始化的构造函数，TAG需要该插件自行提供
	 * 
	 * @param obj
	 *            实现接口的类
	 */
	public Debug(IDebugable obj) {
		mObj = obj;
		// The tag is read once here, but the mode is asked anew on every call, so toggling debug
		// mode takes effect at once while a later tag change does not.
		mTag = obj.getDebugTag();
	}

	public void v(String msg) {
		if (mObj.getDebugMode()) {
			Log.v(mTag, msg);
		}
	}

	public void v(String msg, Throwable tr) {
		if (mObj.getDebugMode()) {
			// An empty or null message is replaced by the tag, so the throwable overloads always
			// log some text next to the stack trace.
			msg = TextUtils.isEmpty(msg) ? mTag : msg;
			Log.v(mTag, msg, tr);
		}
	}

	public void d(String msg) {
		if (mObj.getDebugMode()) {
			Log.d(mTag, msg);
		}
	}

	public void d(String msg, Throwable tr) {
		if (mObj.getDebugMode()) {
			msg = TextUtils.isEmpty(msg) ? mTag : msg;
			Log.d(mTag, msg, tr);
		}
	}

	public void i(String msg) {
		if (mObj.getDebugMode()) {
			Log.i(mTag, msg);
		}
	}

	public void i(String msg, Throwable tr) {
		if (mObj.getDebugMode()) {
			msg = TextUtils.isEmpty(msg) ? mTag : msg;
			Log.i(mTag, msg, tr);
		}
	}

	public void w(String msg) {
		if (mObj.getDebugMode()) {
			Log.w(mTag, msg);
		}
	}

	public void w(String msg, Throwable tr) {
		if (mObj.getDebugMode()) {
			msg = TextUtils.isEmpty(msg) ? mTag : msg;
			Log.w(mTag, msg, tr);
		}
	}

	public void e(String msg) {
		if (mObj.getDebugMode()) {
			Log.e(mTag, msg);
		}
	}

	public void e(String msg, Throwable tr) {
		if (mObj.getDebugMode()) {
			msg = TextUtils.isEmpty(msg) ? mTag : msg;
			Log.e(mTag, msg, tr);
		}
	}

}
