/*
 * Routes activity-center requests to whichever configured plugin serves the named center, and
 * calls that plugin through reflection on ActivityCenterPluginProtocol. Each public operation
 * comes as a pair: the two-argument form reads the activityCenter key from the JSON params and
 * hands off to the three-argument form, which checks GodSDK initialization and then calls a
 * private request method that finds the plugin and invokes the protocol method of the same name.
 * The lookup uses a map from center name to plugin class name, built on first use by asking each
 * plugin for its center names. A separate priority list, also built on first use, supplies the
 * default center for the overloads that take no center. The one shared listener is passed to the
 * plugin, and this class sends it only the failures it detects itself.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.ActivityCenterListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.CallbackStatus.ActivityCenterStatus;
import com.lanveria.godsdk.callback.CallbackStatus.SpecialMethodStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.ActivityCenterPluginProtocol;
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
 * Process-wide singleton; the constructor is private, so getInstance is the only way to obtain it.
 */
public class GodSDKActivityCenter implements IActivityCenterPlugin {

    private static final String TAG = "GodSDKActivityCenter";

    /**
     * The standard operations are resolved on this protocol type with the plugin object as
     * receiver; the special-method calls further down resolve on the plugin's concrete class
     * instead.
     */
    private static final Class ACTIVITY_CENTER_PLUGIN_PROTOCOL = ActivityCenterPluginProtocol.class;

    /**
     * volatile, so a thread that sees a non-null reference in getInstance's unlocked check also
     * sees a fully constructed object.
     */
    private static volatile GodSDKActivityCenter instance = null;

