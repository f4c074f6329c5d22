/*
 * Stand-in for a channel SDK: the third-party sign-in, billing, ads, analytics, push, share,
 * invite and activity-centre services that a game ships as GodSDK plugins. It is none of them:
 * it keeps its state in memory, answers at once, and logs (android.util.Log, tagged with its
 * class's simple name) each call that has no answer of its own. Its names (login tag, pmodes,
 * channels) come from its <Params> in GodSDKPlugins.xml. Billing answers unpaid until a test's
 * own call of setPaid(true).
 */
package com.lanveria.godsdk.stubs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.ActivityCenterListener;
import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.AdsListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.CallbackStatus.AccountStatus;
import com.lanveria.godsdk.callback.CallbackStatus.ActivityCenterStatus;
import com.lanveria.godsdk.callback.CallbackStatus.AdsStatus;
import com.lanveria.godsdk.callback.CallbackStatus.IAPStatus;
import com.lanveria.godsdk.callback.CallbackStatus.PushStatus;
import com.lanveria.godsdk.callback.CallbackStatus.SDKStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.InviteListener;
import com.lanveria.godsdk.callback.PushListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.AdsMode;
import com.lanveria.godsdk.core.AdsType;
import com.lanveria.godsdk.core.PluginType;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.lanveria.godsdk.protocol.ActivityCenterPluginProtocol;
import com.lanveria.godsdk.protocol.AdsPluginProtocol;
import com.lanveria.godsdk.protocol.AnalyticsPluginProtocol;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.InvitePluginProtocol;
import com.lanveria.godsdk.protocol.PushPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.lanveria.godsdk.protocol.SharePluginProtocol;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubChannelPlugin implements SDKPluginProtocol, AccountPluginProtocol,
        IAPPluginProtocol, AdsPluginProtocol, AnalyticsPluginProtocol, PushPluginProtocol,
        SharePluginProtocol, InvitePluginProtocol, ActivityCenterPluginProtocol,
        ActivityLifeCycleListener {

    private final String mTag = getClass().getSimpleName();
    private Map<String, String> mParams = new HashMap<String, String>();
    private String mUserId;
    private String mAccessToken;
    private boolean mPaid = false;
    private float mPoints;
    private String mRegistrationId;
    private final Set<String> mAliases = new HashSet<String>();
    private final Set<String> mPushTags = new HashSet<String>();

    // ---- SDK ----

    /**
     * Fails, as a channel SDK does, when the game's manifest does not ask for the network.
     */
    @Override
    public boolean initSDK(Activity activity, Map<String, String> params, SDKListener sdkListener) {
        mParams = params;
        if (!declaresPermission(activity, Manifest.permission.INTERNET)) {
            log("initSDK: the manifest lacks " + Manifest.permission.INTERNET);
            return false;
        }
        mPoints = Float.parseFloat(param("adsPoints", "0"));
        sdkListener.onInitSuccess(status(SDKStatus.INIT_SUCCESS, mTag + " initialised"));
        return true;
    }

    private static boolean declaresPermission(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public Object getPluginByType(PluginType pluginType) {
        return this;
    }

    @Override
    public ActivityLifeCycleListener getActivityLifeCycleListener() {
        return this;
    }

    @Override
    public boolean isQuitRequired() {
        return Boolean.parseBoolean(param("quitRequired", "false"));
    }

    /**
     * Asks the player, as a channel's exit dialog does.
     */
    @Override
    public void quit(Activity activity, final SDKListener sdkListener) {
        new AlertDialog.Builder(activity).setMessage(mTag + ": 退出游戏?")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sdkListener.onQuitSuccess(status(SDKStatus.QUIT_SUCCESS, mTag));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sdkListener.onQuitCancel(status(SDKStatus.QUIT_CANCEL, mTag));
                    }
                }).show();
    }

    @Override
    public void release(Activity activity) {
        log("release");
    }

    // ---- account ----

    @Override
    public String getLoginTag() {
        return param("loginTag", null);
    }

    @Override
    public void login(Activity activity, AccountListener accountListener) {
        signIn();
        accountListener.onLoginSuccess(status(AccountStatus.LOGIN_SUCCESS, mUserId), getLoginTag());
    }

    private void signIn() {
        mUserId = getLoginTag() + ":" + UUID.randomUUID();
        mAccessToken = UUID.randomUUID().toString();
    }

    @Override
    public boolean isLogined(Activity activity) {
        return mUserId != null;
    }

    @Override
    public String getUserID(Activity activity) {
        return mUserId;
    }

    @Override
    public boolean isSupportSwitchAccount() {
        return true;
    }

    @Override
    public void switchAccount(Activity activity, AccountListener accountListener) {
        signIn();
        accountListener.onSwitchAccountSuccess(
                status(AccountStatus.SWITCH_ACCOUNT_SUCCESS, mUserId), getLoginTag());
    }

    @Override
    public boolean isSupportLogout() {
        return true;
    }

    @Override
    public void logout(Activity activity, AccountListener accountListener) {
        mUserId = null;
        mAccessToken = null;
        accountListener.onLogoutSuccess(status(AccountStatus.LOGOUT_SUCCESS, null), getLoginTag());
    }

    @Override
    public boolean isFloatViewRequired() {
        return Boolean.parseBoolean(param("floatViewRequired", "false"));
    }

    @Override
    public void showFloatView(Activity activity) {
        log("showFloatView");
    }

    @Override
    public void hideFloatView(Activity activity) {
        log("hideFloatView");
    }

    /**
     * The access token under the adapted name of AppropriateMethodNameAdapter; the channel needs
     * the game's activity under "Activity".
     */
    public Object doObtainAccessToken(Map params, SpecialMethodListener listener) {
        return params.get("Activity") instanceof Activity ? accessToken() : null;
    }

    public Object getLoginExtraInfos(Map params, SpecialMethodListener listener) {
        return loginExtraInfos();
    }

    protected String accessToken() {
        return mAccessToken;
    }

    protected Map<String, Object> loginExtraInfos() {
        Map<String, Object> infos = new HashMap<String, Object>();
        infos.put("userId", mUserId);
        infos.put("loginTag", getLoginTag());
        return infos;
    }

    /**
     * A special method of every part: the channel's own settings.
     */
    public Object getChannelParams(Map params, SpecialMethodListener listener) {
        return new HashMap<String, String>(mParams);
    }

    // ---- payment ----

    @Override
    public String getPmode() {
        return param("pmode", "");
    }

    @Override
    public String isLoginRequired() {
        return param("payLoginTag", null);
    }

    /**
     * Billing stays unpaid unless a test has called setPaid(true).
     */
    @Override
    public void pay(Activity activity, String params, IAPListener listener) {
        log("pay " + params);
        if (mPaid) {
            listener.onPaySuccess(status(IAPStatus.PAY_SUCCESS, params), getPmode());
        } else {
            listener.onPayFailed(status(IAPStatus.PAY_FAILED, "unpaid"), getPmode());
        }
    }

    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    // ---- ads ----

    @Override
    public String getAdsChannel() {
        return param("adsChannel", "");
    }

    @Override
    public void preloadAds(Activity activity, AdsType adsType, String tag, AdsMode adsMode,
            AdsListener listener) {
        listener.onCallBack(status(AdsStatus.RESULT_CODE_AdsReceived, adsType + " " + adsMode),
                getAdsChannel());
    }

    @Override
    public void showAds(Activity activity, AdsType adsType, String tag, AdsMode adsMode,
            AdsListener listener) {
        listener.onCallBack(status(AdsStatus.RESULT_CODE_AdsShown, adsType + " " + adsMode),
                getAdsChannel());
    }

    @Override
    public void hideAds(Activity activity, AdsType adsType, String tag, AdsMode adsMode,
            AdsListener listener) {
        listener.onCallBack(status(AdsStatus.RESULT_CODE_AdsDismissed, adsType + " " + adsMode),
                getAdsChannel());
    }

    @Override
    public float queryPoints() {
        return mPoints;
    }

    /**
     * More points than the balance are not spent.
     */
    @Override
    public void spendPoints(int pointsToSpend) {
        if (pointsToSpend <= mPoints) {
            mPoints -= pointsToSpend;
        }
    }

    // ---- analytics ----

    @Override
    public String getAnalyticName() {
        return param("analyticName", null);
    }

    @Override
    public void setSessionContinueMillis(long milliseconds) {
        log("setSessionContinueMillis " + milliseconds);
    }

    @Override
    public void onResumeSession(Activity context) {
        log("onResumeSession");
    }

    @Override
    public void onPauseSession(Activity context) {
        log("onPauseSession");
    }

    @Override
    public void onKillProcess(Context context) {
        log("onKillProcess");
    }

    @Override
    public void onEvent(Activity activity, String eventID) {
        log("onEvent " + eventID);
    }

    @Override
    public void onEvent(Activity activity, String eventID, Map<String, String> extraParams) {
        log("onEvent " + eventID + " " + extraParams);
    }

    @Override
    public void setCatchUncaughtExceptions(Context context, boolean catchException) {
        log("setCatchUncaughtExceptions " + catchException);
    }

    @Override
    public void reportError(Context context, String contextInfo, String error) {
        log("reportError " + contextInfo + " " + error);
    }

    @Override
    public void reportError(Context context, String contextInfo, Throwable error) {
        log("reportError " + contextInfo + " " + error);
    }

    // ---- push ----

    @Override
    public String getPushName() {
        return param("pushName", null);
    }

    @Override
    public void turnOnPush(Context context) {
        mRegistrationId = UUID.randomUUID().toString();
    }

    @Override
    public void turnOffPush(Context context) {
        mRegistrationId = null;
    }

    @Override
    public String getRegistrationId(Context context) {
        return mRegistrationId;
    }

    /**
     * The operations in the "pushOperations" param are supported, read at each call.
     */
    private boolean supportsPush(String operation) {
        return Arrays.asList(param("pushOperations", "").split(",")).contains(operation);
    }

    @Override
    public boolean isSupportAddAlias() {
        return supportsPush("addAlias");
    }

    @Override
    public void addAlias(Context context, String alias, PushListener pushListener) {
        mAliases.add(alias);
        pushListener.onAddAliasSuccess(status(PushStatus.ADD_ALIAS_SUCCESS, alias), getPushName());
    }

    @Override
    public boolean isSupportRemoveAlias() {
        return supportsPush("removeAlias");
    }

    @Override
    public void removeAlias(Context context, String alias, PushListener pushListener) {
        if (mAliases.remove(alias)) {
            pushListener.onRemoveAliasSuccess(status(PushStatus.REMOVE_ALIAS_SUCCESS, alias),
                    getPushName());
        } else {
            pushListener.onRemoveAliasFailed(status(PushStatus.REMOVE_ALIAS_FAILED, alias),
                    getPushName());
        }
    }

    @Override
    public boolean isSupportSetTags() {
        return supportsPush("setTags");
    }

    @Override
    public void setTags(Context context, List<String> tagList, PushListener pushListener) {
        mPushTags.addAll(tagList);
        pushListener.onSetTagsSuccess(status(PushStatus.SET_TAGS_SUCCESS, mPushTags.toString()),
                getPushName());
    }

    @Override
    public boolean isSupportRemovetTags() {
        return supportsPush("removeTags");
    }

    @Override
    public void removeTags(Context context, List<String> tagList, PushListener pushListener) {
        if (mPushTags.containsAll(tagList)) {
            mPushTags.removeAll(tagList);
            pushListener.onRemoveTagsSuccess(
                    status(PushStatus.REMOVE_TAGS_SUCCESS, mPushTags.toString()), getPushName());
        } else {
            pushListener.onRemoveTagsFailed(
                    status(PushStatus.REMOVE_TAGS_FAILED, mPushTags.toString()), getPushName());
        }
    }

    // ---- share ----

    @Override
    public String getShareChannel() {
        return param("shareChannel", "");
    }

    @Override
    public void share(Activity activity, String params, ShareListener listener) {
        log("share " + params);
    }

    @Override
    public void authorize(Activity activity, String params, ShareListener listener) {
        log("authorize " + params);
    }

    @Override
    public Map<String, Object> getUserInfo(Activity activity, String params, ShareListener listener) {
        Map<String, Object> info = loginExtraInfos();
        info.put("shareChannel", getShareChannel());
        return info;
    }

    @Override
    public void listFriend(Activity activity, String params, ShareListener listener) {
        log("listFriend " + params);
    }

    @Override
    public void followFriend(Activity activity, String userId, ShareListener listener) {
        log("followFriend " + userId);
    }

    // ---- invite ----

    @Override
    public String getInviteChannel() {
        return param("inviteChannel", "");
    }

    @Override
    public void invite(Activity activity, String params, InviteListener listener) {
        log("invite " + params);
    }

    // ---- activity centre ----

    @Override
    public String getActivityCenter() {
        return param("activityCenter", "");
    }

    @Override
    public void getNumOfActivity(Activity activity, String tag, ActivityCenterListener listener) {
        listener.onCallBack(status(ActivityCenterStatus.RESULT_CODE_getNum,
                param("activityCount", "0")), getActivityCenter());
    }

    @Override
    public void displayActivityCenter(Activity activity, String tag,
            ActivityCenterListener listener) {
        listener.onCallBack(status(ActivityCenterStatus.RESULT_CODE_display, tag),
                getActivityCenter());
    }

    @Override
    public void switchServer(Activity activity, String tag, ActivityCenterListener listener) {
        listener.onCallBack(status(ActivityCenterStatus.RESULT_CODE_switch_server, tag),
                getActivityCenter());
    }

    @Override
    public void forcePushing(Activity activity, String tag, ActivityCenterListener listener) {
        listener.onCallBack(status(ActivityCenterStatus.RESULT_CODE_force_push, tag),
                getActivityCenter());
    }

    // ---- activity lifecycle ----

    @Override
    public void onCreate(Activity activity) {
        log("onCreate");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }

    @Override
    public void onPause(Activity activity) {
        log("onPause");
    }

    @Override
    public void onResume(Activity activity) {
        log("onResume");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        log("onNewIntent " + intent.getAction());
    }

    @Override
    public void onStart(Activity activity) {
        log("onStart");
    }

    @Override
    public void onStop(Activity activity) {
        log("onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        log("onDestroy");
    }

    @Override
    public void onRestart(Activity activity) {
        log("onRestart");
    }

    // ---- helpers ----

    private String param(String key, String defaultValue) {
        String value = mParams.get(key);
        return value == null ? defaultValue : value;
    }

    private void log(String event) {
        Log.i(mTag, event);
    }

    private static CallbackStatus status(int mainStatus, String msg) {
        CallbackStatus status = CallbackStatus.obtain();
        status.setMainStatus(mainStatus);
        status.setMsg(msg);
        return status;
    }
}
