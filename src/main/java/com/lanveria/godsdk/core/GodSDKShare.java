/*
 * Routes share-side requests (share, authorize, user info, friend list, follow) to whichever
 * configured plugin handles the named share channel, from a lazily created process-wide singleton.
 * Each public call either takes the channel directly or reads it from the "ShareChannel" field of
 * the JSON params, checks that GodSDK reports a successful init, then looks the channel up in a
 * lazily built channel-to-class-name map and invokes the matching SharePluginProtocol method by
 * reflection, passing the stored ShareListener. Failures go to that same listener, most of them
 * posted through GodSDK.runOnMainThread. A second lazy list orders channels by plugin order and
 * supplies the default channel for the channel-less special-method calls.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.CallbackStatus.ShareStatus;
import com.lanveria.godsdk.callback.CallbackStatus.SpecialMethodStatus;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.lanveria.godsdk.protocol.SharePluginProtocol;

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
 * 分享模块API
 * 
 */
public class GodSDKShare implements ISharePlugin {
    
    /**
     * Returned by getDebugTag.
     */
    private static final String TAG = "GodSDKShare";
    
    /**
     * Reflective share calls name this protocol class, the method name and the parameter types,
     * and use the channel's plugin object as the target.
     */
    private static final Class SHARE_PLUGIN_PROTOCOL = SharePluginProtocol.class;
    
    /**
     * The ACTION_* codes are passed as the last argument of ShareListener.onError, so one listener
     * can tell which operation failed. Share uses 9, authorize 1, user info 8, friend list 2 and
     * follow 6. Direct message (5) and timeline (7) are not passed anywhere in this class.
     */
    public static final int ACTION_AUTHORIZING = 1;
    
    public static final int ACTION_GETTING_FRIEND_LIST = 2;
    
    public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;
    
    public static final int ACTION_FOLLOWING_USER = 6;
    
    public static final int ACTION_TIMELINE = 7;
    
    public static final int ACTION_USER_INFOR = 8;
    
    public static final int ACTION_SHARE = 9;
    
    /**
     * volatile lets getInstance read the field outside the lock and still see a fully constructed
     * object once syncInit has published it.
     */
    private static volatile GodSDKShare instance = null;
    
