/*
 * Enumerates plugin kinds, each with an int code.
 */
package com.lanveria.godsdk.core;

/**
 * 枚举插件的类型
 *
 */
public enum PluginType {
	/**
	 * SDK is zero; every other code is a distinct single bit.
	 */
	SDK				(0x0000), 
	ACCOUNT			(0x0001), 
	IAP				(0x0002), 
	PUSH			(0x0004), 
	ANALYTICS		(0x0008),
	ADVERTISEMENT   (0x0010),
	ACTIVITYCENTER  (0x0020),
	SHARE           (0x0040),
	INVITE          (0x0080);

	private int mType;

	private PluginType(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}

	public String getTypeString() {
		return this.toString();
	}
}
