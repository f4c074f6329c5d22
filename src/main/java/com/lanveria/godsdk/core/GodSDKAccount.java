/*
 * Account requests from the app (login, switch, logout, login state, user ID, float view, access
 * token, special methods) are turned into reflective calls on account plugins from GodSDK's
 * configuration. Two structures are built lazily and then reused: a map from login tag to plugin
 * class name, and an ordered tag list whose first entry is the default tag. Overloads without a
 * tag resolve one, usually the default tag and sometimes a logged-in tag, then delegate to the
 * overload that takes a tag. That overload goes from tag to class name to plugin object, takes the
 * plugin's account part and calls a named method on it. Login, login state, user ID and the tagged
 * switch check GodSDK initialization first, and failures end as false, null, a log entry or a
 * listener callback.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.CallbackStatus.AccountStatus;
import com.lanveria.godsdk.callback.CallbackStatus.SpecialMethodStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.AppropriateMethodNameAdapter;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Routes account calls to plugins chosen by login tag and invokes each plugin's account part by
 * reflection. All results and failures go to the single AccountListener set here.
 */
public class GodSDKAccount implements IAccountPlugin {
    /**
     * Protocol calls look up the method by name and exact parameter types on this interface.
     * Optional methods such as getAccessToken(Activity) and special methods are looked up on the
     * plugin's concrete class instead.
     */
    private static final Class ACCOUNT_PLUGIN_PROTOCOL = AccountPluginProtocol.class;

    private static final String TAG = "GodSDKAccount";

    /**
     * Volatile, so the unlocked null check in getInstance sees an instance whose construction has
     * fully completed inside syncInit.
     */
    private static volatile GodSDKAccount instance = null;

    /**
     * The instance is created lazily. syncInit checks again under the class lock, so that method
     * creates only one instance.
     */
    public static GodSDKAccount getInstance() {
        if (null == instance) {
            syncInit();
        }
        return instance;
    }

    /**
     * Static synchronized, so it locks on the class object, and the second null check stops a
     * thread that waited on the lock from creating another instance.
     */
    private static synchronized void syncInit() {
        if (null == instance) {
            instance = new GodSDKAccount();
        }
    }

    /**
     * Written by setDebugMode and returned by getDebugMode; nothing else in this class reads it.
     */
    private boolean mDebugMode = false;
    private Debug mDebug = null;
    /**
     * This one listener is passed to plugins for login, switch and logout, and it is read again
     * inside each posted runnable. A listener set later therefore receives callbacks that were
     * queued earlier.
     */
    private AccountListener mAccountListener = null;
    /**
     * Null until the first getDefaultLoginTag call; after that it stays a list, possibly empty.
     */
    private List<String> mLoginTagPriorityList = null;
    /**
     * Read and written only inside synchronized methods on this instance. If two plugins report
     * the same tag, the later plugin in the list replaces the earlier one's class name.
     */
    private Map<String, String> mSupportingLoginTagsMap;

    private GodSDKAccount() {
        mDebug = new Debug(this);
    }