    /**
     * Double-checked locking: once the instance exists the fast path skips the lock, and syncInit
     * repeats the null check under the class lock, so two racing first callers still create only
     * one object.
     */
    public static GodSDKActivityCenter getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new GodSDKActivityCenter();
        }
    }

    /**
     * Shared by every activity center. The value current at request time is what the plugin
     * receives, and the failure Runnables read the field again when they run.
     */
    private ActivityCenterListener mActivityCenterListener = null;

    /**
     * Not read anywhere in this class except getDebugMode.
     */
    private boolean mDebugMode = false;

    private Debug mDebug = new Debug(this);

    /**
     * Center names in plugin-list order, and element 0 is the default center. It stays null until
     * the first getDefaultActivityCenter call.
     */
    private List<String> mActivityCenterPriorityList;

    /**
     * Center name to plugin class name. It stays null until the first lookup, then is built once
     * while this object's lock is held.
     */
    private Map<String, String> mSupportingActivityCentersMap;

    private GodSDKActivityCenter() {
    }

    /**
     * 获取活动数目 </p>
     * @param params activityCenter为 关键字
     */
    @Override
    public void getNumOfActivity(Activity activity, String params) {
        // getString throws JSONException both for text that is not valid JSON and for a missing
        // activityCenter key, so both cases end in the EXCEPTION callback below. The plugin later
        // receives the whole params string, e.g. {"activityCenter":"x","k":1} selects center x and
        // the plugin still sees k.
        try {
            JSONObject json = new JSONObject(params);
            String activityCenter = json.getString("activityCenter");
            getNumOfActivity(activity, params, activityCenter);
        } catch (JSONException e) {
            // This callback runs directly on the calling thread, not through runOnMainThread, and
            // it passes a null center because none could be read.
            CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(ActivityCenterStatus.EXCEPTION);
            status.setSubStatus(ActivityCenterStatus.EXCEPTION);
            status.setMsg("活动中心参数异常，没有activityCenter字段");
            if (mActivityCenterListener != null) {
                mActivityCenterListener.onCallBack(status, null);
            }
        }
    }

    @Override
    public void getNumOfActivity(Activity activity, String params,
            String activityCenter) {
        mDebug.i(TAG + ".getNumOfActivity parmas == " + params
                + ", ActivityCenter = " + activityCenter);
        // Before a successful init the plugin request does not run; the failure is posted only
        // when a listener is set.
        if (!GodSDK.getInstance().isInitSuccess()
                && mActivityCenterListener != null) {
            // The outer listener check decides whether to post at all. The check inside run is
            // repeated because the field can be set to null before the posted task runs.
            GodSDK.runOnMainThread(new Runnable() {

                @Override
                public void run() {

                    CallbackStatus status = CallbackStatus.obtain();
                    status.setMainStatus(ActivityCenterStatus.RESULT_CODE_fail);
                    status.setSubStatus(ActivityCenterStatus.SDK_NOT_INIT);
                    status.setMsg("预加载活动中心失败，GodSDK未初始化");
                    if (mActivityCenterListener != null) {
                        mActivityCenterListener.onCallBack(status, activityCenter);
                    }
                }
            });
        } else if (GodSDK.getInstance().isInitSuccess()) {
            requestNumOfActivity(activity, params, activityCenter);
        }
    }

    private void requestNumOfActivity(Activity activity, String params,
            String activityCenter) {
        try {
            // Resolution goes from center name to class name through the supporting map, then to
            // the plugin object and its activity-center part. A failure at any step, or inside the
            // reflective call, lands in the catch below.
            Object obj = getPluginObjectByActivityCenter(activityCenter)
                    .getPluginByType(PluginType.ACTIVITYCENTER);
            // The plugin is given the original params and the current listener, so the result of a
            // successful call is reported by the plugin itself and not by this class.
            ReflectUtils.invokeMethod(ACTIVITY_CENTER_PLUGIN_PROTOCOL,
                    "getNumOfActivity",
                    new Class[] { Activity.class, String.class,
                            ActivityCenterListener.class }, obj, new Object[] {
                            activity, params, mActivityCenterListener });
        } catch (Exception e) {
            mDebug.e(TAG + ".getNumOfActivity Exception", e);
            if (mActivityCenterListener != null) {
                // The main status is EXCEPTION here, while the not-initialized case uses
                // RESULT_CODE_fail with SDK_NOT_INIT, so a listener can tell a plugin failure from
                // an init failure.
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {

                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(ActivityCenterStatus.EXCEPTION);
                        status.setSubStatus(ActivityCenterStatus.RESULT_CODE_fail);
                        status.setMsg("获取活动数目失败");
                        if (mActivityCenterListener != null) {
                            mActivityCenterListener.onCallBack(status, activityCenter);
                        }
                    }
                });
            }
        }
    }

    /**
     * 切服接口</p>
     * @param params activityCenter为 关键字
     */
    @Override
    public void switchServer(Activity activity, String params) {
        // Parses the same way as getNumOfActivity: bad JSON or a missing activityCenter key ends
        // in a direct EXCEPTION callback with a null center.
        try {
            JSONObject json = new JSONObject(params);
            String activityCenter = json.getString("activityCenter");
            switchServer(activity, params, activityCenter);
        } catch (JSONException e) {
            CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(ActivityCenterStatus.EXCEPTION);
            status.setSubStatus(ActivityCenterStatus.EXCEPTION);
            status.setMsg("活动中心参数异常，没有activityCenter字段");
            if (mActivityCenterListener != null) {
                mActivityCenterListener.onCallBack(status, null);
            }
        }      
    }

    @Override
    public void switchServer(Activity activity, String params,
            String activityCenter) {
        mDebug.i(TAG + ".switchServer parmas == " + params + ", ActivityCenter = "
                + activityCenter);
        // Uses the same init gate as getNumOfActivity; only the failure message differs.
        if (!GodSDK.getInstance().isInitSuccess()
                && mActivityCenterListener != null) {
            GodSDK.runOnMainThread(new Runnable() {

                @Override
                public void run() {

                    CallbackStatus status = CallbackStatus.obtain();
                    status.setMainStatus(ActivityCenterStatus.RESULT_CODE_fail);
                    status.setSubStatus(ActivityCenterStatus.SDK_NOT_INIT);
                    status.setMsg("切换服务器失败，GodSDK未初始化");
                    if (mActivityCenterListener != null) {
                        mActivityCenterListener.onCallBack(status, activityCenter);
                    }
                }
            });
        } else if (GodSDK.getInstance().isInitSuccess()) {
            requestSwitchServer(activity, params, activityCenter);
        }
    }

    private void requestSwitchServer(Activity activity, String params,
            String activityCenter) {
        try {
            Object obj = getPluginObjectByActivityCenter(activityCenter)
                    .getPluginByType(PluginType.ACTIVITYCENTER);
            // Invokes switchServer(Activity, String, ActivityCenterListener) on the protocol, with
            // the center's plugin part as the receiver.
            ReflectUtils.invokeMethod(ACTIVITY_CENTER_PLUGIN_PROTOCOL,
                    "switchServer", new Class[] {
                            Activity.class, String.class,
                            ActivityCenterListener.class }, obj, new Object[] {
                            activity, params, mActivityCenterListener });
        } catch (Exception e) {
            mDebug.e(TAG + ".switchServer Exception", e);
            if (mActivityCenterListener != null) {
                // Posts the same EXCEPTION/RESULT_CODE_fail pairing as the other request methods,
                // and only when a listener is set at the time of failure.
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {

                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(ActivityCenterStatus.EXCEPTION);
                        status.setSubStatus(ActivityCenterStatus.RESULT_CODE_fail);
                        status.setMsg("切换服务器失败");
                        if (mActivityCenterListener != null) {
                            mActivityCenterListener.onCallBack(status, activityCenter);
                        }
                    }
                });
            }
        }
    }

    /**
     * 强推接口</p>
     * @param params activityCenter为 关键字
     */
    @Override
    public void forcePushing(Activity activity, String params) {
        // Parses the same way as the other two-argument entry points, with the same null-center
        // EXCEPTION callback on the caller's thread.
        try {
            JSONObject json = new JSONObject(params);
            String activityCenter = json.getString("activityCenter");
            forcePushing(activity, params, activityCenter);
        } catch (JSONException e) {
            CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(ActivityCenterStatus.EXCEPTION);
            status.setSubStatus(ActivityCenterStatus.EXCEPTION);
            status.setMsg("活动中心参数异常，没有activityCenter字段");
            if (mActivityCenterListener != null) {
                mActivityCenterListener.onCallBack(status, null);
            }
        }  
    }

    @Override
    public void forcePushing(Activity activity, String params, String activityCenter) {
        mDebug.i(TAG + ".forcePushing parmas == " + params + ", ActivityCenter = "
                + activityCenter);
        // Uses the same init gate as getNumOfActivity, with its own failure message.
        if (!GodSDK.getInstance().isInitSuccess()
                && mActivityCenterListener != null) {
            GodSDK.runOnMainThread(new Runnable() {

                @Override
                public void run() {

                    CallbackStatus status = CallbackStatus.obtain();
                    status.setMainStatus(ActivityCenterStatus.RESULT_CODE_fail);
                    status.setSubStatus(ActivityCenterStatus.SDK_NOT_INIT);
                    status.setMsg("强推失败，GodSDK未初始化");
                    if (mActivityCenterListener != null) {
                        mActivityCenterListener.onCallBack(status, activityCenter);
                    }
                }
            });
        } else if (GodSDK.getInstance().isInitSuccess()) {
            requestForcePushing(activity, params, activityCenter);
        }
    }

    private void requestForcePushing(Activity activity, String params,
            String activityCenter) {
        try {
            Object obj = getPluginObjectByActivityCenter(activityCenter)
                    .getPluginByType(PluginType.ACTIVITYCENTER);
            // Invokes forcePushing with the same three-parameter signature; the plugin reports
            // success through the listener it receives.
            ReflectUtils.invokeMethod(ACTIVITY_CENTER_PLUGIN_PROTOCOL,
                    "forcePushing", new Class[] {
                            Activity.class, String.class,
                            ActivityCenterListener.class }, obj, new Object[] {
                            activity, params, mActivityCenterListener });
        } catch (Exception e) {
            mDebug.e(TAG + ".forcePushing Exception", e);
            if (mActivityCenterListener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {

                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(ActivityCenterStatus.EXCEPTION);
                        status.setSubStatus(ActivityCenterStatus.RESULT_CODE_fail);
                        status.setMsg("强推失败");
                        if (mActivityCenterListener != null) {
                            mActivityCenterListener.onCallBack(status, activityCenter);
                        }
                    }
                });
            }
        }
    }

    /**
     * 展示活动中心</p>
     * @param params activityCenter为 关键字
     */
    @Override
    public void displayActivityCenter(Activity activity, String params) {
        // Parses the same way as the other two-argument entry points; only the delegate differs.
        try {
            JSONObject json = new JSONObject(params);
            String activityCenter = json.getString("activityCenter");
            displayActivityCenter(activity, params, activityCenter);
        } catch (JSONException e) {
            CallbackStatus status = CallbackStatus.obtain();
            status.setMainStatus(ActivityCenterStatus.EXCEPTION);
            status.setSubStatus(ActivityCenterStatus.EXCEPTION);
            status.setMsg("活动中心参数异常，没有activityCenter字段");
            if (mActivityCenterListener != null) {
                mActivityCenterListener.onCallBack(status, null);
            }
        }  
    }

    @Override
    public void displayActivityCenter(Activity activity, String params,
            String activityCenter) {
        mDebug.i(TAG + ".displayActivityCenter parmas == " + params
                + ", ActivityCenter = " + activityCenter);
        // Uses the same init gate as getNumOfActivity, with a display-specific message.
        if (!GodSDK.getInstance().isInitSuccess()
                && mActivityCenterListener != null) {
            GodSDK.runOnMainThread(new Runnable() {

                @Override
                public void run() {

                    CallbackStatus status = CallbackStatus.obtain();
                    status.setMainStatus(ActivityCenterStatus.RESULT_CODE_fail);
                    status.setSubStatus(ActivityCenterStatus.SDK_NOT_INIT);
                    status.setMsg("展示活动中心失败，GodSDK未初始化");
                    if (mActivityCenterListener != null) {
                        mActivityCenterListener.onCallBack(status, activityCenter);
                    }
                }
            });
        } else if (GodSDK.getInstance().isInitSuccess()) {
            requestDisplayActivityCenter(activity, params, activityCenter);
        }
    }

    private void requestDisplayActivityCenter(Activity activity, String params,
            String activityCenter) {
        try {
            Object obj = getPluginObjectByActivityCenter(activityCenter)
                    .getPluginByType(PluginType.ACTIVITYCENTER);
            // Invokes displayActivityCenter on the center's plugin part. Any exception, including
            // an unknown center, is turned into the callback below.
            ReflectUtils.invokeMethod(ACTIVITY_CENTER_PLUGIN_PROTOCOL,
                    "displayActivityCenter",
                    new Class[] { Activity.class, String.class,
                            ActivityCenterListener.class }, obj, new Object[] {
                            activity, params, mActivityCenterListener });
        } catch (Exception e) {
            mDebug.e(TAG + ".displayActivityCenter Exception", e);
            if (mActivityCenterListener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {

                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(ActivityCenterStatus.EXCEPTION);
                        status.setSubStatus(ActivityCenterStatus.RESULT_CODE_fail);
                        status.setMsg("展示活动中心失败");
                        if (mActivityCenterListener != null) {
                            mActivityCenterListener.onCallBack(status, activityCenter);
                        }
                    }
                });
            }
        }
    }

    /**
     * null is accepted, since every callback site in this class checks the field for null before
     * it calls it.
     */
    @Override
    public void setActivityCenterListener(ActivityCenterListener listener) {
        this.mActivityCenterListener = listener;
    }

    public ActivityCenterListener getActivityCenterListener() {
        return mActivityCenterListener;
    }

    /**
     * The returned set is the key view of the cached HashMap, so it has no defined order. An empty
     * set means no plugin reported a center or the scan threw.
     */
    @Override
    public Set<String> getSupportingActivityCenters() {
        Map<String, String> activityCenterClassNameMap = getSupportingActivityCentersMap();
        return activityCenterClassNameMap.keySet();
    }

    /**
     * Synchronized on this instance, like initSupporingActivityCenters, so callers of this getter
     * never see the map while another thread is still filling it.
     */
    private synchronized Map<String, String> getSupportingActivityCentersMap() {
        if (mSupportingActivityCentersMap == null) {
            initSupporingActivityCenters();
        }
        return mSupportingActivityCentersMap;
    }

    /**
     * A plugin whose lookup fails gives null from getActivityCenterByClassName and is skipped, so
     * the scan goes on with the later plugins. The map is built once and never rebuilt.
     */
    private synchronized void initSupporingActivityCenters() {
        if (mSupportingActivityCentersMap == null) {
            // The map is assigned before it is filled, so if the scan throws, whatever was already
            // added stays and the null check keeps it from being filled again.
            mSupportingActivityCentersMap = new HashMap<String, String>();
            try {
                // Passes this object, whose getPluginType is ACTIVITYCENTER, to choose which
                // configured plugins are scanned.
                List<GodSDKConfigParser.Plugin> pluginList = GodSDK
                        .getInstance().getPluginListByType(this);
                for (GodSDKConfigParser.Plugin plugin : pluginList) {
                    String className = plugin.getClassName();
                    String activityCenterstrs = getActivityCenterByClassName(
                            className);
                    if (!TextUtils.isEmpty(activityCenterstrs)) {
                        // one plugin may serve several activity centers
                        String[] activityCenters = activityCenterstrs.trim().split("[,_\\-;]");
                        for (String activityCenter : activityCenters) {
                            if (!TextUtils.isEmpty(activityCenter)) {
                                // put overwrites an existing key, so when two plugins name the
                                // same center, the one later in the plugin list wins.
                                mSupportingActivityCentersMap.put(activityCenter, className);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                mDebug.e("initSupporingActivityCenterTags Exception", e);
            }
        }
    }

    /**
     * Calls the plugin's no-argument getActivityCenter through the protocol. Any failure,
     * including a result that is not a String and so fails the cast, is logged and turned into
     * null.
     */
    private String getActivityCenterByClassName(String className) {
        try {
            Object obj = GodSDK.getInstance()
                    .getPluginObjectByClassName(className)
                    .getPluginByType(PluginType.ACTIVITYCENTER);
            String activityCenter = (String) ReflectUtils
                    .invokeMethod(ACTIVITY_CENTER_PLUGIN_PROTOCOL,
                            "getActivityCenter", null, obj, null);
            return activityCenter;
        } catch (Exception e) {
            mDebug.e("getActivityCenterByClassName Exception", e);
        }
        return null;
    }

    /**
     * Exceptions propagate to the request methods, which catch them. A center missing from the map
     * gives a null class name, which is passed on unchanged.
     */
    private SDKPluginProtocol getPluginObjectByActivityCenter(
            String activityCenter) throws Exception {
        Map<String, String> activityCenterClassNameMap = getSupportingActivityCentersMap();
        String className = activityCenterClassNameMap.get(activityCenter);
        return GodSDK.getInstance().getPluginObjectByClassName(className);
    }

    /**
     * Synchronized, so only one thread builds the list. Once built, even if empty, it is not
     * rebuilt, and null is returned when it holds no center.
     */
    @Override
    public synchronized String getDefaultActivityCenter() {
        if (mActivityCenterPriorityList == null) {
            initDefaultActivityCenterPriorityList();
        }
        mDebug.i("getDefaultActivityCenterTag mActivityCenterPriorityList == "
                + mActivityCenterPriorityList);
        if (mActivityCenterPriorityList != null
                && mActivityCenterPriorityList.size() > 0) {
            return mActivityCenterPriorityList.get(0);
        }
        return null;
    }

    private synchronized void initDefaultActivityCenterPriorityList() {
        if (mActivityCenterPriorityList == null) {
            // The only caller runs this while the list is null, so each build starts from a fresh
            // empty list and entries are never appended twice.
            mActivityCenterPriorityList = new ArrayList<String>();
        }
        // Unlike the supporting map, this scans the full plugin list and filters by type bits
        // itself, so the order of centers follows the plugin list order.
        List<GodSDKConfigParser.Plugin> pluginList = GodSDK.getInstance()
                .getPluginList();
        try {
            for (GodSDKConfigParser.Plugin plugin : pluginList) {
                try {
                    // A plugin type that is not a decimal integer throws NumberFormatException.
                    // That is logged, and only that plugin is skipped.
                    int pluginTypes = Integer.valueOf(plugin.getPluginType());
                    int searchedType = getPluginType().getType();
                    // A plugin matches when every bit of the searched type is set in its own type.
                    // If the searched type were 4, a plugin type of 6 gives 6 & 4 = 4 and matches,
                    // while 3 gives 0 and is skipped.
                    int result = pluginTypes & searchedType;
                    if (result == searchedType) {
                        String activityCenterstrs = getActivityCenterByClassName(
                                plugin.getClassName());
                        if (!TextUtils.isEmpty(activityCenterstrs)) {
                            String[] activityCenters = activityCenterstrs.trim().split("[,_\\-;]");
                            for (String activityCenter : activityCenters) {
                                if (!TextUtils.isEmpty(activityCenter)) {
                                    // Duplicates are kept, and order follows the plugins: centers
                                    // a_b from the first matching plugin and c from the next give
                                    // [a, b, c], so the default is a.
                                    mActivityCenterPriorityList.add(activityCenter);
                                }
                            }
                        }
                        mDebug.i("initDefaultActivityCenterPriorityList ActivityCenters list="
                                + Arrays.asList(mActivityCenterPriorityList));
                    }
                } catch (NumberFormatException e) {
                    mDebug.e(
                            "initDefaultActivityCenterPriorityList Plugin Type NumberFormatException plugin.getPluginType() = "
                                    + plugin.getPluginType(), e);
                }
            }
        } catch (Exception e) {
            mDebug.e("initDefaultActivityCenterPriorityList Exception",
                    e);
        }
    }

    /**
     * Falls back to the default center. When there is none, the method is reported unsupported
     * without any plugin lookup.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        String activityCenter = getDefaultActivityCenter();
        if (TextUtils.isEmpty(activityCenter)) {
            return false;
        }
        return isSupportMethod(activityCenter, methodName);
    }

    @Override
    public boolean isSupportMethod(String activityCenter, String methodName) {
        try {
            Map<String, String> activityCenterClassNameMap = getSupportingActivityCentersMap();
            String className = activityCenterClassNameMap.get(activityCenter);
            Object obj = GodSDK.getInstance()
                    .getPluginObjectByClassName(className)
                    .getPluginByType(PluginType.ACTIVITYCENTER);
            // The method is looked up by name on the plugin's concrete class, not on the protocol
            // type. If the plugin part is null, getClass throws, and the catch returns false.
            className = obj.getClass().getName();
            mDebug.i("isSupportMethod className == " + className
                    + " isLocalClass == " + obj.getClass().isLocalClass()
                    + ", isMemberClass == " + obj.getClass().isMemberClass());
            // Only a (Map, SpecialMethodListener) signature counts, so a method of the same name
            // with other parameters gives false.
            Method method = ReflectUtils.getMethod(className, methodName,
                    new Class[] { Map.class, SpecialMethodListener.class });
            if (method == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            mDebug.e("isSupportMethod Exception", e);
            return false;
        }
    }

    @Override
    public Object callSpecialMethod(String methodName, final Map map,
            final SpecialMethodListener listener) {
        // When there is no default center this returns null and, unlike the failure path below,
        // sends no callback to listener.
        String activityCenter = getDefaultActivityCenter();
        if (TextUtils.isEmpty(activityCenter)) {
            return null;
        }
        return callSpecialMethod(activityCenter, methodName, map, listener);
    }

    @Override
    public Object callSpecialMethod(String activityCenter, String methodName,
            final Map map, final SpecialMethodListener listener) {
        try {
            Map<String, String> activityCenterClassNameMap = getSupportingActivityCentersMap();
            String className = activityCenterClassNameMap.get(activityCenter);
            Object obj = GodSDK.getInstance()
                    .getPluginObjectByClassName(className)
                    .getPluginByType(PluginType.ACTIVITYCENTER);
            className = obj.getClass().getName();
            // The plugin method's return value is passed straight back to the caller, and map and
            // listener are handed to it unchanged.
            return ReflectUtils.invokeMethod(className, methodName,
                    new Class[] {Map.class, SpecialMethodListener.class}, obj,
                    new Object[] {map, listener});
        } catch (Exception e) {
            mDebug.e("callSpecialMethod " + methodName + "Exception", e);
            if (listener != null) {
                // On failure the listener's onCallFailed runs on the main thread with
                // CALL_FAILED/EXCEPTION and null data, and the method returns null. Because
                // listener is final, the Runnable can capture it.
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
        return null;
    }

    /**
     * initDefaultActivityCenterPriorityList uses this type's value as the bit mask to match plugin
     * types against.
     */
    @Override
    public PluginType getPluginType() {
        return PluginType.ACTIVITYCENTER;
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

}
