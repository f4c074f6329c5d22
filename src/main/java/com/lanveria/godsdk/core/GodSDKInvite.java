/*
 * Routes app invite requests and plugin-specific calls to the invite plugins named in the SDK
 * configuration, through one lazily created shared instance. Each plugin reports its channel tags
 * through a reflective getInviteChannel call. These tags fill two caches: a tag-to-class-name map
 * used to pick the plugin for a given channel, and an ordered list whose first tag is the default
 * channel. Calls are sent to the plugin's INVITE component by reflection. Failures are turned into
 * CallbackStatus objects for the listener, mostly posted to the main thread.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.CallbackStatus.InviteStatus;
import com.lanveria.godsdk.callback.CallbackStatus.SpecialMethodStatus;
import com.lanveria.godsdk.callback.InviteListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.InvitePluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GodSDK 的邀请观察者类
 */
public class GodSDKInvite implements IInvitePlugin {
	
	private static final String TAG = "GodSDKInvite";
	
	/**
	 * Interface on which invite and getInviteChannel are looked up before being invoked
	 * reflectively on a plugin's INVITE component.
	 */
	private static final Class INVITE_PLUGIN_PROTOCOL = InvitePluginProtocol.class;
	
	/**
	 * The unlocked null check in getInstance is backed by a second check under the class lock in
	 * syncInit, so only one instance is ever created; volatile makes that published reference
	 * visible to other threads.
	 */
	private static volatile GodSDKInvite instance = null;

	public static GodSDKInvite getInstance() {
		if (instance == null){
			syncInit(); // 允许上层调用多线程在init前调用
		}
		
		return instance;
	}

	private static synchronized void syncInit(){
		if (instance == null){
			instance = new GodSDKInvite();
		}
	}
	
	private InviteListener mInviteListener = null;
	
	private boolean mDebugMode = false;
	private Debug mDebug = new Debug(this);
	
	/**
	 * Tag to plugin class name, built once on first use; when two plugins report the same tag, the
	 * later one in the plugin list wins.
	 */
	private Map<String, String> mSupportingInviteChannelsMap;
	/**
	 * Tags in plugin-list order; element 0 is the default channel.
	 */
	private List<String> mInviteChannelPriorityList;

	private GodSDKInvite() {}

	/**
	 * 应用开放邀请接口，调起邀请截面，由用户选择邀请好友，成功则反馈给上层。 上层可选的可以让用户选择渠道进行邀请。
	 * 
	 * @param activity 上下文。
	 * @param params JsonObject的字符串，解析后含有：choiceTitle、sendContent、appLink等 “上层可选参数”
	 * @param inviteChannel 可以是Facebook、Twitter、push、app（应用直接邀请）、其他邀请渠道
	 */
	@Override
	public void invite(final Activity activity, String params, final String inviteChannel) {
		mDebug.i("GodSDKInvite.invite parmas == " + params + ", InviteChannel = " + inviteChannel);
		
		// Before a successful init the invite does not run. The "not initialized" error, 80200/-4,
		// is posted to the main thread and is only sent when a listener is set.
		if(!GodSDK.getInstance().isInitSuccess() && mInviteListener != null) {
			GodSDK.runOnMainThread(new Runnable() {
				public void run() {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(InviteStatus.RESULT_CODE_fail);
					status.setSubStatus(InviteStatus.SDK_NOT_INIT);
					status.setMsg("邀请失败，GodSDK未初始化");
					
					// Checked again because setInviteListener may clear the listener between
					// posting and running.
					if(mInviteListener != null) {
						mInviteListener.onError(status, inviteChannel);
					}
				}
			});
		} else if(GodSDK.getInstance().isInitSuccess()) {
			requestInvite(activity, inviteChannel, params);
		}
	}
	
