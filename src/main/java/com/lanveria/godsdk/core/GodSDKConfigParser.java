/*
 * Reads a plugin configuration XML from a stream with Android's pull parser and turns each Plugin
 * element into a Plugin record holding its attributes and a map of its parameter elements. parse
 * walks the events in one pass; the start-tag and end-tag branches share two flags, the current
 * Plugin and the current map. Each tag is logged through the GodSDK debugger, so
 * GodSDK.getInstance() must be usable before parse runs.
 */
package com.lanveria.godsdk.core;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 加载GodSDK配置文件
 * 
 */
public class GodSDKConfigParser {
	private static final String MARK_PLUGIN = "Plugin";
	private static final String MARK_PARAMS = "Params";

	/**
	 * Tag and attribute names are matched case-sensitively. The result list is created on
	 * START_DOCUMENT, which a pull parser reports first after setInput.
	 */
	public static List<Plugin> parse(InputStream input, String encode)
			throws XmlPullParserException, IOException, Exception {

		List<Plugin> plugins = null;

		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(input, encode); // 设置输入流 并指明编码方式

		int eventType = parser.getEventType();

		// isInPluginTag gates Params handling, so a Params element outside any Plugin is ignored;
		// isInParamsTag marks its children as key/value entries.
		boolean isInPluginTag = false;
		boolean isInParamsTag = false;

		Plugin plugin = null;
		Map<String, String> params = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			String tagName = parser.getName();

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				plugins = new ArrayList<Plugin>();
				break;
			case XmlPullParser.START_TAG:
				GodSDK.getInstance()
						.getDebugger()
						.i(new StringBuilder("START_TAG name == ").append(
								tagName).toString());

				if (tagName.equals(MARK_PLUGIN)) {

					isInPluginTag = true;

					String pluginType = parser.getAttributeValue(null,
							Plugin.PLUGIN_TYPE);

					GodSDK.getInstance()
							.getDebugger()
							.d(new StringBuilder("pluginType == ").append(
									pluginType).toString());

					plugin = new Plugin();

					// Attributes other than the four known names are ignored, and a missing one
					// leaves that field null.
					final int count = parser.getAttributeCount();
					for (int i = 0; i < count; i++) {
						String attrName = parser.getAttributeName(i);
						String attrValue = parser.getAttributeValue(i);
						if (attrName.equals(Plugin.CLASS_NAME)) {
							plugin.setClassName(attrValue);
						} else if (attrName.equals(Plugin.VERSION_NAME)) {
							plugin.setVersionName(attrValue);
						} else if (attrName.equals(Plugin.VERSION_CODE)) {
							plugin.setVersionCode(attrValue);
						} else if (attrName.equals(Plugin.PLUGIN_TYPE)) {
							plugin.setPluginType(attrValue);
						}
					}
				} else if (isInPluginTag && tagName.equals(MARK_PARAMS)) {
					isInParamsTag = true;

					params = new HashMap<String, String>();
				} else {
					if (isInParamsTag) {
						// nextText moves the parser onto this child's END_TAG, so the next() at
						// the loop end steps past it and the END_TAG branch never sees it. For
						// example, <Params><appId>42</appId></Params> yields {appId=42}. A
						// repeated child name overwrites the earlier value.
						final String text = parser.nextText();

						params.put(tagName, text);

						GodSDK.getInstance()
								.getDebugger()
								.i(new StringBuilder("Params TEXT == ").append(
										tagName).append(" = ").append(text)
										.toString());
					}
				}

				break;
			case XmlPullParser.END_TAG:

				GodSDK.getInstance()
						.getDebugger()
						.i(new StringBuilder("END_TAG name == ").append(tagName)
								.toString());

				// The map is attached only when Params closes; a second Params block in the same
				// Plugin replaces the first map.
				if (isInPluginTag && tagName.equals(MARK_PARAMS)) {

					plugin.setParams(params);
					isInParamsTag = false;

				} else if (tagName.equals(MARK_PLUGIN)) {
					// The Plugin is added only on its closing tag, so an unclosed Plugin is never
					// added.
					plugins.add(plugin);
					isInPluginTag = false;
				}

				break;
			}

			// 如果XML没有结束，则导航到下一个节点
			eventType = parser.next();

		}

		GodSDK.getInstance().getDebugger()
				.i(new StringBuilder("List<Plugin> == ").append(plugins).toString());

		return plugins;
	}

	/**
	 * Plain holder filled by parse; the constants are the XML attribute names it matches, and
	 * toString feeds the final log line.
	 */
	public static class Plugin {

		public final static String CLASS_NAME = "className";
		public final static String VERSION_NAME = "versionName";
		public final static String VERSION_CODE = "versionCode";
		public final static String PLUGIN_TYPE = "pluginType";

		private String versionName;
		private String versionCode;
		private String className;
		private String pluginType;
		private Map<String, String> params;

		public String getVersionName() {
			return versionName;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}

		public String getVersionCode() {
			return versionCode;
		}

		public void setVersionCode(String versionCode) {
			this.versionCode = versionCode;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public String getPluginType() {
			return pluginType;
		}

		public void setPluginType(String pluginType) {
			this.pluginType = pluginType;
		}

		public Map<String, String> getParams() {
			return params;
		}

		public void setParams(Map<String, String> params) {
			this.params = params;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("Plugin [versionName=").append(versionName)
					.append(", versionCode=").append(versionCode)
					.append(", className=").append(className)
					.append(", pluginType=").append(pluginType)
					.append(", params=").append(params).append("]");

			return sb.toString();
		}

	}
}
