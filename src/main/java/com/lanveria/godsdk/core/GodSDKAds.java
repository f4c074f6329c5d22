/*
 * Routes advertisement requests from the app to whichever ad plugin serves a given channel id,
 * through one lazily created shared instance. Each preload, show and hide call narrows through
 * overloads to a five-argument form, which checks GodSDK initialisation and then calls a private
 * request helper. That helper maps the channel to a plugin class name, asks GodSDK for that plugin
 * object, takes its advertisement part and invokes the matching AdsPluginProtocol method by
 * reflection. The channel-to-class map and the default-channel priority list are each built once,
 * on first use, by asking configured plugins for their channel ids. Results reach the single
 * registered AdsListener, either from the plugin or from failure callbacks built here, so a
 * request made before setAdsListener has no receiver for the failures raised here.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.AdsListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.CallbackStatus.AdsStatus;
import com.lanveria.godsdk.callback.CallbackStatus.SpecialMethodStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.AdsPluginProtocol;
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
 * 广告操作类
 */
public class GodSDKAds implements IAdsPlugin {

    private static final String TAG = "GodSDKAds";

    /**
     * Protocol methods that are invoked by name in the request helpers and in
     * getAdsChannelByClassName are resolved on this interface type, not on the plugin's concrete
     * class; only the special-method calls use the concrete class.
     */
    private static final Class<?> ADS_PLUGIN_PROTOCOL = AdsPluginProtocol.class;

    // 单例模式
    private static volatile GodSDKAds instance = null;

