/*
 * Routes every push operation to a single plugin, the first configured plugin whose type bits
 * include PUSH. Each call to that plugin goes by reflection through a PushPluginProtocol method
 * or, for special methods, through the plugin's concrete class. The candidate class list and the
 * push name are computed lazily once and cached in the singleton. Failures are logged; where a
 * listener exists, they are reported to it as a CallbackStatus posted to the main thread. Raw push
 * data and registration ids reach the app as package-scoped broadcasts.
 */
package com.lanveria.godsdk.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.CallbackStatus.PushStatus;
import com.lanveria.godsdk.callback.CallbackStatus.SpecialMethodStatus;
import com.lanveria.godsdk.callback.PushListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.PushPluginProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every public operation resolves the plugin object again through getDefaultPushObject, so all of
 * them hit the same first-priority class.
 */
public class GodSDKPush implements IPushPlugin {
    private static final String TAG = "GodSDKPush";

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully constructed object
     * once the reference is non-null.
     */
    private static volatile GodSDKPush instance = null;

    private Debug mDebug = new Debug(this);

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and
     * syncInit repeats the test under the class lock so only one instance is ever created.
     */
    public static GodSDKPush getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new GodSDKPush();
        }
    }

    /**
     * Only stored and returned here; nothing in this class branches on it.
     */
    private boolean mDebugMode = false;

    private GodSDKPush() {
    }

    @Override
    public PluginType getPluginType() {
        return PluginType.PUSH;
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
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
     * Class names of push-capable plugins in config order; only element 0 is used. It stays
     * non-null after the first scan, even when that scan found nothing, so the scan is never
     * repeated.
     */
    private List<String> mPushClassNamePriorityList;

    /**
     * Returns null when no plugin qualified; that null then goes on to getPluginObjectByClassName,
     * and any exception from there reaches the caller's catch.
     */
    private synchronized String getDefaultPushClassName() {
        if (mPushClassNamePriorityList == null) {
            initDefaultPushPriorityList();
        }
        mDebug.i("getDefaultPushClassName mPushClassNamePriorityList == "
                + mPushClassNamePriorityList);
        if (mPushClassNamePriorityList != null && mPushClassNamePriorityList.size() > 0) {
            return mPushClassNamePriorityList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Synchronized with getDefaultPushClassName on the same instance lock, so concurrent first
     * calls cannot both fill the list.
     */
    private synchronized void initDefaultPushPriorityList() {
        if (mPushClassNamePriorityList == null) {
            mPushClassNamePriorityList = new ArrayList<String>();
        }
        // The plugin list comes from GodSDK, so GodSDK's configuration must already be loaded
        // before the first push call, or the cached list may stay empty.
        List<GodSDKConfigParser.Plugin> pluginList = GodSDK.getInstance().getPluginList();
        try {
            for (GodSDKConfigParser.Plugin plugin : pluginList) {
                try {
                    // Matches when every PUSH bit is set in the plugin's numeric type string. For
                    // example, with a push bit of 4, type "6" (binary 110) gives 6 & 4 = 4 and
                    // matches, while "3" gives 0 and is skipped.
                    if ((Integer.valueOf(plugin.getPluginType()) & getPluginType().getType()) == getPluginType()
                            .getType()) {
                        String className = plugin.getClassName();
                        if (!TextUtils.isEmpty(className)) {
                            mPushClassNamePriorityList.add(className);
                        }
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric type string skips only that plugin; the scan continues with
                    // the next one.
                    mDebug.e("initDefaultPushPriorityList Plugin Type NumberFormatException "
                            + "plugin.getPluginType() = " + plugin.getPluginType(), e);
                }
            }
        } catch (Exception e) {
            // Any other failure, such as a null plugin list, ends the scan and keeps the names
            // added before it.
            mDebug.e("initDefaultPushPriorityList Exception", e);
        }
    }

    /**
     * Throws instead of returning null on failure, so each caller handles the failure in its own
     * catch block.
     */
    private Object getDefaultPushObject() throws Exception {
        String className = getDefaultPushClassName();
        Object pluginObject = GodSDK.getInstance().getPluginObjectByClassName(className)
                .getPluginByType(PluginType.PUSH);
        return pluginObject;
    }

    /**
     * Shared by all alias and tag operations. It is passed straight to the plugin, which reports
     * results itself; this class only reports "not supported" and exception failures.
     */
    private PushListener mPushListener;

    /**
     * Methods are looked up on the protocol type rather than on the plugin's class, so the plugin
     * object must be usable as a PushPluginProtocol for these calls to succeed.
     */
    private static final Class PUSH_PLUGIN_PROTOCOL = PushPluginProtocol.class;

    @Override
    public void setPushListener(PushListener pushListener) {
        mPushListener = pushListener;
    }

    PushListener getPushListener() {
        return mPushListener;
    }

    /**
     * Failures are only logged; no listener is notified for turning push on or off.
     */
    @Override
    public void turnOnPush(Context context) {
        try {
            Object pluginObject = getDefaultPushObject();
            ReflectUtils.invokeMethod(PUSH_PLUGIN_PROTOCOL, "turnOnPush", new Class[] {
                Context.class
            }, pluginObject, new Object[] {
                context
            });
        } catch (Exception e) {
            mDebug.e("GodSDKPush.turnOnPush Exception", e);
        }
    }

    @Override
    public void turnOffPush(Context context) {
        try {
            Object pluginObject = getDefaultPushObject();
            ReflectUtils.invokeMethod(PUSH_PLUGIN_PROTOCOL, "turnOffPush", new Class[] {
                Context.class
            }, pluginObject, new Object[] {
                context
            });
        } catch (Exception e) {
            mDebug.e("GodSDKPush.turnOffPush Exception", e);
        }
    }

    /**
     * The Boolean result is unboxed, so a null from the plugin throws, is caught, and yields false
     * like any other failure.
     */
    @Override
    public boolean isSupportAddAlias() {
        try {
            Object pluginObject = getDefaultPushObject();
            boolean isSupportAddAlias = (Boolean)ReflectUtils.invokeMethod(PUSH_PLUGIN_PROTOCOL, "isSupportAddAlias", null,
                    pluginObject, null);
            return isSupportAddAlias;
        } catch (Exception e) {
            mDebug.e("GodSDKPush.isSupportAddAlias Exception", e);
        }
        return false;
    }

    /**
     * Resolves the plugin object twice, once in the support check and once for the call. The
     * listener handed to the plugin is the one set at call time.
     */
    @Override
    public void addAlias(final Context context, final String alias) {
        if (!isSupportAddAlias()) {
            if (mPushListener != null) {
                // Failure callbacks are posted to the main thread. The listener is read again when
                // the runnable runs, so a listener replaced in between receives the callback and a
                // cleared one receives nothing.
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(PushStatus.ADD_ALIAS_FAILED);
                        status.setSubStatus(PushStatus.ADD_ALIAS_NOT_SUPPORT);
                        status.setMsg("不支持添加别名");
                        if (mPushListener != null) {
                            mPushListener.onAddAliasFailed(status, getPushName());
                        }
                    }
                });
            }

        } else {
            try {
                Object pluginObject = getDefaultPushObject();
                // From here the plugin owns success and failure reporting through the listener
                // passed as the third argument.
                ReflectUtils.invokeMethod(PUSH_PLUGIN_PROTOCOL, "addAlias", new Class[] {
                        Context.class, String.class, PushListener.class
                }, pluginObject, new Object[] {
                        context, alias, mPushListener
                });
            } catch (Exception e) {
                mDebug.e("GodSDKPush.addAlias Exception", e);
                // Only exceptions thrown while resolving or invoking the plugin reach this path;
                // failures the plugin reports itself come through the listener directly.
                if (mPushListener != null) {
                    GodSDK.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            CallbackStatus status = CallbackStatus.obtain();
                            status.setMainStatus(PushStatus.ADD_ALIAS_FAILED);
                            status.setSubStatus(PushStatus.EXCEPTION);
                            status.setMsg("添加别名异常");
                            if (mPushListener != null) {
                                mPushListener.onAddAliasFailed(status, getPushName());
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Same rule as isSupportAddAlias: an exception or a null result means false.
     */
    @Override
    public boolean isSupportRemoveAlias() {
        try {
            Object pluginObject = getDefaultPushObject();
            boolean isSupportRemoveAlias = (Boolean)ReflectUtils.invokeMethod(PUSH_PLUGIN_PROTOCOL, "isSupportRemoveAlias",
                    null, pluginObject, null);
            return isSupportRemoveAlias;
        } catch (Exception e) {
            mDebug.e("GodSDKPush.isSupportRemoveAlias Exception", e);
        }
        return false;
    }

    /**
     * Same flow as addAlias: an unsupported or failed call gives a main-thread REMOVE_ALIAS_FAILED
     * callback, and otherwise the plugin reports through the listener.
     */
    @Override
    public void removeAlias(final Context context, final String alias) {
        if (!isSupportRemoveAlias()) {
            if (mPushListener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(PushStatus.REMOVE_ALIAS_FAILED);
                        status.setSubStatus(PushStatus.REMOVE_ALIAS_NOT_SUPPORT);
                        status.setMsg("不支持去除别名");
                        if (mPushListener != null) {
                            mPushListener.onRemoveAliasFailed(status, getPushName());
                        }
                    }
                });
            }

        } else {
            try {
                Object pluginObject = getDefaultPushObject();
                ReflectUtils.invokeMethod(PUSH_PLUGIN_PROTOCOL, "removeAlias", new Class[] {
                        Context.class, String.class, PushListener.class
                }, pluginObject, new Object[] {
                        context, alias, mPushListener
                });
            } catch (Exception e) {
                mDebug.e("GodSDKPush.removeAlias Exception", e);
                if (mPushListener != null) {
                    GodSDK.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            CallbackStatus status = CallbackStatus.obtain();
                            status.setMainStatus(PushStatus.REMOVE_ALIAS_FAILED);
                            status.setSubStatus(PushStatus.EXCEPTION);
                            status.setMsg("去除别名异常");
                            if (mPushListener != null) {
                                mPushListener.onRemoveAliasFailed(status, getPushName());
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean isSupportSetTags() {
        try {
            Object pluginObject = getDefaultPushObject();
            boolean isSupportSetTags = (Boolean)ReflectUtils.invokeMethod(PUSH_PLUGIN_PROTOCOL, "isSupportSetTags", null, pluginObject,
                    null);
            return isSupportSetTags;
        } catch (Exception e) {
            mDebug.e("GodSDKPush.isSupportSetTags Exception", e);
        }
        return false;
    }

    /**
     * Same flow as addAlias, using the SET_TAGS statuses; the tag list is passed to the plugin as
     * given.
     */
    @Override
    public void setTags(final Context context, final List<String> tagList) {
        if (!isSupportSetTags()) {
            if (mPushListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(PushStatus.SET_TAGS_FAILED);
                        status.setSubStatus(PushStatus.SET_TAGS_NOT_SUPPORT);
                        status.setMsg("不支持设置标签");
                        if (mPushListener != null) {
                            mPushListener.onSetTagsFailed(status, getPushName());
                        }
                    }
                });
            }
        } else {
            try {
                Object pluginObject = getDefaultPushObject();
                // Declared with List.class, so the plugin's method must take a java.util.List
                // parameter for the lookup to match.
                ReflectUtils.invokeMethod(PUSH_PLUGIN_PROTOCOL, "setTags", new Class[] {
                        Context.class, List.class, PushListener.class
                }, pluginObject, new Object[] {
                        context, tagList, mPushListener
                });
            } catch (Exception e) {
                mDebug.e("GodSDKPush.setTags Exception", e);
                if (mPushListener != null) {
                    GodSDK.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            CallbackStatus status = CallbackStatus.obtain();
                            status.setMainStatus(PushStatus.SET_TAGS_FAILED);
                            status.setSubStatus(PushStatus.EXCEPTION);
                            status.setMsg("设置标签异常");
                            if (mPushListener != null) {
                                mPushListener.onSetTagsFailed(status, getPushName());
                            }

                        }
                    });
                }
            }
        }
    }

    /**
     * Resolves the protocol method by the exact name given here; any lookup failure is caught and
     * gives false.
     */
    @Override
    public boolean isSupportRemoveTags() {
        try {
            Object pluginObject = getDefaultPushObject();
            boolean isSupportRemoveTags = (Boolean)ReflectUtils.invokeMethod(PUSH_PLUGIN_PROTOCOL, "isSupportRemovetTags", null,
                    pluginObject, null);
            return isSupportRemoveTags;
        } catch (Exception e) {
            mDebug.e("GodSDKPush.isSupportRemovetTags Exception", e);
        }
        return false;
    }

    /**
     * Same flow as setTags, using the REMOVE_TAGS statuses and onRemoveTagsFailed.
     */
    @Override
    public void removeTags(final Context context, final List<String> tagList) {
        if (!isSupportRemoveTags()) {
            if (mPushListener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(PushStatus.REMOVE_TAGS_FAILED);
                        status.setSubStatus(PushStatus.REMOVE_TAGS_NOT_SUPPORT);
                        status.setMsg("不支持去除标签");
                        if (mPushListener != null) {
                            mPushListener.onRemoveTagsFailed(status, getPushName());
                        }
                    }
                });
            }

        } else {
            try {
                Object pluginObject = getDefaultPushObject();
                ReflectUtils.invokeMethod(PUSH_PLUGIN_PROTOCOL, "removeTags", new Class[] {
                        Context.class, List.class, PushListener.class
                }, pluginObject, new Object[] {
                        context, tagList, mPushListener
                });
            } catch (Exception e) {
                mDebug.e("GodSDKPush.removeTags Exception", e);
                if (mPushListener != null) {
                    GodSDK.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            CallbackStatus status = CallbackStatus.obtain();
                            status.setMainStatus(PushStatus.REMOVE_TAGS_FAILED);
                            status.setSubStatus(PushStatus.EXCEPTION);
                            status.setMsg("去除标签异常");
                            if (mPushListener != null) {
                                mPushListener.onRemoveTagsFailed(status, getPushName());
                            }
                        }
                    });

                }
            }
        }
    }

	/**
	 * Returns the plugin's id as is, or null when the plugin cannot be resolved or the call
	 * throws.
	 */
	@Override
    public String getRegistrationId(Context context) {
        try {
            Object pluginObject = getDefaultPushObject();
            String registrationId = (String)ReflectUtils.invokeMethod(PUSH_PLUGIN_PROTOCOL, "getRegistrationId", new Class[] {
                Context.class
            }, pluginObject, new Object[] {
                context, 
            });
            return registrationId;
        } catch (Exception e) {
            mDebug.e("GodSDKPush.getRegistrationId Exception", e);
        }
        return null;
    }

    /**
     * Action strings for the two broadcasts below; receivers filter on these to get push data.
     */
    public final class Action {

        public static final String RECEIVE_RAW_DATA = "com.lanveria.godsdk.action.GodSDKPush.RECEIVE_RAW_DATA";
        public static final String RECEIVE_REGISTRATION_ID = "com.lanveria.godsdk.action.GodSDKPush.RECEIVE_REGISTRATION_ID";

    }

    /**
     * Extra keys carried by those broadcasts: both carry PUSH_NAME, plus either RAW_DATA or
     * REGISTRATION_ID.
     */
    public final class BundleKey {
        public static final String RAW_DATA = "rawData";
        public static final String PUSH_NAME = "pushName";
        public static final String REGISTRATION_ID = "registrationId";

    }

    /**
     * Package-private and static, so it does not depend on the singleton.
     */
    static void broadcastReceiveRawData(Context context, String pushRawData, String pushName) {
        Intent intent = new Intent();
        intent.setAction(Action.RECEIVE_RAW_DATA);
        // Limiting the intent to the app's own package keeps other installed apps from receiving
        // the push payload.
        intent.setPackage(context.getPackageName());
        intent.putExtra(BundleKey.RAW_DATA, pushRawData);
        intent.putExtra(BundleKey.PUSH_NAME, pushName);
        context.sendBroadcast(intent);
    }

    static void broadcastGetRegistrationId(Context context, String registrationId, String pushName) {
        Intent intent = new Intent();
        intent.setAction(Action.RECEIVE_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(BundleKey.REGISTRATION_ID, registrationId);
        intent.putExtra(BundleKey.PUSH_NAME, pushName);
        context.sendBroadcast(intent);
    }

	/**
	 * Looks the method up on the plugin's concrete class, not on the protocol, because special
	 * methods fall outside PushPluginProtocol. Only the (Map, SpecialMethodListener) signature
	 * counts, so a same-named method with other parameters still gives false.
	 */
	@Override
    public boolean isSupportMethod(String methodName) {
        try {
            Object pluginObject = getDefaultPushObject();
            String className = pluginObject.getClass().getName();

            if (ReflectUtils.getMethod(className, methodName, new Class[] {
                Map.class, SpecialMethodListener.class
            }) == null) {
                return false;
            }

            return true;

        } catch (Exception e) {
            mDebug.e("isSupportMethod Exception", e);
        }
        return false;
    }

    /**
     * The flag is ignored; with only one push plugin in use, there is nothing to select between.
     */
    @Override
    public boolean isSupportMethod(String flag, String methodName) {
        return isSupportMethod(methodName);
    }

    /**
     * Returns whatever the plugin method returns, or null if the call fails; the caller cannot
     * tell a failure from a method that returned null.
     */
    @Override
    public Object callSpecialMethod(String methodName, Map arguments, final SpecialMethodListener listener) {
        Object returnObj = null;

        try {
            Object pluginObject = getDefaultPushObject();
            String className = pluginObject.getClass().getName();

            returnObj = ReflectUtils.invokeMethod(className, methodName, new Class[] {
                Map.class, SpecialMethodListener.class
            }, pluginObject, new Object[] {
                arguments, listener
            });

        } catch (Exception e) {
            mDebug.e("callSpecialMethod " + methodName + "Exception", e);

            // The listener is a final captured parameter, so unlike the push callbacks it does not
            // need a second null check inside the runnable.
            if (listener != null) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(SpecialMethodStatus.CALL_FAILED);
                        status.setSubStatus(SpecialMethodStatus.EXCEPTION);
                        status.setMsg("callSpecialMethod发生异常");
                        // No push name is passed here; the second argument is always null on this
                        // failure path.
                        listener.onCallFailed(status, null);
                    }
                });
            }
        }
        return returnObj;

    }

    /**
     * The flag is ignored here as well, and the call goes to the same default plugin.
     */
    @Override
    public Object callSpecialMethod(String flag, String methodName, Map arguments, SpecialMethodListener listener) {
        return callSpecialMethod(methodName, arguments, listener);
    }

    /**
     * Cached once non-null. A null result from the plugin, or a failure, leaves it null, so the
     * next getPushName call tries again.
     */
    private String mPushName;

    /**
     * The unsynchronized null check makes cached reads lock-free, and initPushName repeats the
     * check under the lock. The failure callbacks call this too, so it can trigger a reflective
     * call on the main thread.
     */
    @Override
    public String getPushName() {
        if (mPushName == null) {
            initPushName();
        }
        return mPushName;
    }

    private synchronized void initPushName() {
        if (mPushName == null) {

            try {
                Object pluginObject = getDefaultPushObject();
                // Also used as the second argument of every failure callback, so a plugin that
                // fails here makes those callbacks carry a null name.
                mPushName = (String)ReflectUtils.invokeMethod(PUSH_PLUGIN_PROTOCOL, "getPushName", null, pluginObject, null);
            } catch (Exception e) {
                mDebug.e("getPushName Exception", e);
            }
        }
    }

}
