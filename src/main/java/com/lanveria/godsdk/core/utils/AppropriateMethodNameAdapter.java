/*
 * Maps a generic method name plus a login channel to the name that channel's plugin uses for the
 * same call. The table is one static HashMap filled when the class loads. Callers ask
 * getSuitableMethod, which joins the two parts with an underscore and looks the key up.
 */
package com.lanveria.godsdk.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
* 对方法名称做适配处理，不同渠道对getAccessToken和getLoginExtraInfos（之类）的方法名不一样
* 此类主体是一个Map，在Static块里初始化值
 */
public class AppropriateMethodNameAdapter {

	/**
	 * Keys have the form original name, underscore, channel. The map is public and mutable, so any
	 * code can add or replace entries.
	 */
	public static Map<String, String> methodDictionary = new HashMap<String, String>();

	static {
		// Runs once on class load, so the table is filled before the first lookup; calling init
		// again only overwrites the same keys with the same values.
		init();
	}

	public static void init() {
		methodDictionary.put("getAccessToken_oppo", "doGetAccessToken");
		methodDictionary.put("getAccessToken_huawei", "");
		methodDictionary.put("getAccessToken_anzhi", "doObtainAnZhiSessionKey");
		methodDictionary.put("getAccessToken_heyouxi", "");
		methodDictionary.put("getAccessToken_sogou", "doObtainSessionKey");
		methodDictionary.put("getAccessToken_lenovo", "getLenovoAccessToken");
		methodDictionary.put("getAccessToken_fetion", "");
		methodDictionary.put("getAccessToken_360", "doObtainAccessToken");
		methodDictionary.put("getAccessToken_yidongmm", "doObtainAccessToken");
		methodDictionary.put("getAccessToken_kugou", "");
		methodDictionary.put("getAccessToken_xiaomi", "");
		methodDictionary.put("getAccessToken_zhangyue", "doObtainAccessToken");
		methodDictionary.put("getAccessToken_Weixin", "");
		methodDictionary.put("getAccessToken_toutiao", "doObtainAccessToken");
		methodDictionary.put("getLoginExtraInfos_oppo", "getLoginExtraInfos");
		methodDictionary.put("getLoginExtraInfos_huawei", "getLoginExtraInfos");
		methodDictionary.put("getLoginExtraInfos_anzhi", "getAnZhiLoginExtraInfos");
		methodDictionary.put("getLoginExtraInfos_heyouxi", "");
		methodDictionary.put("getLoginExtraInfos_sogou", "getLoginExtraInfos");
		methodDictionary.put("getLoginExtraInfos_lenovo", "getLoginExtraInfos");
		methodDictionary.put("getLoginExtraInfos_fetion", "");
		methodDictionary.put("getLoginExtraInfos_360", "getLoginExtraInfos");
		methodDictionary.put("getLoginExtraInfos_yidongmm", "doObtainUserInfo");
		methodDictionary.put("getLoginExtraInfos_kugou", "");
		methodDictionary.put("getLoginExtraInfos_xiaomi", "getLoginExtraInfos");
		methodDictionary.put("getLoginExtraInfos_zhangyue", "");
		methodDictionary.put("getLoginExtraInfos_Weixin", "getLoginExtraInfos");
		methodDictionary.put("getLoginExtraInfos_toutiao", "");
	}

	/**
	 * 获取特有的方法名
	 * 
	 * @param origMethodName
	 *            原方法名（比如“getLoginExtraInfos”）
	 * @param loginChannel
	 *            登录渠道（比如360，yidongmm，xiaomi，anzhi）
	 * @return 特有的方法名
	 */
	public static String getSuitableMethod(String origMethodName, String loginChannel) {
		// The lookup is exact and case-sensitive: getSuitableMethod("getAccessToken", "x") builds
		// "getAccessToken_x", finds no entry and returns null. A null channel becomes the text
		// "null" in the key and also misses.
		return methodDictionary.get(origMethodName + "_" + loginChannel);
	}
}