    /**
     * Double-checked locking: the unsynchronised null test keeps the common path lock-free, and
     * syncInit repeats the test under the class lock so two racing first callers still create one
     * instance; volatile on instance makes the fully constructed object visible to threads that
     * skip the lock.
     */
    public static GodSDKAds getInstance() {

        // 单例的多线程操作:双重检查加锁
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {

        if (instance == null) {
            instance = new GodSDKAds();
        }
    }

    // 广告结果回调
    private AdsListener mAdsListener = null;

    // 调试模式开关，默认为false
    private boolean mDebugMode = false;
    // 调试日志打印类
    private Debug mDebug = new Debug(this);

    // 广告渠道标识到实现类类名的映射，调用时通过广告渠道标识取得类名，再通过反射调用实现类
    private Map<String, String> mSupportingAdsChannelsMap;

    // 广告渠道默认优先级列表，仅限于广告渠道标识
    private List<String> mAdsChannelPriorityList;

    /**
     * <p>
     * 禁止实例化
     * </p>
     */
    private GodSDKAds() {

    }

    /**
     * <p>
     * 预加载广告，使用ADS_MODE_PAUSE模式
     * </p>
     * 
     * @param activity
     * @param adsChannel
     *            广告渠道标识
     * @param adsType
     *            预加载的广告类型
     * @param params
     *            广告参数
     * 
     * @return 加载结果通过回调AdsListener.onCallBack
     */
    @Override
    public void preloadAds(Activity activity, String adsChannel, AdsType adsType,
            String params) {
        // Only fixes the mode to ADS_MODE_PAUSE; the five-argument overload logs the same
        // parameters again before checking initialisation.
        mDebug.i("GodSDKAds.preloadAds parmas == " + params + ", AdsChannel = "
                + adsChannel);
        // 默认使用ADS_MODE_PAUSE
        preloadAds(activity, adsChannel, adsType, AdsMode.ADS_MODE_PAUSE,
                params);
    }

    /**
     * <p>
     * 预加载广告，使用ADS_MODE_PAUSE模式，广告渠道标识取自params中的AdsChannel字段
     * </p>
     * 
     * @param activity
     * @param adsType
     *            预加载的广告类型
     * @param params
     *            JSON格式的广告参数，必须有AdsChannel字段
     * 
     * @return 加载结果通过回调AdsListener.onCallBack
     */
    @Override
    public void preloadAds(Activity activity, AdsType adsType,
            String params) {
        // Both a params string that is not valid JSON and one without an AdsChannel key raise
        // JSONException, since getString throws on a missing key. The channel id stays inside
        // params, which is forwarded to the plugin unchanged.
        String adsChannel;
        try {
            JSONObject json = new JSONObject(params);
            adsChannel = json.getString("AdsChannel");
            // 默认使用ADS_MODE_PAUSE
            preloadAds(activity, adsChannel, adsType, AdsMode.ADS_MODE_PAUSE,
                    params);
        } catch (JSONException e) {
            // Unlike the other failures in this class, this callback runs synchronously on the
            // caller's thread rather than being posted to the main thread, carries EXCEPTION as
            // both main and sub status, and passes null as the channel because none could be read.
            CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(AdsStatus.EXCEPTION);
            status.setSubStatus(AdsStatus.EXCEPTION);
            status.setMsg("广告参数异常，没有AdsChannel字段");
            if (mAdsListener != null) {
                mAdsListener.onCallBack(status, null);
            }
        }
    }

    /**
     * <p>
     * 预加载广告，广告渠道标识取自params中的AdsChannel字段
     * </p>
     * 
     * @param activity
     * @param adsType
     *            预加载的广告类型
     * @param adsMode
     *            广告模式
     * @param params
     *            JSON格式的广告参数，必须有AdsChannel字段
     * 
     * @return 加载结果通过回调AdsListener.onCallBack
     */
    @Override
    public void preloadAds(Activity activity, AdsType adsType, AdsMode adsMode,
            String params) {

        // Same parsing as the three-argument overload, but the caller's mode is kept; for example
        // params {"AdsChannel":"chA"} with ADS_MODE_PAUSE behaves exactly like
        // preloadAds(activity, "chA", type, ADS_MODE_PAUSE, params).
        String adsChannel;
        try {
            JSONObject json = new JSONObject(params);
            adsChannel = json.getString("AdsChannel");
            preloadAds(activity, adsChannel, adsType, adsMode, params);
        } catch (JSONException e) {
            CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(AdsStatus.EXCEPTION);
            status.setSubStatus(AdsStatus.EXCEPTION);
            status.setMsg("广告参数异常，没有AdsChannel字段");
            if (mAdsListener != null) {
                mAdsListener.onCallBack(status, null);
            }
        }
    }

    /**
     * <p>
     * 预加载广告，GodSDK未初始化成功时回调失败
     * </p>
     * 
     * @param activity
     * @param adsChannel
     *            广告渠道标识
     * @param adsType
     *            预加载的广告类型
     * @param adsMode
     *            广告模式
     * @param params
     *            广告参数
     * 
     * @return 加载结果通过回调AdsListener.onCallBack
     */
    @Override
    public void preloadAds(Activity activity, final String adsChannel,
            AdsType adsType, AdsMode adsMode, String params) {

        mDebug.i("GodSDKAds.preloadAds parmas == " + params + ", AdsChannel = "
                + adsChannel);

        // Requests are refused until GodSDK reports a successful init; nothing is queued, so a
        // preload made before init completes is lost apart from the failure callback and must be
        // repeated by the caller.
        if (GodSDK.getInstance().isInitSuccess()) {
            // 已经初始化
            requestPreloadAds(activity, adsChannel, adsType, adsMode, params);
        } else {
            // 没有初始化
            if (mAdsListener != null) {
                // Not-initialized failures report main status 50800 and sub status -4, posted to
                // the main thread. The listener is checked for null before posting and again when
                // the callback runs.
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(AdsStatus.RESULT_CODE_Failed);
                        status.setSubStatus(AdsStatus.SDK_NOT_INIT);
                        status.setMsg("预加载广告系统失败，GodSDK未初始化");
                        if (mAdsListener != null) {
                            mAdsListener.onCallBack(status, adsChannel);
                        }
                    }
                });
            }
        }
    }

    /**
     * The protocol signature orders params before adsMode, unlike the public overloads, so the
     * argument array must follow that order. mAdsListener is passed as read now, so the plugin
     * reports this request's outcome to the listener registered at call time even if
     * setAdsListener later replaces it.
     */
    private void requestPreloadAds(Activity activity, final String adsChannel,
            AdsType adsType, AdsMode adsMode, String params) {
        try {
            // A channel id absent from the map yields a null class name, which is not checked
            // here; any exception thrown from this lookup or from the reflective call lands in the
            // catch below.
            SDKPluginProtocol sdkPluginProtocol = getPluginObjectByAdsChannel(adsChannel);
            Object adsPluginObject = sdkPluginProtocol
                    .getPluginByType(PluginType.ADVERTISEMENT);
            ReflectUtils.invokeMethod(
                    ADS_PLUGIN_PROTOCOL,
                    "preloadAds",
                    new Class[] { Activity.class, AdsType.class, String.class,
                            AdsMode.class, AdsListener.class },
                    adsPluginObject, new Object[] { activity, adsType, params,
                            adsMode, mAdsListener });
        } catch (Exception e) {
            mDebug.e("GodSDKAds.preloadAds Exception", e);

            // 调用失败时回调监听
            if (mAdsListener != null) {
                // Failure is reported on the main thread with EXCEPTION as main status and
                // RESULT_CODE_Failed as sub status, the reverse of the not-initialised pair, so
                // listeners telling the two cases apart must read both fields.
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(AdsStatus.EXCEPTION);
                        status.setSubStatus(AdsStatus.RESULT_CODE_Failed);
                        status.setMsg("请求预加载广告异常");
                        // mAdsListener is read again when the task runs, so a listener cleared
                        // with setAdsListener(null) in between receives nothing.
                        if (mAdsListener != null) {
                            mAdsListener.onCallBack(status, adsChannel);
                        }
                    }
                });
            }
        }
    }

    /**
     * <p>
     * 显示广告，使用ADS_MODE_PAUSE模式
     * </p>
     * 
     * @param activity
     * @param adsChannel
     *            广告渠道标识
     * @param adsType
     *            要显示的广告类型
     * @param params
     *            广告参数
     * 
     * @return 显示结果通过回调AdsListener.onCallBack
     */
    @Override
    public void showAds(Activity activity, String adsChannel, AdsType adsType,
            String params) {
        mDebug.i("GodSDKAds.showAds parmas == " + params + ", AdsChannel = "
                + adsChannel);
        // 默认使用ADS_MODE_PAUSE
        showAds(activity, adsChannel, adsType, AdsMode.ADS_MODE_PAUSE, params);
    }

    /**
     * <p>
     * 显示广告，使用ADS_MODE_PAUSE模式，广告渠道标识取自params中的AdsChannel字段
     * </p>
     * 
     * @param activity
     * @param adsType
     *            要显示的广告类型
     * @param params
     *            JSON格式的广告参数，必须有AdsChannel字段
     * 
     * @return 显示结果通过回调AdsListener.onCallBack
     */
    @Override
    public void showAds(Activity activity, AdsType adsType,
            String params) {
        // Show requests read the channel from params exactly as preloadAds does; a parse failure
        // here reports synchronously with a null channel and never reaches the initialisation
        // check.
        String adsChannel;
        try {
            JSONObject json = new JSONObject(params);
            adsChannel = json.getString("AdsChannel");
            // 默认使用ADS_MODE_PAUSE
            showAds(activity, adsChannel, adsType, AdsMode.ADS_MODE_PAUSE,
                    params);
        } catch (JSONException e) {
            CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(AdsStatus.EXCEPTION);
            status.setSubStatus(AdsStatus.EXCEPTION);
            status.setMsg("广告参数异常，没有AdsChannel字段");
            if (mAdsListener != null) {
                mAdsListener.onCallBack(status, null);
            }
        }
    }

    /**
     * <p>
     * 显示广告，广告渠道标识取自params中的AdsChannel字段
     * </p>
     * 
     * @param activity
     * @param adsType
     *            要显示的广告类型
     * @param adsMode
     *            广告模式
     * @param params
     *            JSON格式的广告参数，必须有AdsChannel字段
     * 
     * @return 显示结果通过回调AdsListener.onCallBack
     */
    @Override
    public void showAds(Activity activity, AdsType adsType, AdsMode adsMode,
            String params) {
        String adsChannel;
        try {
            JSONObject json = new JSONObject(params);
            adsChannel = json.getString("AdsChannel");
            showAds(activity, adsChannel, adsType, adsMode, params);
        } catch (JSONException e) {
            CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(AdsStatus.EXCEPTION);
            status.setSubStatus(AdsStatus.EXCEPTION);
            status.setMsg("广告参数异常，没有AdsChannel字段");
            if (mAdsListener != null) {
                mAdsListener.onCallBack(status, null);
            }
        }
    }

    /**
     * <p>
     * 显示广告，GodSDK未初始化成功时回调失败
     * </p>
     * 
     * @param activity
     * @param adsChannel
     *            广告渠道标识
     * @param adsType
     *            要显示的广告类型
     * @param adsMode
     *            广告模式
     * @param params
     *            广告参数
     * 
     * @return 显示结果通过回调AdsListener.onCallBack
     */
    @Override
    public void showAds(Activity activity, final String adsChannel,
            AdsType adsType, AdsMode adsMode, String params) {

        mDebug.i("GodSDKAds.showAds parmas == " + params + ", AdsChannel = "
                + adsChannel);

        // As with preloading, a show attempted before successful init is not retried later; the
        // caller must repeat it once GodSDK is ready.
        if (GodSDK.getInstance().isInitSuccess()) {
            // 已经初始化
            requestShowAds(activity, adsChannel, adsType, adsMode, params);
        } else {
            // 没有初始化
            if (mAdsListener != null) {
                // Not-initialised show failures use the same status pair as preloading but a
                // different message text, so listeners should branch on status codes rather than
                // on msg.
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(AdsStatus.RESULT_CODE_Failed);
                        status.setSubStatus(AdsStatus.SDK_NOT_INIT);
                        status.setMsg("调用广告系统失败，GodSDK未初始化");
                        if (mAdsListener != null) {
                            mAdsListener.onCallBack(status, adsChannel);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same resolution chain as requestPreloadAds, differing only in the protocol method name, so a
     * change to the lookup or to the argument order must be made in all three request helpers.
     */
    private void requestShowAds(Activity activity, final String adsChannel,
            AdsType adsType, AdsMode adsMode, String params) {
        try {
            SDKPluginProtocol sdkPluginProtocol = getPluginObjectByAdsChannel(adsChannel);
            Object adsPluginObject = sdkPluginProtocol
                    .getPluginByType(PluginType.ADVERTISEMENT);
            ReflectUtils.invokeMethod(
                    ADS_PLUGIN_PROTOCOL,
                    "showAds",
                    new Class[] { Activity.class, AdsType.class, String.class,
                            AdsMode.class, AdsListener.class },
                    adsPluginObject, new Object[] { activity, adsType, params,
                            adsMode, mAdsListener });
        } catch (Exception e) {
            mDebug.e("GodSDKAds.showAds Exception", e);

            // 调用失败时回调监听
            if (mAdsListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(AdsStatus.EXCEPTION);
                        status.setSubStatus(AdsStatus.RESULT_CODE_Failed);
                        // The message names the show step, which lets logs tell a failed show from
                        // a failed preload or hide on the same channel.
                        status.setMsg("请求广告显示异常");
                        if (mAdsListener != null) {
                            mAdsListener.onCallBack(status, adsChannel);
                        }
                    }
                });
            }
        }
    }

    /**
     * <p>
     * 隐藏广告，使用ADS_MODE_PAUSE模式
     * </p>
     * 
     * @param activity
     * @param adsChannel
     *            广告渠道标识
     * @param adsType
     *            要隐藏的广告类型
     * @param params
     *            广告参数
     * 
     * @return 隐藏结果通过回调AdsListener.onCallBack
     */
    @Override
    public void hideAds(Activity activity, String adsChannel, AdsType adsType,
            String params) {
        mDebug.i("GodSDKAds.hideAds parmas == " + params + ", AdsChannel = "
                + adsChannel);
        // 默认使用ADS_MODE_PAUSE
        hideAds(activity, adsChannel, adsType, AdsMode.ADS_MODE_PAUSE, params);
    }

    /**
     * <p>
     * 隐藏广告，使用ADS_MODE_PAUSE模式，广告渠道标识取自params中的AdsChannel字段
     * </p>
     * 
     * @param activity
     * @param adsType
     *            要隐藏的广告类型
     * @param params
     *            JSON格式的广告参数，必须有AdsChannel字段
     * 
     * @return 隐藏结果通过回调AdsListener.onCallBack
     */
    @Override
    public void hideAds(Activity activity, AdsType adsType,
            String params) {
        String adsChannel;
        try {
            // Hiding also needs the channel id inside params; the whole JSON string, including
            // that field, is what the plugin receives.
            JSONObject json = new JSONObject(params);
            adsChannel = json.getString("AdsChannel");
            hideAds(activity, adsChannel, adsType, AdsMode.ADS_MODE_PAUSE,
                    params);
        } catch (JSONException e) {
            CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(AdsStatus.EXCEPTION);
            status.setSubStatus(AdsStatus.EXCEPTION);
            status.setMsg("广告参数异常，没有AdsChannel字段");
            if (mAdsListener != null) {
                mAdsListener.onCallBack(status, null);
            }
        }
    }

    /**
     * <p>
     * 隐藏广告，广告渠道标识取自params中的AdsChannel字段
     * </p>
     * 
     * @param activity
     * @param adsType
     *            要隐藏的广告类型
     * @param adsMode
     *            广告模式
     * @param params
     *            JSON格式的广告参数，必须有AdsChannel字段
     * 
     * @return 隐藏结果通过回调AdsListener.onCallBack
     */
    @Override
    public void hideAds(Activity activity, AdsType adsType, AdsMode adsMode,
            String params) {
        String adsChannel;
        try {
            JSONObject json = new JSONObject(params);
            adsChannel = json.getString("AdsChannel");
            hideAds(activity, adsChannel, adsType, adsMode, params);
        } catch (JSONException e) {
            CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(AdsStatus.EXCEPTION);
            status.setSubStatus(AdsStatus.EXCEPTION);
            status.setMsg("广告参数异常，没有AdsChannel字段");
            if (mAdsListener != null) {
                mAdsListener.onCallBack(status, null);
            }
        }
    }

    /**
     * <p>
     * 隐藏广告，GodSDK未初始化成功时回调失败
     * </p>
     * 
     * @param activity
     * @param adsChannel
     *            广告渠道标识
     * @param adsType
     *            要隐藏的广告类型
     * @param adsMode
     *            广告模式
     * @param params
     *            广告参数
     * 
     * @return 隐藏结果通过回调AdsListener.onCallBack
     */
    @Override
    public void hideAds(Activity activity, final String adsChannel,
            AdsType adsType, AdsMode adsMode, String params) {

        mDebug.i("GodSDKAds.hideAds parmas == " + params + ", AdsChannel = "
                + adsChannel);

        // Hide requests are refused before init just like preload and show, with the same
        // RESULT_CODE_Failed and SDK_NOT_INIT status pair.
        if (GodSDK.getInstance().isInitSuccess()) {
            // 已经初始化
            requestHideAds(activity, adsChannel, adsType, adsMode, params);
        } else {
            // 没有初始化
            if (mAdsListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(AdsStatus.RESULT_CODE_Failed);
                        status.setSubStatus(AdsStatus.SDK_NOT_INIT);
                        status.setMsg("调用广告系统失败，GodSDK未初始化");
                        if (mAdsListener != null) {
                            mAdsListener.onCallBack(status, adsChannel);
                        }
                    }
                });
            }
        }
    }

    private void requestHideAds(Activity activity, final String adsChannel,
            AdsType adsType, AdsMode adsMode, String params) {
        try {
            SDKPluginProtocol sdkPluginProtocol = getPluginObjectByAdsChannel(adsChannel);
            Object adsPluginObject = sdkPluginProtocol
                    .getPluginByType(PluginType.ADVERTISEMENT);
            ReflectUtils.invokeMethod(
                    ADS_PLUGIN_PROTOCOL,
                    "hideAds",
                    new Class[] { Activity.class, AdsType.class, String.class,
                            AdsMode.class, AdsListener.class },
                    adsPluginObject, new Object[] { activity, adsType, params,
                            adsMode, mAdsListener });
        } catch (Exception e) {
            mDebug.e("GodSDKAds.hideAds Exception", e);

            // 调用失败时回调监听
            if (mAdsListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(AdsStatus.EXCEPTION);
                        status.setSubStatus(AdsStatus.RESULT_CODE_Failed);
                        status.setMsg("请求隐藏广告异常");
                        if (mAdsListener != null) {
                            mAdsListener.onCallBack(status, adsChannel);
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores one listener shared by every channel and by all failure callbacks in this class; the
     * field is neither volatile nor guarded by a lock, so a value set on one thread is not
     * guaranteed visible to another without other synchronisation.
     */
    @Override
    public void setAdsListener(AdsListener adsListener) {
        this.mAdsListener = adsListener;
    }

    public AdsListener getAdsListener() {
        return mAdsListener;
    }

    /**
     * 获取当前支持的所有广告渠道标识
     * 
     * @return 广告渠道标识集合
     */
    @Override
    public Set<String> getSupportingAdsChannels() {
        // Returns the key set of the cached HashMap, which is a live view rather than a copy, so
        // removing an id from it also drops that channel from routing.
        Map<String, String> adsChannelClassNameMap = getSupportingAdsChannelsMap();
        return adsChannelClassNameMap.keySet();
    }

    /**
     * Synchronised on this instance, as is initSupporingAdsChannels, so concurrent first callers
     * build the map once; later calls just return the cached map.
     */
    private synchronized Map<String, String> getSupportingAdsChannelsMap() {
        if (mSupportingAdsChannelsMap == null) {
            initSupporingAdsChannels();
        }
        return mSupportingAdsChannelsMap;
    }

    /**
     * 建立广告渠道标识到插件类名的映射
     */
    private synchronized void initSupporingAdsChannels() {
        // The map is assigned before the try, so if building fails partway the partly filled map
        // is kept and never rebuilt; a plugin that could not report its channels at first use
        // stays unmapped for the life of this instance.
        if (mSupportingAdsChannelsMap == null) {
            mSupportingAdsChannelsMap = new HashMap<String, String>();

            try {
                // 获取所有广告类型的插件
                List<GodSDKConfigParser.Plugin> pluginList = GodSDK
                        .getInstance().getPluginListByType(this);
                for (GodSDKConfigParser.Plugin plugin : pluginList) {
                    String className = plugin.getClassName();
                    // 获取插件的广告渠道标识，可能包含多个
                    String adsChannelStrs = getAdsChannelByClassName(
                            className);

                    // A null from getAdsChannelByClassName (any failure there) or an empty id
                    // string adds nothing for this plugin.
                    if (!TextUtils.isEmpty(adsChannelStrs)) {
                        // 通用分割,包含逗号,下划线,横线,分号
                        String[] adsChannels = adsChannelStrs.trim().split("[,_\\-;]");
                        for (String adsChannel : adsChannels) {
                            if (!TextUtils.isEmpty(adsChannel)) {
                                // A channel id already mapped by an earlier plugin is overwritten,
                                // so with duplicates the last plugin in the list wins.
                                mSupportingAdsChannelsMap.put(adsChannel,
                                        className);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                mDebug.e("initSupporingAdsChannelTags Exception", e);
            }
        }
    }

    /**
     * 获取指定类名插件的广告渠道标识
     * 
     * @param className
     *            插件类名
     * @return 对应className类的广告渠道标识，出错时为null
     */
    private String getAdsChannelByClassName(String className) {
        try {
            SDKPluginProtocol sdkPluginProtocol = GodSDK.getInstance()
                    .getPluginObjectByClassName(className);
            Object adsPluginObject = sdkPluginProtocol
                    .getPluginByType(PluginType.ADVERTISEMENT);
            // getAdsChannel takes no arguments, hence the null parameter types and values; the
            // result is cast to String and may hold several channel ids joined by the separators
            // that callers split on.
            String adsChannel = (String) ReflectUtils.invokeMethod(
                    ADS_PLUGIN_PROTOCOL, "getAdsChannel", null,
                    adsPluginObject, null);
            return adsChannel;
        } catch (Exception e) {
            // Every failure, including a non-String result raising ClassCastException, is logged
            // and turned into null, so one bad plugin does not stop the caller's loop over all
            // plugins.
            mDebug.e("getAdsChannelByClassName Exception", e);
        }

        return null;
    }

    /**
     * Throws rather than reporting, so each request helper can turn any failure into its own
     * callback; reading the map may trigger the one-time channel scan.
     */
    private SDKPluginProtocol getPluginObjectByAdsChannel(String adsChannel)
            throws Exception {

        Map<String, String> adsChannelClassNameMap = getSupportingAdsChannelsMap();
        String className = adsChannelClassNameMap.get(adsChannel);

        // 获取对应广告渠道的插件对象
        SDKPluginProtocol sdkPluginProtocol = GodSDK.getInstance()
                .getPluginObjectByClassName(className);

        return sdkPluginProtocol;
    }

    /**
     * 获取默认广告渠道标识,为插件列表中第一个广告插件对应的广告渠道标识
     * 
     * @return 默认的广告渠道标识
     */
    @Override
    public synchronized String getDefaultAdsChannel() {

        // The list is built once; if no channel is found it stays an empty non-null list, so later
        // calls skip the scan and keep returning null.
        if (mAdsChannelPriorityList == null) {
            initDefaultAdsChannelPriorityList();
        }

        mDebug.i("getDefaultAdsChannelTag mAdsChannelPriorityList == "
                + mAdsChannelPriorityList);
        // The first id in plugin-list order becomes the default; for example plugins reporting
        // "chA;chB" then "chC" yield [chA, chB, chC] and the default chA.
        if (mAdsChannelPriorityList != null && mAdsChannelPriorityList.size() > 0) {
            return mAdsChannelPriorityList.get(0);
        }

        return null;
    }

    /**
     * Builds the list from GodSDK's full plugin list in its order, keeping only plugins whose type
     * carries every advertisement bit. Unlike the channel map, duplicate ids are kept and order
     * decides the default.
     */
    private synchronized void initDefaultAdsChannelPriorityList() {
        if (mAdsChannelPriorityList == null) {
            mAdsChannelPriorityList = new ArrayList<String>();
        }

        // Called outside the try, so an exception from getPluginList propagates to
        // getDefaultAdsChannel's caller, leaving the empty list that was just assigned, which is
        // not rebuilt on later calls.
        List<GodSDKConfigParser.Plugin> pluginList = GodSDK.getInstance()
                .getPluginList();

        try {
            for (GodSDKConfigParser.Plugin plugin : pluginList) {
                // The plugin type is a decimal string read as a bit mask; the test passes when all
                // bits of the advertisement type value are present. If getType() returned 4, type
                // "6" would pass (6 & 4 = 4) and "3" would fail (3 & 4 = 0).
                try {
                    // 插件类型包含广告类型
                    if ((Integer.valueOf(plugin.getPluginType()) & getPluginType()
                            .getType()) == getPluginType().getType()) {

                        String adsChannelStrs = getAdsChannelByClassName(
                                plugin.getClassName());

                        if (!TextUtils.isEmpty(adsChannelStrs)) {
                            // 通用分割,包含逗号,下划线,横线,分号
                            String[] adsChannels = adsChannelStrs.trim()
                                    .split("[,_\\-;]");
                            for (String adsChannel : adsChannels) {
                                if (!TextUtils.isEmpty(adsChannel)) {
                                    mAdsChannelPriorityList.add(adsChannel);
                                }
                            }
                        }

                        mDebug.i("initDefaultAdsChannelPriorityList AdsChannels list="
                                + Arrays.asList(mAdsChannelPriorityList));
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric type skips only that plugin; any other exception aborts the
                    // loop in the outer catch but keeps the ids already added.
                    mDebug.e(
                            "initDefaultAdsChannelPriorityList Plugin Type NumberFormatException plugin.getPluginType() = "
                                    + plugin.getPluginType(), e);
                }
            }
        } catch (Exception e) {
            mDebug.e("initDefaultAdsChannelPriorityList Exception", e);
        }
    }

    /**
     * 判断默认广告渠道是否支持某个特殊方法
     * 
     * @param methodName
     *            方法名
     * @return true 支持 false 不支持
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        // Resolves against the first channel of the priority list; with no default it answers
        // false without touching the channel map.
        String adsChannel = getDefaultAdsChannel();

        if (TextUtils.isEmpty(adsChannel)) {
            return false;
        }

        return isSupportMethod(adsChannel, methodName);
    }

    /**
     * 判断指定广告渠道是否支持某个特殊方法
     * 
     * @param adsChannel
     *            广告渠道标识
     * @param methodName
     *            方法名
     * @return true 支持 false 不支持
     */
    @Override
    public boolean isSupportMethod(String adsChannel, String methodName) {
        // Any exception while resolving the channel or looking up the method is treated as
        // unsupported rather than propagated.
        try {
            Map<String, String> adsChannelClassNameMap = getSupportingAdsChannelsMap();
            String className = adsChannelClassNameMap.get(adsChannel);

            Object adsPluginObject = GodSDK.getInstance()
                    .getPluginObjectByClassName(className)
                    .getPluginByType(PluginType.ADVERTISEMENT);

            // 使用广告插件对象的实际类名
            className = adsPluginObject.getClass().getName();

            mDebug.i("isSupportMethod className == " + className
                    + " isLocalClass == "
                    + adsPluginObject.getClass().isLocalClass()
                    + ", isMemberClass == "
                    + adsPluginObject.getClass().isMemberClass());

            // Special methods are looked up on the plugin's concrete class, taken from the runtime
            // object, so methods outside AdsPluginProtocol can be found; only the exact (Map,
            // SpecialMethodListener) parameter signature is looked up.
            Method method = ReflectUtils.getMethod(className, methodName,
                    new Class[] { Map.class, SpecialMethodListener.class });

            if (method == null) {
                return false;
            }
        } catch (Exception e) {
            mDebug.e("isSupportMethod Exception", e);
            return false;
        }

        return true;
    }

    @Override
    public Object callSpecialMethod(String methodName, Map params,
            SpecialMethodListener listener) {
        // With no default channel this returns null without calling the listener, so a null result
        // alone cannot tell a missing channel from a method that returned null.
        String adsChannel = getDefaultAdsChannel();

        if (TextUtils.isEmpty(adsChannel)) {
            return null;
        }

        return callSpecialMethod(adsChannel, methodName, params,
                listener);
    }

    @Override
    public Object callSpecialMethod(String adsChannel, String methodName, Map params,
            SpecialMethodListener listener) {
        // Stays null when the call throws, so callers then receive null plus an onCallFailed
        // callback.
        Object ret = null;
        try {
            Map<String, String> adsChannelClassNameMap = getSupportingAdsChannelsMap();
            String className = adsChannelClassNameMap.get(adsChannel);

            Object adsPluginObject = GodSDK.getInstance()
                    .getPluginObjectByClassName(className)
                    .getPluginByType(PluginType.ADVERTISEMENT);

            // 使用广告插件对象的实际类名
            className = adsPluginObject.getClass().getName();

            // Unlike ad requests, the caller's own listener is handed to the plugin rather than
            // mAdsListener, and the plugin method's return value is passed back unchanged.
            ret = ReflectUtils.invokeMethod(className, methodName, new Class[] {
                    Map.class, SpecialMethodListener.class },
                    adsPluginObject, new Object[] {
                            params, listener });
        } catch (Exception e) {
            mDebug.e("callSpecialMethod " + methodName + "Exception", e);

            if (listener != null) {
                // listener is a method parameter, so unlike the mAdsListener callbacks it needs no
                // re-check inside the task; the second onCallFailed argument is always null here.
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
        }

        return ret;
    }

    @Override
    public PluginType getPluginType() {
        return PluginType.ADVERTISEMENT;
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        this.mDebugMode = isDebugMode;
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
     * 查询默认广告渠道的积分
     * 
     * @return float 默认渠道的积分
     */
    public float queryPoints() {
        // Uses the default channel from the priority list; when there is none, the lookup still
        // runs with a null id, and any resulting exception ends in requestQueryPoints' fallback of
        // 0.
        String adsChannel = getDefaultAdsChannel();
        return requestQueryPoints(adsChannel);
    }

    /**
     * 消费默认广告渠道的积分
     * 
     * @param pointsNum
     *            要消费的积分数字
     */
    public void spendPoints(int pointsNum) {
        // Same default-channel rule as queryPoints(); nothing is returned, so failure is visible
        // only through mAdsListener.
        String adsChannel = getDefaultAdsChannel();
        requestSpendPoints(adsChannel, pointsNum);
    }

    /**
     * 查询指定广告渠道的积分
     * 
     * @param adsChannel
     *            广告渠道标识
     * @return float 渠道的积分，出错时为0
     */
    @Override
    public float queryPoints(String adsChannel) {
        return requestQueryPoints(adsChannel);
    }

    /**
     * Returns 0 on any failure, which is also a possible balance, so a zero result cannot be told
     * apart from a failure without the listener callback posted in the catch.
     */
    private float requestQueryPoints(final String adsChannel) {

        try {
            SDKPluginProtocol sdkPluginProtocol = getPluginObjectByAdsChannel(adsChannel);
            Object adsPluginObject = sdkPluginProtocol
                    .getPluginByType(PluginType.ADVERTISEMENT);

            // The protocol returns a float, boxed as a Float. A null result throws and falls
            // into the catch, so the method returns 0.
            float pointNum = (Float) ReflectUtils.invokeMethod(
                    ADS_PLUGIN_PROTOCOL, "queryPoints", null, adsPluginObject,
                    null);

            return pointNum;
        } catch (Exception e) {
            mDebug.e("GodSDKAds.queryPoints Exception", e);

            // 调用失败时回调监听
            if (mAdsListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(AdsStatus.EXCEPTION);
                        status.setSubStatus(AdsStatus.RESULT_CODE_Failed);
                        status.setMsg("查询积分异常");
                        if (mAdsListener != null) {
                            mAdsListener.onCallBack(status, adsChannel);
                        }
                    }
                });
            }

            return 0;
        }
    }

    /**
     * 消费指定广告渠道的积分
     * 
     * @param adsChannel
     *            广告渠道标识
     * @param pointsNum
     *            要消费的积分数字
     */
    @Override
    public void spendPoints(String adsChannel, int pointsNum) {
        requestSpendPoints(adsChannel, pointsNum);
    }

    /**
     * pointsNum is passed to the plugin as given, with no check here for zero or negative values;
     * the parameter type is declared as primitive int for the reflective lookup.
     */
    private void requestSpendPoints(final String adsChannel, int pointsNum) {

        try {
            SDKPluginProtocol sdkPluginProtocol = getPluginObjectByAdsChannel(adsChannel);
            Object adsPluginObject = sdkPluginProtocol
                    .getPluginByType(PluginType.ADVERTISEMENT);

            ReflectUtils.invokeMethod(ADS_PLUGIN_PROTOCOL, "spendPoints",
                    new Class[] { int.class }, adsPluginObject,
                    new Object[] { pointsNum });

        } catch (Exception e) {
            mDebug.e("GodSDKAds.spendPoints Exception", e);

            // 调用失败时回调监听
            if (mAdsListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Spend failures share the EXCEPTION and RESULT_CODE_Failed pair with
                        // query failures; only the message text tells them apart.
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(AdsStatus.EXCEPTION);
                        status.setSubStatus(AdsStatus.RESULT_CODE_Failed);
                        status.setMsg("消费积分异常");
                        if (mAdsListener != null) {
                            mAdsListener.onCallBack(status, adsChannel);
                        }
                    }
                });
            }
        }
    }
}