	// 上层调用入口，params包含InviteChannel参数
	@Override
	public void invite(final Activity activity, final String params) {
		String inviteChannel;
		try {
			JSONObject json = new JSONObject(params);
			
			// getString throws JSONException when the key is missing, which leads to the catch
			// below; the full params string, InviteChannel included, is forwarded unchanged.
			inviteChannel = json.getString("InviteChannel");
			
			invite(activity, params, inviteChannel);
		} catch (JSONException e) {
			if(null != mInviteListener) {
				// Unlike the other error paths, this callback runs at once on the caller's thread
				// and reports a null channel.
				CallbackStatus status = CallbackStatus.obtain();
				status.setMainStatus(InviteStatus.EXCEPTION);
				status.setSubStatus(InviteStatus.EXCEPTION);
				status.setMsg("邀请参数异常，没有InviteChannel字段");
				
				mInviteListener.onError(status, null);
			}
		}
	}
	
	// 请求邀请的方法，表示已传入可用的Activity、InviteChannel、params，直接调用插件接口。
	private void requestInvite(final Activity activity, final String inviteChannel, final String params) {
		try {
			// The plugin lookup and the reflective call share one try, so any exception from
			// either, including from an unknown channel, is reported below. The plugin receives
			// the listener that is current at call time.
			Object pluginObject = getPluginObjectByInviteChannel(inviteChannel).getPluginByType(PluginType.INVITE);
			ReflectUtils.invokeMethod(INVITE_PLUGIN_PROTOCOL, "invite",
					new Class[] { Activity.class, String.class, InviteListener.class }, pluginObject, new Object[]{activity, params, mInviteListener});
		} catch(Exception e) {
			mDebug.e("GodSDKInvite.invite Exception", e);
			
			if(mInviteListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(InviteStatus.EXCEPTION);
						status.setSubStatus(InviteStatus.RESULT_CODE_fail);
						status.setMsg("请求邀请异常");
						if(mInviteListener != null) {
							mInviteListener.onError(status, inviteChannel);
						}
					}
				});
			}
		}
	}
	
	@Override
	public void setInviteListener(InviteListener inviteListener) {
		mInviteListener = inviteListener;
	}
	
	public InviteListener getInviteListener() {
		return mInviteListener;
	}
	
	@Override
	public Set<String> getSupportingInviteChannels() {
		Map<String, String> channelClassNameMap = getSupportingInviteChannelsMap();
		// Returns the cached map's key view rather than a copy.
		return channelClassNameMap.keySet();
	}
	
	/**
	 * 获取当前支持的邀请渠道Map<InviteChannelTag, ClassName>
	 * 
	 * @return 当前支持的邀请渠道
	 */
	private synchronized Map<String, String> getSupportingInviteChannelsMap() {
		// Builds the map at most once; the nested synchronized call re-enters the same lock.
		if(mSupportingInviteChannelsMap == null) {
			initSupporingInviteChannels();
		}
		
		return mSupportingInviteChannelsMap;
	}
	
	/**
	 * 根据邀请类型的插件列表初始化支持的邀请渠道列表.
	 */
	private synchronized void initSupporingInviteChannels() {
		if(mSupportingInviteChannelsMap != null) {
			return;
		}
		
		// Assigned before filling, so if the loop throws, the entries added so far are kept and
		// later calls reuse them instead of retrying.
		mSupportingInviteChannelsMap = new HashMap<String, String>();
		
		try {
			List<GodSDKConfigParser.Plugin> pluginList = GodSDK.getInstance().getPluginListByType(this);
			for (GodSDKConfigParser.Plugin plugin : pluginList) {
				String className = plugin.getClassName();
				
				String inviteChannelTags = getInviteChannelByClassName(className); // 获取邀请渠道tag
				
				if(TextUtils.isEmpty(inviteChannelTags)) { // 如解析出的InviteChannelTag为空，则不加入到mSupportingInviteChannelsTag中
					continue;
				}
				
				// 一个InviteChannel插件可能提供多个邀请渠道tag "," "_" "-" ";"
				String[] inviteChannelTagArray = inviteChannelTags.trim().split("[,_\\-;]");
				for (String inviteChannelTag : inviteChannelTagArray) {
					if(TextUtils.isEmpty(inviteChannelTag)) { // 被拆分后的单个InviteChannelTag为空，则不加入到mSupportingInviteChannelsTag中
						continue;
					}
					
					mSupportingInviteChannelsMap.put(inviteChannelTag, className);
				}
			}
		} catch(Exception e) {
			mDebug.e("initSupporingInviteChannelTags Exception", e);
		}
	}
	
	/**
	 * 根据邀请渠道插件类名获取相应的邀请渠道
	 * 
	 * @param className 邀请渠道插件类名
	 * @return 相应的邀请渠道
	 */
	private String getInviteChannelByClassName(String className) {
		try {
			GodSDK sdk = GodSDK.getInstance();
			SDKPluginProtocol pluginObject = sdk.getPluginObjectByClassName(className);
			// Null parameter types and arguments mean the no-arg getInviteChannel of the INVITE
			// component is called. Any failure returns null, which callers treat like an empty tag
			// and skip.
			String inviteChannelTag = (String) ReflectUtils.invokeMethod(INVITE_PLUGIN_PROTOCOL, "getInviteChannel", null,
					pluginObject.getPluginByType(PluginType.INVITE), null);
			
			return inviteChannelTag;
		} catch(Exception e) {
			mDebug.e("getInviteChannelByClassName Exception", e);
		}
		
		return null;
	}
	
	private SDKPluginProtocol getPluginObjectByInviteChannel(String inviteChannel) throws Exception {
	    Map<String, String> channelClassNameMap = getSupportingInviteChannelsMap();
	    // An unregistered channel gives a null class name, which is passed on unchanged.
	    String className = channelClassNameMap.get(inviteChannel);
	    
	    return GodSDK.getInstance().getPluginObjectByClassName(className);
	}
	
	@Override
	public synchronized String getDefaultInviteChannel() {
		// Init always leaves a list, even an empty one, so the list is built only once; with no
		// tags, every later call returns null.
		if(mInviteChannelPriorityList == null) {
			initDefaultInviteChannelPriorityList();
		}
		
		mDebug.i("getDefaultInviteChannelTag mInviteChannelPriorityList == " + mInviteChannelPriorityList);
		
		if(mInviteChannelPriorityList != null && mInviteChannelPriorityList.size() > 0) {
			return mInviteChannelPriorityList.get(0);
		}
		
		return null;
	}
	
	/**
	 * 根据插件列表的顺序初始化邀请渠道优先级列表。
	 */
	private synchronized void initDefaultInviteChannelPriorityList() {
		if(mInviteChannelPriorityList == null) {
			mInviteChannelPriorityList = new ArrayList<String>();
		}
		
		GodSDK sdk = GodSDK.getInstance();
		
		List<GodSDKConfigParser.Plugin> pluginList = sdk.getPluginList();
		
		try {
			for (GodSDKConfigParser.Plugin plugin : pluginList) {
				try{
					// Plugin types are bit masks. With a searched type of 4, a plugin type of 6
					// matches (6 & 4 == 4) but 2 does not. A non-numeric or null type throws
					// NumberFormatException, which skips only that plugin.
					int pluginTypes = Integer.valueOf(plugin.getPluginType());
					int searchedType = getPluginType().getType();
					if((pluginTypes & searchedType) == searchedType) {
						// 仅当该插件service属性包含所搜索的service属性，如INVITE才继续解析 
						String className = plugin.getClassName();
						
						String inviteChannelTags = getInviteChannelByClassName(className); // 获取邀请渠道tag
						
						if(!TextUtils.isEmpty(inviteChannelTags)) { // 如解析出的InviteChannelTag为空，则不加入到mInviteChannelPriorityList中
							// 一个InviteChannel插件可能提供多个邀请渠道tag "," "_" "-" ";"
							String[] inviteChannelTagArray = inviteChannelTags.trim().split("[,_\\-;]");
							for (String inviteChannelTag : inviteChannelTagArray) {
								if(TextUtils.isEmpty(inviteChannelTag)) { // 被拆分后的单个InviteChannelTag为空，则不加入到mInviteChannelPriorityList中
									continue;
								}
								
								// The order is plugin order and then tag order within a plugin, so
								// the first tag of the first matching plugin becomes the default.
								mInviteChannelPriorityList.add(inviteChannelTag);
							}
						}
						
						mDebug.i("initDefaultInviteChannelPriorityList InviteChannels list=" + Arrays.asList(mInviteChannelPriorityList));
					}
				} catch(NumberFormatException e) {
					mDebug.e("initDefaultInviteChannelPriorityList Plugin Type NumberFormatException plugin.getPluginType() = " + plugin.getPluginType(), e);
				}
			}
		} catch(Exception e) {
			mDebug.e("initDefaultInviteChannelPriorityList Exception", e);
		}
	}
	
	@Override
	public boolean isSupportMethod(String methodName) {
		// Without a default channel this reports false and does not look up any plugin.
		String inviteChannel = getDefaultInviteChannel();
		
		if(TextUtils.isEmpty(inviteChannel)) {
			return false;
		}
		
		return isSupportMethod(inviteChannel, methodName);
	}

	@Override
	public boolean isSupportMethod(String inviteChannelTag, String methodName) {
		try {
			Map<String, String> channelClassNameMap = getSupportingInviteChannelsMap();
			
			String className = channelClassNameMap.get(inviteChannelTag);
			
			SDKPluginProtocol pluginObject = GodSDK.getInstance().getPluginObjectByClassName(className);
			Object inviteObject = pluginObject.getPluginByType(PluginType.INVITE);
			
			// The configured name is the wrapper plugin's class name; the lookup must use the
			// runtime class of its INVITE component, where special methods are declared.
			className = inviteObject.getClass().getName();
			
			mDebug.i("isSupportMethod className == " + className + " isLocalClass == " 
					+ inviteObject.getClass().isLocalClass() + ", isMemberClass == " + inviteObject.getClass().isMemberClass());
			
			// A method counts as supported only if it has this exact (Map, SpecialMethodListener)
			// signature. A null result, or any exception such as an unknown tag, gives false.
			Method method = ReflectUtils.getMethod(className, methodName, new Class[] { Map.class, SpecialMethodListener.class });
			
			if(null == method) {
				return false;
			}
			
			return true;
		} catch(Exception e) {
			mDebug.e("isSupportMethod Exception", e);
		}
		
		return false;
	}

	@Override
	public Object callSpecialMethod(String methodName, Map arg, SpecialMethodListener listener) {
		// With no default channel this returns null and does not notify the listener.
		String inviteChannel = getDefaultInviteChannel();
		
		if(TextUtils.isEmpty(inviteChannel)) {
			return null;
		}
		
		return callSpecialMethod(inviteChannel, methodName, arg, listener);
	}

	@Override
	public Object callSpecialMethod(String inviteChannelTag, String methodName, Map arg,
			final SpecialMethodListener listener) {
		
		try {
			Map<String, String> channelClassNameMap = getSupportingInviteChannelsMap();
			
			String className = channelClassNameMap.get(inviteChannelTag);
			
			SDKPluginProtocol pluginObject = GodSDK.getInstance().getPluginObjectByClassName(className);
			Object inviteObject = pluginObject.getPluginByType(PluginType.INVITE);
			
			className = inviteObject.getClass().getName();
			
			// Returns whatever the plugin method returns, which may itself be null, so only the
			// listener tells a failure apart from a null result.
			return ReflectUtils.invokeMethod(className, methodName,
					new Class[] { Map.class, SpecialMethodListener.class }, inviteObject, new Object[] { arg, listener });
		} catch(Exception e) {
			mDebug.e("callSpecialMethod " + methodName + "Exception", e);
			
			if(listener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(SpecialMethodStatus.CALL_FAILED);
						status.setSubStatus(SpecialMethodStatus.EXCEPTION);
						status.setMsg("callSpecialMethod发生异常");
						
						// The second argument is always null on this failure path.
						listener.onCallFailed(status, null);
					}
				});
			}
		}
		
		return null;
	}

	@Override
	public PluginType getPluginType() {
		// Supplies the mask that initDefaultInviteChannelPriorityList tests plugin types against.
		return PluginType.INVITE;
	}

	@Override
	public void setDebugMode(boolean debug) {
		// Only stores the flag, which is read back through getDebugMode.
		mDebugMode = debug;
	}

	@Override
	public boolean getDebugMode() {
		return mDebugMode;
	}

	@Override
	public String getDebugTag() {
		return TAG;
	}
}