    @Override
    public void requestLogin(final Activity activity, final String loginTag) {

        mDebug.i("GodSDKAccount.requestLogin");

        // The not-initialized case and the exception case share main status 10100; sub status -4
        // and -2 tell them apart.
        if (!GodSDK.getInstance().isInitSuccess()) {
            // The listener is checked before posting, so nothing is queued when there is none. It
            // is checked again inside run because setAccountListener may clear or replace it
            // before the runnable executes. Every posted callback below follows this pattern.
            if (mAccountListener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(AccountStatus.LOGIN_FAILED);
                        status.setSubStatus(AccountStatus.SDK_NOT_INIT);
                        status.setMsg("请求登录时GodSDK未初始化");
                        if (mAccountListener != null) {
                            mAccountListener.onLoginFailed(status, loginTag);
                        }
                    }
                });
            }
            return;
        }

        // An existing login is reported as success with sub status 10001, and the plugin's login
        // is not called again.
        if (isLogined(activity, loginTag)) {
            if (mAccountListener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(AccountStatus.LOGIN_SUCCESS);
                        status.setSubStatus(AccountStatus.ALREADY_LOGINED);
                        status.setMsg("请求登录时已经登录过了");
                        if (mAccountListener != null) {
                            mAccountListener.onLoginSuccess(status, loginTag);
                        }
                    }
                });
            }
            return;
        }

        try {
            // Any exception thrown while resolving the tag, fetching the account part or making
            // the reflective call lands in the catch below and is reported as a login failure.
            SDKPluginProtocol protocol = getPluginObjectByLoginTag(loginTag);

            // Every reflective call in this method is made on this account part, not on the
            // protocol object itself.
            Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

            String methodName = "login";
            Class<?>[] parameterTypes = { Activity.class, AccountListener.class };
            // The plugin gets the shared listener directly, so success or failure of the login
            // itself is reported by the plugin.
            Object[] args = { activity, mAccountListener };

            // The return value is ignored; the outcome reaches the app only through the listener
            // passed in args.
            ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, methodName, parameterTypes,
                    accountPlugin, args);

        } catch (final Exception e) {
            // The exception is logged at once, while the failure callback is posted for later.
            mDebug.e("GodSDKAccount.requestLogin Exception", e);

            if (mAccountListener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(AccountStatus.LOGIN_FAILED);
                        status.setSubStatus(AccountStatus.EXCEPTION);
                        status.setMsg("请求登录发生异常");
                        if (mAccountListener != null) {
                            mAccountListener.onLoginFailed(status, loginTag);
                        }
                    }
                });
            }
        }

    }

    @Override
    public void requestLogin(final Activity activity) {

        // Any tag already logged in wins over the default tag.
        String loginTag = isLogined(activity);
        // isLogined(Activity) returns null both when the SDK is not initialized and when no tag is
        // logged in, so both cases fall through to the default-tag login.
        if (!TextUtils.isEmpty(loginTag)) {
            if (mAccountListener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(AccountStatus.LOGIN_SUCCESS);
                        status.setSubStatus(AccountStatus.ALREADY_LOGINED);
                        status.setMsg("请求登录时已经登录过了");
                        if (mAccountListener != null) {
                            mAccountListener.onLoginSuccess(status, loginTag);
                        }
                    }
                });
            }
            return;
        }

        // If the SDK is not initialized, the tag overload called next reports the not-initialized
        // failure. If there is no account plugin, the default tag is null and is passed on
        // unchanged.
        String defaultTag = getDefaultLoginTag();
        requestLogin(activity, defaultTag);
    }

    @Override
    public boolean isLogined(Activity activity, String loginTag) {

        // Before initialization every tag reads as not logged in. requestLogout relies on this
        // result, since it has no initialization check of its own.
        if (!GodSDK.getInstance().isInitSuccess()) {
            return false;
        }

        try {

            SDKPluginProtocol protocol = getPluginObjectByLoginTag(loginTag);

            Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

            String methodName = "isLogined";
            Class<?>[] parameterTypes = { Activity.class };
            Object[] args = { activity };

            // A null result from the plugin fails on unboxing; that exception is caught below and
            // reads as not logged in.
            boolean isLogined = (Boolean) ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL,
                    methodName, parameterTypes, accountPlugin, args);

            return isLogined;
        } catch (Exception e) {
            mDebug.e("GodSDKAccount.isLogined(String loginTag) Exception loginTag == " + loginTag, e);
        }

        return false;
    }

    @Override
    public String isLogined(Activity activity) {
        // Returns null rather than scanning the plugins when initialization has not succeeded.
        if (!GodSDK.getInstance().isInitSuccess()) {
            return null;
        }

        // If building the map failed, it is empty or only partly filled, and only the tags it
        // holds are checked.
        Map<String, String> supportingLoginTagsMap = getSupportLoginTagsMap();

        Set<String> keySet = supportingLoginTagsMap.keySet();
        // HashMap key order is unspecified, so when several tags are logged in, which one is
        // returned is not defined. A failure on one tag is logged and the next tag is still tried.
        for (String loginTag : keySet) {

            try {

                SDKPluginProtocol protocol = getPluginObjectByLoginTag(loginTag);

                Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

                String methodName = "isLogined";
                Class<?>[] parameterTypes = { Activity.class };
                Object[] args = { activity };

                // A null or non-Boolean result throws inside this try, so only that tag is skipped
                // and the loop moves on.
                boolean isLogined = (Boolean) ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL,
                        methodName, parameterTypes, accountPlugin, args);

                if (isLogined) {
                    return loginTag;
                }

            } catch (Exception e) {
                mDebug.e("GodSDKAccount.isLogined Exception", e);
            }
        }

        return null;

    }

    @Override
    public String getUserId(Activity activity, String loginTag) {

        // Before initialization no plugin is contacted and null is returned.
        if (!GodSDK.getInstance().isInitSuccess()) {
            return null;
        }

        try {
            SDKPluginProtocol protocol = getPluginObjectByLoginTag(loginTag);

            Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

            // The reflected name is "getUserID" as written; any failure returns null.
            String methodName = "getUserID";
            Class<?>[] parameterTypes = { Activity.class };
            Object[] args = { activity };

            // A result that is not a String throws ClassCastException, which the catch turns into
            // null.
            String userId = (String) ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL,
                    methodName, parameterTypes, accountPlugin, args);

            return userId;
        } catch (Exception e) {
            mDebug.e("GodSDKAccount.getUserId Exception", e);
            return null;
        }
    }

    @Override
    public boolean isSupportSwitchAccount() {
        String defaultTag = getDefaultLoginTag();
        // With no default tag, this reports false without asking any plugin.
        if (TextUtils.isEmpty(defaultTag)) {
            return false;
        }
        return isSupportSwitchAccount(defaultTag);
    }

    @Override
    public boolean isSupportSwitchAccount(String loginTag) {

        // There is no initialization check here; the answer comes straight from the plugin, and
        // any failure, including a null result that fails on unboxing, gives false.
        try {
            SDKPluginProtocol protocol = getPluginObjectByLoginTag(loginTag);

            Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

            String methodName = "isSupportSwitchAccount";
            // Null types and arguments are passed for this parameterless protocol call, as in the
            // other no-argument lookups below.
            Class<?>[] parameterTypes = null;
            Object[] args = null;

            boolean isSupportSwitchAccount = (Boolean) ReflectUtils.invokeMethod(
                    ACCOUNT_PLUGIN_PROTOCOL, methodName, parameterTypes, accountPlugin, args);

            return isSupportSwitchAccount;
        } catch (Exception e) {
            mDebug.e("isSupportSwitchAccount loginTag == " + loginTag + " Exception", e);
        }

        return false;
    }

    @Override
    public void requestSwitchAccount(final Activity activity, final String loginTag) {

        mDebug.i("GodSDKAccount.requestSwitchAccount");

        // Unlike the other failure callbacks, this one is delivered directly on the calling
        // thread, not posted through runOnMainThread.
        if (!GodSDK.getInstance().isInitSuccess()) {
            // Nothing is posted, so the one null check covers the call.
            if (mAccountListener != null) {
                CallbackStatus status = CallbackStatus.obtain();
                status.setMainStatus(AccountStatus.SWITCH_ACCOUNT_FAILED);
                status.setSubStatus(AccountStatus.SDK_NOT_INIT);
                status.setMsg("请求切换账号时GodSDK未初始化");
                mAccountListener.onSwitchAccountFailed(status, loginTag);
            }
            return;
        }

        // Without a login under this tag, a switch becomes a plain login request.
        if (isLogined(activity, loginTag)) {
            try {
                SDKPluginProtocol protocol = getPluginObjectByLoginTag(loginTag);

                Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

                String methodName = "switchAccount";
                Class<?>[] parameterTypes = { Activity.class, AccountListener.class };
                // The plugin receives the shared listener and reports the switch outcome itself.
                Object[] args = { activity, mAccountListener };

                ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, methodName, parameterTypes,
                        accountPlugin, args);

            } catch (Exception e) {
                // Only a failure to reach the plugin is reported here; a plugin that runs but
                // fails reports through the listener it was given.
                mDebug.e("requestSwitchAccount Exception ", e);
                if (mAccountListener != null) {
                    GodSDK.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            CallbackStatus status = CallbackStatus.obtain();
                            status.setMainStatus(AccountStatus.SWITCH_ACCOUNT_FAILED);
                            status.setSubStatus(AccountStatus.EXCEPTION);
                            status.setMsg("请求切换账号发生异常");
                            if (mAccountListener != null) {
                                mAccountListener.onSwitchAccountFailed(status, loginTag);
                            }
                        }
                    });
                }
            }
        } else {
            // The caller then receives onLoginSuccess or onLoginFailed, not a switch callback.
            requestLogin(activity, loginTag);
        }
    }

    @Override
    public void requestSwitchAccount(Activity activity) {
        // When several tags are logged in, which one comes back is not defined, so whether the
        // default-tag check below matches can vary.
        String loginTag = isLogined(activity);

        if (TextUtils.isEmpty(loginTag)) {
            // requestLogin(Activity) scans the logged-in state again before logging in with the
            // default tag.
            requestLogin(activity);
            return;
        }

        String defaultTag = getDefaultLoginTag();
        // A switch happens only when the logged-in tag is the default tag. Otherwise this returns
        // without any callback.
        if (defaultTag.equals(loginTag)) {
            requestSwitchAccount(activity, defaultTag);
        }
    }

    @Override
    public void setAccountListener(AccountListener accountListener) {
        // Plugins that already received the previous listener keep using it; only callbacks sent
        // from this class switch to the new one.
        mAccountListener = accountListener;
    }

    /* package */AccountListener getAccountListener() {
        // Package-private, so other classes in the core package can read the same shared listener.
        return mAccountListener;
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        mDebugMode = isDebugMode;
    }

    @Override
    public boolean getDebugMode() {
        return mDebugMode;
    }

    @Override
    public String getDebugTag() {
        return TAG;
    }

    @Override
    public PluginType getPluginType() {
        return PluginType.ACCOUNT;
    }

    @Override
    public Set<String> getSupportLoginTags() {
        // The key set is a live view backed by the internal map, not a copy.
        Map<String, String> supportingLoginTagsMap = getSupportLoginTagsMap();
        return supportingLoginTagsMap.keySet();
    }

    /**
     * Synchronized on the same instance as getDefaultLoginTag, so the map and the priority list
     * are never built at the same time. The nested call into the synchronized init method works
     * because Java monitors are reentrant.
     */
    private synchronized Map<String, String> getSupportLoginTagsMap() {
        if (mSupportingLoginTagsMap == null) {
            initSupportingLoginTags();
        }

        // noinspection ConstantConditions
        return mSupportingLoginTagsMap;
    }

    // Key LoginTag Value: className
    private synchronized void initSupportingLoginTags() {
        if (mSupportingLoginTagsMap == null) {
            // Assigned before the loop, so if the plugin list call throws, the map stays empty or
            // partly filled and is never built again.
            mSupportingLoginTagsMap = new HashMap<String, String>();

            try {
                // Uses GodSDK's plugin list for this plugin's type. The priority list below starts
                // instead from getPluginList and checks the type bits itself.
                List<GodSDKConfigParser.Plugin> pluginList = GodSDK.getInstance().getPluginListByType(this);
                for (GodSDKConfigParser.Plugin plugin : pluginList) {

                    String className = plugin.getClassName();
                    // Each plugin is asked for its tag through reflection. A null tag is skipped,
                    // but an empty tag is stored as a key.
                    String loginTag = getLoginTagByClassName(className);
                    if (loginTag != null) {
                        mSupportingLoginTagsMap.put(loginTag, className);
                    }
                }
            } catch (Exception e) {
                mDebug.e("initSupporingLoginTags Exception", e);
            }
        }
    }

    /**
     * Any failure in loading the plugin or reading its tag gives null, which the callers treat as
     * no tag.
     */
    private String getLoginTagByClassName(String className) {
        try {

            // Any exception from loading the plugin or from the reflective call is caught below.
            SDKPluginProtocol protocol = GodSDK.getInstance().getPluginObjectByClassName(className);

            Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

            String methodName = "getLoginTag";
            Class<?>[] parameterTypes = null;
            Object[] args = null;

            // A tag that is not a String throws ClassCastException and is treated as no tag.
            String loginTag = (String) ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL,
                    methodName, parameterTypes, accountPlugin, args);

            return loginTag;
        } catch (Exception e) {
            mDebug.e("getLoginTagByClassName Exception", e);
        }

        return null;
    }

    /**
     * Declares Exception so that each caller's own catch decides how a failed lookup is reported.
     */
    private SDKPluginProtocol getPluginObjectByLoginTag(String loginTag) throws Exception {
        Map<String, String> supportingMap = getSupportLoginTagsMap();

        // An unknown tag yields a null class name, which is passed on unchanged.
        String className = supportingMap.get(loginTag);
        return GodSDK.getInstance().getPluginObjectByClassName(className);
    }

    @Override
    public synchronized String getDefaultLoginTag() {
        // Built once on first use; every later call reads the list that exists.
        if (mLoginTagPriorityList == null) {
            initDefaultLoginTagPriorityList();
        }

        // The whole list is logged on every call.
        mDebug.i("getDefaultLoginTag mLoginTagPriorityList == " + mLoginTagPriorityList);

        if (mLoginTagPriorityList != null && mLoginTagPriorityList.size() > 0) {
            // For example, if getPluginList yields account plugins with tags "a" then "b", the
            // default is "a" for the life of this instance.
            return mLoginTagPriorityList.get(0);
        }

        return null;
    }

    /**
     * The list is assigned before it is filled, so it is built at most once: if the plugin list
     * yields no account tags, it stays empty and getDefaultLoginTag keeps returning null without
     * rebuilding. Order follows getPluginList, so the first matching plugin becomes the default.
     */
    private synchronized void initDefaultLoginTagPriorityList() {

        // Assigned here, outside the try, so a failure later in this method still leaves a
        // non-null list and the build is not repeated.
        if (mLoginTagPriorityList == null) {
            mLoginTagPriorityList = new ArrayList<String>();
        }

        // Called outside the try, so an exception here reaches the caller of getDefaultLoginTag. A
        // null list instead fails in the loop below and is caught by the outer handler.
        List<GodSDKConfigParser.Plugin> pluginList = GodSDK.getInstance().getPluginList();

        try {
            for (GodSDKConfigParser.Plugin plugin : pluginList) {
                try {
                    // A non-numeric plugin type is logged and only that plugin is skipped; the
                    // loop goes on.
                    int pluginType = Integer.valueOf(plugin.getPluginType());
                    // Integer.valueOf also throws NumberFormatException for a null type string, so
                    // such a plugin is skipped in the same way.
                    int accountType = getPluginType().getType();
                    // A plugin counts only if every bit of the account type is set in its type.
                    // With an account bit of 4, a plugin type of "6" gives 6 & 4 = 4 and is kept,
                    // while "3" gives 0 and is skipped.
                    int result = pluginType & accountType;
                    if (result == accountType) {
                        String className = plugin.getClassName();
                        // Tags are added in plugin order and duplicates are kept, but only the
                        // first entry is ever read.
                        String loginTag = getLoginTagByClassName(className);
                        // Null and empty tags are both skipped here, unlike the tag map, which
                        // skips only null.
                        if (!TextUtils.isEmpty(loginTag)) {
                            mLoginTagPriorityList.add(loginTag);
                        }
                    }
                } catch (NumberFormatException e) {
                    mDebug.e("Plugin Type NumberFormatException plugin.getPluginType() = "
                            + plugin.getPluginType(), e);
                }
            }
        } catch (Exception e) {
            // Any other exception stops the loop, and the tags added so far stay as the final
            // list.
            mDebug.e("initDefaultLoginTagPriorityList Exception", e);
        }
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // With no default tag, the answer is false without any lookup.
        String defaultTag = getDefaultLoginTag();
        if (TextUtils.isEmpty(defaultTag)) {
            return false;
        }
        return isSupportMethod(defaultTag, methodName);
    }

    @Override
    public boolean isSupportMethod(String loginTag, String methodName) {
        try {
            Map<String, String> supportingMap = getSupportLoginTagsMap();

            // An unknown tag leaves the class name null; whatever the lookup then throws is caught
            // and read as false.
            String className = supportingMap.get(loginTag);
            SDKPluginProtocol protocol = GodSDK.getInstance().getPluginObjectByClassName(className);

            Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

            // The class name is replaced by the concrete account part's class, so methods that are
            // not in AccountPluginProtocol can be found.
            className = accountPlugin.getClass().getName();

            mDebug.i("isSupportMethod className == " + className + " isLocalClass == "
                    + accountPlugin.getClass().isLocalClass() + ", isMemberClass == "
                    + accountPlugin.getClass().isMemberClass());

            // The method is looked up by name on the plugin's concrete class, with the (Map,
            // SpecialMethodListener) signature, not on the protocol interface.
            Method method = ReflectUtils.getMethod(className, methodName, new Class[] { Map.class,
                    SpecialMethodListener.class });

            // A missing method and a lookup that threw both read as unsupported.
            if (method == null) {
                return false;
            }

            return true;
        } catch (Exception e) {
            mDebug.e("isSupportMethod Exception", e);
        }

        return false;
    }

    @Override
    public Object callSpecialMethod(String methodName, final Map params,
            final SpecialMethodListener listener) {
        // The default tag is used even when another tag is the one logged in.
        String defaultTag = getDefaultLoginTag();
        // With no default tag, null is returned and the listener is not called.
        if (TextUtils.isEmpty(defaultTag)) {
            return null;
        }
        return callSpecialMethod(defaultTag, methodName, params, listener);
    }

    @Override
    public Object callSpecialMethod(String loginTag, String methodName, Map params,
            SpecialMethodListener listener) {

        try {
            Map<String, String> supportingMap = getSupportLoginTagsMap();

            String className = supportingMap.get(loginTag);
            SDKPluginProtocol protocol = GodSDK.getInstance().getPluginObjectByClassName(className);

            Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

            // The invocation targets the concrete class by name, as isSupportMethod does.
            className = accountPlugin.getClass().getName();

            Class<?>[] parameterTypes = new Class[] { Map.class, SpecialMethodListener.class };
            // params and the caller's listener are passed through unchanged; on success the plugin
            // decides whether and when the listener is called.
            Object[] args = new Object[] { params, listener };

            // The call goes to the concrete plugin class, so methods outside AccountPluginProtocol
            // can be reached. On failure the listener is told on the main thread, with main status
            // 30100 and sub status -2, and null is returned.
            Object result = ReflectUtils.invokeMethod(className, methodName, parameterTypes,
                    accountPlugin, args);

            // Whatever the plugin returns is passed back, so null can also mean a successful call
            // that returns nothing.
            return result;
        } catch (final Exception e) {
            mDebug.e("callSpecialMethod " + methodName + "Exception", e);

            if (listener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {

                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(SpecialMethodStatus.CALL_FAILED);
                        status.setSubStatus(SpecialMethodStatus.EXCEPTION);
                        status.setMsg("callSpecialMethod发生异常");
                        // This is the caller's listener, captured as final, not the shared account
                        // listener; the second argument is always null.
                        listener.onCallFailed(status, null);
                    }
                });
            }
        }

        return null;
    }

    @Override
    public boolean isSupportLogout() {
        String defaultTag = getDefaultLoginTag();
        if (TextUtils.isEmpty(defaultTag)) {
            return false;
        }
        return isSupportLogout(defaultTag);
    }

    @Override
    public boolean isSupportLogout(String loginTag) {

        try {
            // There is no initialization check here; any failure gives false.
            SDKPluginProtocol protocol = getPluginObjectByLoginTag(loginTag);

            Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

            String methodName = "isSupportLogout";
            Class<?>[] parameterTypes = null;
            Object[] args = null;

            boolean isSupportLogout = (Boolean) ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL,
                    methodName, parameterTypes, accountPlugin, args);

            return isSupportLogout;
        } catch (Exception e) {
            mDebug.e("isSupportLogout loginTag == " + loginTag + " Exception", e);
        }

        return false;
    }

    @Override
    public void requestLogout(final Activity activity) {
        // The default tag is used, not a logged-in one. For example, with default tag "a" and only
        // "b" logged in, the tagged overload finds "a" not logged in and reports logout success
        // with the not-logged-in sub status.
        String loginTag = getDefaultLoginTag();
        // Without a default tag, the failure is reported with a null login tag.
        if (TextUtils.isEmpty(loginTag)) {
            if (mAccountListener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(AccountStatus.LOGOUT_FAILED);
                        status.setSubStatus(AccountStatus.UNKNOWN);
                        status.setMsg("没有相应的LoginTag");
                        if (mAccountListener != null) {
                            mAccountListener.onLogoutFailed(status, null);
                        }
                    }
                });
            }

        } else {
            // Only a non-empty default tag reaches the tagged overload.
            requestLogout(activity, loginTag);
        }
    }

    @Override
    public void requestLogout(final Activity activity, final String loginTag) {

        // Logging out while not logged in is reported through onLogoutSuccess, with sub status -3
        // marking that case.
        if (!isLogined(activity, loginTag)) {
            // Before initialization isLogined returns false, so this path reports the
            // not-logged-in success instead of a failure.
            if (mAccountListener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(AccountStatus.LOGOUT_SUCCESS);
                        status.setSubStatus(AccountStatus.NOT_LOGININED);
                        status.setMsg("请求登出时并未登录");
                        if (mAccountListener != null) {
                            mAccountListener.onLogoutSuccess(status, loginTag);
                        }
                    }
                });
            }
            return;
        }

        try {
            SDKPluginProtocol protocol = getPluginObjectByLoginTag(loginTag);

            Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

            String methodName = "logout";
            Class<?>[] parameterTypes = { Activity.class, AccountListener.class };
            // As with login, the plugin receives the shared listener and reports the logout result
            // itself.
            Object[] args = { activity, mAccountListener };

            ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, methodName, parameterTypes,
                    accountPlugin, args);

        } catch (Exception e) {
            mDebug.e("requestLogout " + loginTag + " Exception ", e);

            if (mAccountListener != null) {
                GodSDK.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(AccountStatus.LOGOUT_FAILED);
                        status.setSubStatus(AccountStatus.EXCEPTION);
                        status.setMsg("请求退出发生异常");
                        if (mAccountListener != null) {
                            mAccountListener.onLogoutFailed(status, loginTag);
                        }
                    }
                });
            }

        }

    }

    @Override
    public boolean isFloatViewRequired() {
        String defaultTag = getDefaultLoginTag();
        if (TextUtils.isEmpty(defaultTag)) {
            return false;
        }
        return isFloatViewRequired(defaultTag);
    }

    @Override
    public boolean isFloatViewRequired(String loginTag) {
        // There is no initialization check here; the plugin's answer is returned directly.
        try {
            SDKPluginProtocol protocol = getPluginObjectByLoginTag(loginTag);

            Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

            String methodName = "isFloatViewRequired";
            Class<?>[] parameterTypes = null;
            Object[] args = null;

            // A null result fails on unboxing and is caught, so it reads as false.
            return (Boolean) ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL,
                    methodName, parameterTypes, accountPlugin, args);

        } catch (Exception e) {
            mDebug.e("isFloatViewRequired " + loginTag + " Exception ", e);
        }

        return false;
    }

    @Override
    public void showFloatView(Activity activity) {
        // A null default tag is passed on; the resulting failure is only logged.
        String defaultTag = getDefaultLoginTag();
        showFloatView(activity, defaultTag);
    }

    @Override
    public void showFloatView(Activity activity, String loginTag) {
        try {
            SDKPluginProtocol protocol = getPluginObjectByLoginTag(loginTag);

            Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

            String methodName = "showFloatView";
            Class<?>[] parameterTypes = { Activity.class };
            Object[] args = { activity };

            ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, methodName, parameterTypes,
                    accountPlugin, args);

        } catch (Exception e) {
            // A failure is only logged, and the caller gets no callback or return value to detect
            // it.
            mDebug.e("showFloatView " + loginTag + " Exception ", e);
        }
    }

    @Override
    public void hideFloatView(Activity activity) {
        String defaultTag = getDefaultLoginTag();
        hideFloatView(activity, defaultTag);
    }

    @Override
    public void hideFloatView(Activity activity, String loginTag) {
        try {
            SDKPluginProtocol protocol = getPluginObjectByLoginTag(loginTag);

            Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

            String methodName = "hideFloatView";
            Class<?>[] parameterTypes = { Activity.class };
            Object[] args = { activity };

            ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, methodName, parameterTypes,
                    accountPlugin, args);

        } catch (Exception e) {
            mDebug.e("hideFloatView " + loginTag + " Exception ", e);
        }
    }

    @Override
    public String getAccessToken(Activity activity) {
        // The default tag is used without checking whether it is the tag that is logged in.
        String defaultTag = getDefaultLoginTag();
        return getAccessToken(activity, defaultTag);
    }

    @Override
    public String getAccessToken(Activity activity, String loginTag) {
        String accessToken = null;

        try {
            SDKPluginProtocol protocol = getPluginObjectByLoginTag(loginTag);

            Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

            // The concrete plugin class is checked first for getAccessToken(Activity). Only if
            // that is absent is an adapted method name tried, with the special-method signature,
            // the activity under the "Activity" key and a null listener. If neither exists, null
            // is returned.
            if (isSupportAppointMethod("getAccessToken", loginTag)) {

                // The call is made on the concrete class with a single Activity argument; a
                // non-String result throws and leaves accessToken null.
                accessToken = (String) ReflectUtils.invokeMethod(accountPlugin.getClass(),
                        "getAccessToken", new Class[] { Activity.class }, accountPlugin,
                        new Object[] { activity });

            } else {

                String methodName = findAppropriateMethodName("getAccessToken", loginTag);

                if (isSupportMethod(loginTag, methodName)) {
                    // The adapted method receives its activity only through this map under the key
                    // "Activity".
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("Activity", activity);

                    // The listener is null, so the plugin has to return the token directly rather
                    // than report it through a callback.
                    accessToken = (String) ReflectUtils.invokeMethod(accountPlugin.getClass(), methodName,
                            new Class[] { Map.class, SpecialMethodListener.class }, accountPlugin,
                            new Object[] { map, null });
                }
            }

        } catch (Exception e) {
            mDebug.e("getAccessToken " + loginTag + " Exception ", e);
        }

        return accessToken;
    }

    @Override
    public Map<String, Object> getLoginExtraInfos(Activity activity) {

        // With nothing logged in, this starts a login as a side effect and returns null at once.
        // It does not wait for the result.
        String loginTag = isLogined(activity);
        if (TextUtils.isEmpty(loginTag)) {
            // The login is only started; a later call is needed once the listener reports success.
            requestLogin(activity);
            return null;
        }
        String defaultTag = getDefaultLoginTag();
        // Extra infos are returned only when the logged-in tag is the default tag; a different
        // logged-in tag yields null.
        if (defaultTag.equals(loginTag)) {
            return getLoginExtraInfos(activity, loginTag);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> getLoginExtraInfos(Activity activity, String loginTag) {
        // Stays null unless the tag is logged in and one of the two lookups finds a method that
        // returns normally.
        Map<String, Object> extraInfos = null;

        // isLogined includes the initialization check, so before initialization no plugin is
        // contacted and null is returned.
        if (isLogined(activity, loginTag)) {
            try {
                SDKPluginProtocol protocol = getPluginObjectByLoginTag(loginTag);

                Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

                // The same two-step lookup as getAccessToken: a direct (Activity) method on the
                // concrete class first, then the adapted special-method name.
                if (isSupportAppointMethod("getLoginExtraInfos", loginTag)) {

                    // The raw Map cast is unchecked, so entries of the wrong type fail only later,
                    // where they are used.
                    extraInfos = (Map) ReflectUtils.invokeMethod(accountPlugin.getClass(),
                            "getLoginExtraInfos", new Class[] { Activity.class }, accountPlugin,
                            new Object[] { activity });

                } else {

                    String methodName = findAppropriateMethodName("getLoginExtraInfos", loginTag);

                    if (isSupportMethod(loginTag, methodName)) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("Activity", activity);

                        // As in getAccessToken, the activity goes in under the "Activity" key with
                        // a null listener, and the map comes back as the return value.
                        extraInfos = (Map) ReflectUtils.invokeMethod(accountPlugin.getClass(), methodName,
                                new Class[] { Map.class, SpecialMethodListener.class },
                                accountPlugin, new Object[] { map, null });
                    }
                }

            } catch (Exception e) {
                mDebug.e("getLoginExtraInfos " + loginTag + " Exception ", e);
            }
        }

        return extraInfos;
    }

    private boolean isSupportAppointMethod(String methodName, String loginTag) {
        try {
            Map<String, String> supportingMap = getSupportLoginTagsMap();

            String className = supportingMap.get(loginTag);
            SDKPluginProtocol protocol = GodSDK.getInstance().getPluginObjectByClassName(className);

            Object accountPlugin = protocol.getPluginByType(PluginType.ACCOUNT);

            // Each call reloads the plugin and logs its class details before the lookup.
            className = accountPlugin.getClass().getName();

            mDebug.i("isSupportAppointMethod className == " + className + " isLocalClass == "
                    + accountPlugin.getClass().isLocalClass() + ", isMemberClass == "
                    + accountPlugin.getClass().isMemberClass());

            // True only when the concrete plugin class has this method taking a single Activity.
            // Any lookup failure reads as false.
            Method method = ReflectUtils.getMethod(className, methodName, new Class[] {
                            Activity.class });

            if (method == null) {
                return false;
            }

            return true;
        } catch (Exception e) {
            mDebug.e("isSupportAppointMethod Exception", e);
        }

        return false;
    }

    private String findAppropriateMethodName(String origMethodName, String loginTag) {
        // Each call delegates afresh; the adapted name is not cached here.
        return AppropriateMethodNameAdapter.getSuitableMethod(origMethodName, loginTag);
    }
}