    /**
     * Double-checked creation. Only the first caller pays for the synchronized syncInit, and the
     * null check inside it stops two racing first callers from building two instances.
     */
    public static GodSDKShare getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }
    
    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new GodSDKShare();
        }
    }
    
    /**
     * Set only through setShareListener. Error paths read it here, and each reflective request
     * hands the current value to the plugin. A plugin therefore gets the listener that was set
     * when its request was made.
     */
    private ShareListener mShareListener = null;
    
    /**
     * Filled once by initDefaultShareChannelPriorityList. Its first entry is the default channel.
     */
    private List<String> mShareChannelPriorityList;
    
    /**
     * Maps each channel name to the class name of the plugin that declared it. It is built once on
     * first use and never rebuilt.
     */
    private Map<String, String> mSupportingShareChannelsMap;
    
    private boolean mDebugMode = false;
    
    /**
     * The logger is constructed with this instance as its argument.
     */
    private Debug mDebug = new Debug(this);
    
    private GodSDKShare() {
        
    }
    
    @Override
    public void share(Activity activity, String params) {
        try {
            JSONObject json = new JSONObject(params);
            final String shareChannel = json.getString("ShareChannel");
            share(activity, params, shareChannel);
        } catch (JSONException e) {
            // Unlike the other error paths, this one calls the listener synchronously on the
            // calling thread instead of posting to the main thread, and it passes a null channel
            // because none could be read.
            final CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(ShareStatus.EXCEPTION);
            status.setSubStatus(ShareStatus.EXCEPTION);
            status.setMsg("分享参数异常，没有ShareChannel字段");
            if (mShareListener != null) {
                mShareListener.onError(status, null, ACTION_SHARE);
            }
        }
    }
    
    @Override
    public void share(Activity activity, String params, String shareChannel) {
        
        // The full params string is logged before any check, whether or not init succeeded.
        mDebug.i("GodSDKShare.share parmas == " + params + ", ShareChannel = " + shareChannel);
        // Before a successful init this posts an error and returns without calling requestShare.
        // Uninitialised errors use main 70200 and sub -4; request exceptions use main -2 and sub
        // 70200.
        if (!GodSDK.getInstance().isInitSuccess()) {
            if (mShareListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(ShareStatus.RESULT_CODE_fail);
                        status.setSubStatus(ShareStatus.SDK_NOT_INIT);
                        status.setMsg("分享失败，GodSDK未初始化");
                        // The listener is read again inside the task because setShareListener may
                        // replace or clear it before the posted runnable runs.
                        if (mShareListener != null) {
                            mShareListener.onError(status, shareChannel, ACTION_SHARE);
                        }
                    }
                });
            }
            return;
        }
        
        // Parameter order changes here: requestShare takes the channel before the params.
        requestShare(activity, shareChannel, params);
    }
    
    /**
     * Resolves the plugin for the channel and invokes its share(Activity, String, ShareListener)
     * reflectively. Results come back only through the listener. Any exception along the way,
     * including an unknown channel or a null plugin, is caught and posted as an error.
     */
    private void requestShare(Activity activity, final String shareChannel, String params) {
        try {
            SDKPluginProtocol sdkPlugin = getPluginObjectByShareChannel(shareChannel);
            // A channel plugin object can expose several plugin kinds, and only its SHARE part
            // receives share calls.
            Object realPlugin = sdkPlugin.getPluginByType(PluginType.SHARE);
            ReflectUtils.invokeMethod(SHARE_PLUGIN_PROTOCOL, "share",
                    new Class[] {
                            Activity.class, String.class, ShareListener.class
                    }, realPlugin, new Object[] {
                            activity, params, mShareListener
                    });
            
        } catch (Exception e) {
            // The exception is logged here before the listener is notified, because the posted
            // status carries only a fixed message and not the cause.
            mDebug.e("GodSDKShare.share Exception", e);
            if (mShareListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(ShareStatus.EXCEPTION);
                        status.setSubStatus(ShareStatus.RESULT_CODE_fail);
                        status.setMsg("请求分享异常");
                        if (mShareListener != null) {
                            mShareListener.onError(status, shareChannel, ACTION_SHARE);
                        }
                    }
                });
            }
        }
    }
    
    @Override
    public void authorize(Activity activity, String params) {
        try {
            JSONObject json = new JSONObject(params);
            final String shareChannel = json.getString("ShareChannel");
            authorize(activity, params, shareChannel);
        } catch (JSONException e) {
            final CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(ShareStatus.EXCEPTION);
            status.setSubStatus(ShareStatus.EXCEPTION);
            status.setMsg("授权参数异常，没有ShareChannel字段");
            if (mShareListener != null) {
                mShareListener.onError(status, null, ACTION_AUTHORIZING);
            }
        }
        
    }
    
    @Override
    public void authorize(Activity activity, String params, String shareChannel) {
        
        mDebug.i("GodSDKShare.authorize parmas == " + params + ", ShareChannel = " + shareChannel);
        if (!GodSDK.getInstance().isInitSuccess()) {
            if (mShareListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(ShareStatus.RESULT_CODE_fail);
                        status.setSubStatus(ShareStatus.SDK_NOT_INIT);
                        status.setMsg("授权失败，GodSDK未初始化");
                        if (mShareListener != null) {
                            mShareListener.onError(status, shareChannel, ACTION_AUTHORIZING);
                        }
                    }
                });
            }
            return;
        }
        
        requestAuthorize(activity, shareChannel, params);
    }
    
    /**
     * Same lookup-and-invoke flow as requestShare, targeting the protocol's authorize method.
     * Failures post an error tagged ACTION_AUTHORIZING.
     */
    private void requestAuthorize(Activity activity, final String shareChannel, String params) {
        try {
            SDKPluginProtocol sdkPlugin = getPluginObjectByShareChannel(shareChannel);
            Object realPlugin = sdkPlugin.getPluginByType(PluginType.SHARE);
            ReflectUtils.invokeMethod(SHARE_PLUGIN_PROTOCOL, "authorize",
                    new Class[] {
                            Activity.class, String.class, ShareListener.class
                    }, realPlugin, new Object[] {
                            activity, params, mShareListener
                    });
            
        } catch (Exception e) {
            mDebug.e("GodSDKShare.authorize Exception", e);
            if (mShareListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(ShareStatus.EXCEPTION);
                        status.setSubStatus(ShareStatus.RESULT_CODE_fail);
                        status.setMsg("请求授权异常");
                        if (mShareListener != null) {
                            mShareListener.onError(status, shareChannel, ACTION_AUTHORIZING);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Returns the map of the three-argument call, or null when params lack ShareChannel.
     */
    @Override
    public Map<String, Object> getUserInfo(Activity activity, String params) {
        // Returns whatever the channel-specific overload returns. The JSON-error path falls
        // through to the null at the end.
        try {
            JSONObject json = new JSONObject(params);
            final String shareChannel = json.getString("ShareChannel");
            return getUserInfo(activity, params, shareChannel);
        } catch (JSONException e) {
            final CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(ShareStatus.EXCEPTION);
            status.setSubStatus(ShareStatus.EXCEPTION);
            status.setMsg("获取用户资料参数异常，没有ShareChannel字段");
            if (mShareListener != null) {
                mShareListener.onError(status, null, ACTION_USER_INFOR);
            }
        }
        return null;
    }
    
    @Override
    public Map<String, Object> getUserInfo(Activity activity, String params, String shareChannel) {
        
        mDebug.i("GodSDKShare.getUserInfo parmas == " + params + ", ShareChannel = " + shareChannel);
        if (!GodSDK.getInstance().isInitSuccess()) {
            if (mShareListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(ShareStatus.RESULT_CODE_fail);
                        status.setSubStatus(ShareStatus.SDK_NOT_INIT);
                        status.setMsg("获取用户资料失败，GodSDK未初始化");
                        if (mShareListener != null) {
                            mShareListener.onError(status, shareChannel, ACTION_USER_INFOR);
                        }
                    }
                });
            }
            return null;
        }
        
        return requestGetUserInfo(activity, shareChannel, params);
    }
    
    /**
     * Invokes the plugin's getUserInfo and hands back its return value, while also passing the
     * listener so the plugin can answer asynchronously. Callers get null both on failure and when
     * the plugin itself returns null.
     */
    private Map<String, Object> requestGetUserInfo(Activity activity, final String shareChannel,
            String params) {
        
        try {
            SDKPluginProtocol sdkPlugin = getPluginObjectByShareChannel(shareChannel);
            Object realPlugin = sdkPlugin.getPluginByType(PluginType.SHARE);
            Object obj = ReflectUtils.invokeMethod(SHARE_PLUGIN_PROTOCOL, "getUserInfo",
                    new Class[] {
                            Activity.class, String.class, ShareListener.class
                    }, realPlugin, new Object[] {
                            activity, params, mShareListener
                    });
            // Unchecked cast. A plugin returning something other than a Map throws
            // ClassCastException here, and that is handled by the catch below like any other
            // failure.
            return (Map<String, Object>)obj;
            
        } catch (Exception e) {
            mDebug.e("GodSDKShare.getUserInfo Exception", e);
            if (mShareListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(ShareStatus.EXCEPTION);
                        status.setSubStatus(ShareStatus.RESULT_CODE_fail);
                        status.setMsg("请求获取用户资料异常");
                        if (mShareListener != null) {
                            mShareListener.onError(status, shareChannel, ACTION_USER_INFOR);
                        }
                    }
                });
            }
        }
        return null;
    }
    
    @Override
    public void listFriend(Activity activity, String params) {
        try {
            JSONObject json = new JSONObject(params);
            final String shareChannel = json.getString("ShareChannel");
            listFriend(activity, params, shareChannel);
        } catch (JSONException e) {
            final CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(ShareStatus.EXCEPTION);
            status.setSubStatus(ShareStatus.EXCEPTION);
            status.setMsg("获取好友或关注列表异常，没有ShareChannel字段");
            if (mShareListener != null) {
                mShareListener.onError(status, null, ACTION_GETTING_FRIEND_LIST);
            }
        }
        
    }
    
    /**
     * Init gate for the friend-list request. Both it and the request path use
     * ACTION_GETTING_FRIEND_LIST.
     */
    @Override
    public void listFriend(Activity activity, String params, String shareChannel) {
        
        mDebug.i("GodSDKShare.listFriend parmas == " + params + ", ShareChannel = " + shareChannel);
        if (!GodSDK.getInstance().isInitSuccess()) {
            if (mShareListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(ShareStatus.RESULT_CODE_fail);
                        status.setSubStatus(ShareStatus.SDK_NOT_INIT);
                        status.setMsg("获取好友或关注列表失败，GodSDK未初始化");
                        if (mShareListener != null) {
                            mShareListener.onError(status, shareChannel, ACTION_GETTING_FRIEND_LIST);
                        }
                    }
                });
            }
            return;
        }
        
        requestListFriend(activity, shareChannel, params);
    }
    
    /**
     * Reflectively calls the channel plugin's listFriend. The list arrives only through the
     * listener.
     */
    private void requestListFriend(Activity activity, final String shareChannel, String params) {
        try {
            SDKPluginProtocol sdkPlugin = getPluginObjectByShareChannel(shareChannel);
            Object realPlugin = sdkPlugin.getPluginByType(PluginType.SHARE);
            ReflectUtils.invokeMethod(SHARE_PLUGIN_PROTOCOL, "listFriend",
                    new Class[] {
                            Activity.class, String.class, ShareListener.class
                    }, realPlugin, new Object[] {
                            activity, params, mShareListener
                    });
            
        } catch (Exception e) {
            mDebug.e("GodSDKShare.listFriend Exception", e);
            if (mShareListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(ShareStatus.EXCEPTION);
                        status.setSubStatus(ShareStatus.RESULT_CODE_fail);
                        status.setMsg("获取好友或关注列表异常");
                        if (mShareListener != null) {
                            mShareListener.onError(status, shareChannel, ACTION_GETTING_FRIEND_LIST);
                        }
                    }
                });
            }
        }
    }
    
    @Override
    public void followFriend(Activity activity, String params) {
        try {
            JSONObject json = new JSONObject(params);
            final String shareChannel = json.getString("ShareChannel");
            followFriend(activity, params, shareChannel);
        } catch (JSONException e) {
            final CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(ShareStatus.EXCEPTION);
            status.setSubStatus(ShareStatus.EXCEPTION);
            status.setMsg("关注好友异常，没有ShareChannel字段");
            if (mShareListener != null) {
                mShareListener.onError(status, null, ACTION_FOLLOWING_USER);
            }
        }
        
    }
    
    /**
     * Init gate for the follow request, with the same post-and-return pattern as the other
     * operations.
     */
    @Override
    public void followFriend(Activity activity, String params, String shareChannel) {
        
        mDebug.i("GodSDKShare.followFriend parmas == " + params + ", ShareChannel = " + shareChannel);
        if (!GodSDK.getInstance().isInitSuccess()) {
            if (mShareListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(ShareStatus.RESULT_CODE_fail);
                        status.setSubStatus(ShareStatus.SDK_NOT_INIT);
                        status.setMsg("关注好友表失败，GodSDK未初始化");
                        if (mShareListener != null) {
                            mShareListener.onError(status, shareChannel, ACTION_FOLLOWING_USER);
                        }
                    }
                });
            }
            return;
        }
        
        requestFollowFriend(activity, shareChannel, params);
    }
    
    /**
     * Reflectively calls the channel plugin's followFriend. Errors are tagged
     * ACTION_FOLLOWING_USER.
     */
    private void requestFollowFriend(Activity activity, final String shareChannel, String params) {
        try {
            SDKPluginProtocol sdkPlugin = getPluginObjectByShareChannel(shareChannel);
            Object realPlugin = sdkPlugin.getPluginByType(PluginType.SHARE);
            ReflectUtils.invokeMethod(SHARE_PLUGIN_PROTOCOL, "followFriend",
                    new Class[] {
                            Activity.class, String.class, ShareListener.class
                    }, realPlugin, new Object[] {
                            activity, params, mShareListener
                    });
            
        } catch (Exception e) {
            mDebug.e("GodSDKShare.followFriend Exception", e);
            if (mShareListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(ShareStatus.EXCEPTION);
                        status.setSubStatus(ShareStatus.RESULT_CODE_fail);
                        status.setMsg("关注好友异常");
                        if (mShareListener != null) {
                            mShareListener.onError(status, shareChannel, ACTION_FOLLOWING_USER);
                        }
                    }
                });
            }
        }
    }
    
    @Override
    public void setShareListener(ShareListener shareListener) {
        this.mShareListener = shareListener;
    }
    
    public ShareListener getShareListener() {
        return this.mShareListener;
    }
    
    @Override
    public Set<String> getSupportingShareChannels() {
        
        Map<String, String> shareChannelClassNameMap = getSupportingShareChannelsMap();
        // The key set is a view of the cached HashMap, not a copy.
        return shareChannelClassNameMap.keySet();
    }
    
    /**
     * Synchronized together with initSupporingShareChannels on this instance, so concurrent first
     * callers wait for one full build instead of seeing a half-filled map.
     */
    private synchronized Map<String, String> getSupportingShareChannelsMap() {
        if (mSupportingShareChannelsMap == null) {
            initSupporingShareChannels();
        }
        return mSupportingShareChannelsMap;
    }
    
    /**
     * The map is assigned before the scan starts. If an exception stops the scan, the entries
     * added so far stay, and because the field is no longer null the build is never retried.
     */
    private synchronized void initSupporingShareChannels() {
        if (mSupportingShareChannelsMap == null) {
            mSupportingShareChannelsMap = new HashMap<String, String>();
            try {
                // Only plugins that GodSDK lists for this plugin's type are scanned, and the list
                // is taken in the order GodSDK returns it.
                List<GodSDKConfigParser.Plugin> pluginList = GodSDK.getInstance().getPluginListByType(this);
                for (GodSDKConfigParser.Plugin plugin : pluginList) {
                    String className = plugin.getClassName();
                    // A null from getShareChannelByClassName is skipped like an empty string, and
                    // the scan goes on with the later plugins.
                    String shareChannelStrs = getShareChannelByClassName(className);
                    if (!TextUtils.isEmpty(shareChannelStrs)) {
                        // a plugin may declare several channels separated by , _ - or ;
                        String[] shareChannels = shareChannelStrs.trim().split("[,_\\-;]");
                        for (String shareChannel : shareChannels) {
                            if (!TextUtils.isEmpty(shareChannel)) {
                                // HashMap.put overwrites, so when two plugins declare the same
                                // channel, the one scanned later wins. Example: "a,,b" after trim
                                // splits into "a", "", "b", and only "a" and "b" are stored, both
                                // pointing at this className.
                                mSupportingShareChannelsMap.put(shareChannel, className);
                            }
                        }
                    }
                }
                
            } catch (Exception e) {
                mDebug.e("initSupporingShareChannelTags Exception", e);
            }
        }
    }
    
    /**
     * Asks a plugin's SHARE part which channels it serves. Any failure, such as no plugin object
     * for the class name, is logged and turned into null, which callers skip.
     */
    private String getShareChannelByClassName(String className) {
        try {
            SDKPluginProtocol sdkPlugin = GodSDK.getInstance().getPluginObjectByClassName(className);
            Object realPlugin = sdkPlugin.getPluginByType(PluginType.SHARE);
            // Null parameter-type and argument arrays select the protocol's no-argument
            // getShareChannel.
            String shareChannel = (String)ReflectUtils.invokeMethod(SHARE_PLUGIN_PROTOCOL,
                    "getShareChannel", null, realPlugin, null);
            
            return shareChannel;
        } catch (Exception e) {
            mDebug.e("getShareChannelByClassName Exception", e);
        }
        return null;
    }
    
    /**
     * Throws nothing of its own for an unknown channel. The map lookup simply yields null, and
     * whatever the class-name lookup does with that is left to the caller's catch block.
     */
    private SDKPluginProtocol getPluginObjectByShareChannel(String shareChannel) throws Exception {
        Map<String, String> shareChannelClassNameMap = getSupportingShareChannelsMap();
        String className = shareChannelClassNameMap.get(shareChannel);
        return GodSDK.getInstance().getPluginObjectByClassName(className);
    }
    
    @Override
    public synchronized String getDefaultShareChannel() {
        if (mShareChannelPriorityList == null) {
            initDefaultShareChannelPriorityList();
        }
        mDebug.i("getDefaultShareChannelTag mShareChannelPriorityList == " + mShareChannelPriorityList);
        if (mShareChannelPriorityList != null && mShareChannelPriorityList.size() > 0) {
            return mShareChannelPriorityList.get(0);
        }
        return null;
    }
    
    /**
     * Scans every configured plugin, not just the type-filtered list used for the channel map, and
     * appends channels in plugin order. Duplicates are kept, so only the first occurrence of a
     * channel affects the default.
     */
    private synchronized void initDefaultShareChannelPriorityList() {
        if (mShareChannelPriorityList == null) {
            mShareChannelPriorityList = new ArrayList<String>();
        }
        
        // Read outside the try, so an exception from getPluginList itself propagates out of
        // getDefaultShareChannel.
        List<GodSDKConfigParser.Plugin> pluginList = GodSDK.getInstance().getPluginList();
        try {
            for (GodSDKConfigParser.Plugin plugin : pluginList) {
                try {
                    int pluginType = Integer.valueOf(plugin.getPluginType());
                    // A plugin counts as a share plugin when its numeric type has every bit of the
                    // SHARE type set. For example, with a share type of 4, a plugin type of 6
                    // passes (6 & 4 = 4) and 3 does not (3 & 4 = 0).
                    int result = (getPluginType().getType() & pluginType);
                    
                    if (result == getPluginType().getType()) {
                        String shareChannelStrs = getShareChannelByClassName(plugin
                                .getClassName());
                        if (!TextUtils.isEmpty(shareChannelStrs)) {
                            String[] shareChannels = shareChannelStrs.trim().split("[,_\\-;]");
                            for (String shareChannel : shareChannels) {
                                if (!TextUtils.isEmpty(shareChannel)) {
                                    mShareChannelPriorityList.add(shareChannel);
                                }
                            }
                        }
                        // Arrays.asList wraps the list object itself as a single element, so the
                        // log shows it inside an extra pair of brackets.
                        mDebug.i("initDefaultShareChannelPriorityList ShareChannels list="
                                + Arrays.asList(mShareChannelPriorityList));
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric plugin type skips only that plugin, and the scan continues
                    // with the next one.
                    mDebug.e("initDefaultShareChannelPriorityList Plugin Type NumberFormatException plugin.getPluginType() = "
                            + plugin.getPluginType(), e);
                }
            }
        } catch (Exception e) {
            mDebug.e("initDefaultShareChannelPriorityList Exception", e);
        }
    }
    
    @Override
    public boolean isSupportMethod(String methodName) {
        String shareChannel = getDefaultShareChannel();
        if (TextUtils.isEmpty(shareChannel)) {
            return false;
        }
        return isSupportMethod(shareChannel, methodName);
    }
    
    @Override
    public boolean isSupportMethod(String shareChannel, String methodName) {
        try {
            Map<String, String> shareChannelClassNameMap = getSupportingShareChannelsMap();
            String className = shareChannelClassNameMap.get(shareChannel);
            SDKPluginProtocol sdkPlugin = GodSDK.getInstance().getPluginObjectByClassName(className);
            Object realPlugin = sdkPlugin.getPluginByType(PluginType.SHARE);
            
            // The lookup uses the runtime class name, not the protocol, so methods outside
            // SharePluginProtocol can be found.
            className = realPlugin.getClass().getName();
            mDebug.i("isSupportMethod className == " + className + " isLocalClass == "
                    + realPlugin.getClass().isLocalClass() + ", isMemberClass == "
                    + realPlugin.getClass().isMemberClass());
            Method method = ReflectUtils.getMethod(className, methodName, new Class[] {
                    Map.class, SpecialMethodListener.class
            });
            if (method == null) {
                return false;
            }
            
        } catch (Exception e) {
            mDebug.e("isSupportMethod Exception", e);
            return false;
        }
        // Reached only when a matching method was found.
        return true;
    }
    
    @Override
    public Object callSpecialMethod(String methodName, Map params,
            SpecialMethodListener listener) {
        String shareChannel = getDefaultShareChannel();
        if (TextUtils.isEmpty(shareChannel)) {
            return null;
        }
        return callSpecialMethod(shareChannel, methodName, params, listener);
    }
    
    @Override
    public Object callSpecialMethod(String shareChannel, final String methodName,
            Map params, final SpecialMethodListener listener) {
        
        try {
            Map<String, String> shareChannelClassNameMap = getSupportingShareChannelsMap();
            String className = shareChannelClassNameMap.get(shareChannel);
            SDKPluginProtocol sdkPlugin = GodSDK.getInstance().getPluginObjectByClassName(className);
            Object realPlugin = sdkPlugin.getPluginByType(PluginType.SHARE);
            className = realPlugin.getClass().getName();
            
            return ReflectUtils.invokeMethod(className, methodName, new Class[] {
                    Map.class, SpecialMethodListener.class
            }, realPlugin, new Object[] {
                    params, listener
            });
        } catch (Exception e) {
            mDebug.e("callSpecialMethod " + methodName + "Exception", e);
        }
        
        // Reached only through the catch block, because a successful invocation has already
        // returned above.
        if (listener != null) {
            GodSDK.runOnMainThread(new Runnable() {
                
                @Override
                public void run() {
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
    public PluginType getPluginType() {
        return PluginType.SHARE;
    }
    
    @Override
    public void setDebugMode(boolean debug) {
        this.mDebugMode = debug;
    }
    
    @Override
    public boolean getDebugMode() {
        return this.mDebugMode;
    }
    
    @Override
    public String getDebugTag() {
        return TAG;
    }
}
