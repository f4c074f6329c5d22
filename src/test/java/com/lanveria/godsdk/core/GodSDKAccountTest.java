/*
 * Robolectric tests of GodSDKAccount, driven through the launched example activity. Each test
 * starts from GodSDKTestSupport.reset() and installs a recorder that turns every account callback
 * into a line of event name, main/sub status and message. It then makes login, switch, logout,
 * float view, token or special-method calls, runs the posted work with idle() and compares the
 * recorded lines. The asserted main codes are 10000 login success, 10100 login failure, 10200
 * logout, 10400 and 10500 switch success and failure, and 30100 a failed special method.
 */
package com.lanveria.godsdk.core;

import static com.lanveria.godsdk.core.GodSDKTestSupport.FIRST;
import static com.lanveria.godsdk.core.GodSDKTestSupport.SECOND;
import static com.lanveria.godsdk.core.GodSDKTestSupport.idle;
import static com.lanveria.godsdk.core.GodSDKTestSupport.launch;
import static com.lanveria.godsdk.core.GodSDKTestSupport.logs;
import static com.lanveria.godsdk.core.GodSDKTestSupport.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.stubs.SecondStubChannelPlugin;

import com.lanveria.godsdk.core.GodSDKTestSupport.RecordingSpecialMethodListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GodSDKAccountTest {

    /**
     * Filled by RecordingAccountListener. JUnit makes a new test instance for each test, so each
     * test starts with an empty list.
     */
    private final List<String> events = new ArrayList<String>();
    private GodSDKAccount account;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The recorder is set after reset(), so nothing reset() does can remove it before the test
        // runs.
        GodSDKTestSupport.reset();
        account = GodSDKAccount.getInstance();
        account.setAccountListener(new RecordingAccountListener());
    }

    private void launchExample() {
        activity = launch().get();
    }

    /**
     * Callbacks are delivered as posted work, so idle() runs them before the test looks at the
     * events.
     */
    private void login(String loginTag) {
        account.requestLogin(activity, loginTag);
        idle();
    }

    @Test
    public void loginByDefaultTagReachesTheFirstPluginAndReportsItsUser() {
        launchExample();
        // Without a tag the account uses "360", which belongs to the first plugin. The first
        // success carries sub status -1 and the user id reported by that plugin.
        assertEquals("360", account.getDefaultLoginTag());

        account.requestLogin(activity);
        idle();

        assertEquals("[onLoginSuccess 10000/-1 360]", events.toString());
        assertEquals("360", account.isLogined(activity));
        assertTrue(account.isLogined(activity, "360"));
        assertFalse(account.isLogined(activity, "stub"));
        assertEquals(plugin(FIRST).getUserID(activity), account.getUserId(activity, "360"));
        assertTrue(account.getUserId(activity, "360").startsWith("360:"));
    }

    @Test
    public void loginByGivenTagReachesThatTagsPluginOnce() {
        launchExample();
        login("stub");
        String userId = account.getUserId(activity, "stub");
        // A second login of a tag that is already logged in still succeeds, but with sub status
        // 10001 instead of -1.
        login("stub");

        assertEquals("[onLoginSuccess 10000/-1 stub, onLoginSuccess 10000/10001 stub]",
                events.toString());
        assertEquals(userId, plugin(SECOND).getUserID(activity));
        assertFalse(plugin(FIRST).isLogined(activity));
        // Any tag logged in counts for the login by default tag.
        account.requestLogin(activity);
        idle();
        assertEquals("onLoginSuccess 10000/10001 stub", events.get(2));
    }

    @Test
    public void callsBeforeASuccessfulInitFailWithMinus4() {
        // Writing a version name into the example package's metadata before launch makes the SDK's
        // init fail. Every account call afterwards reports sub status -4 and leaves nothing logged
        // in.
        GodSDKTestSupport.examplePackage().applicationInfo.metaData
                .putString(GodSDK.LANVERIA_GODSDK_VERSION_NAME, "0.0.0.1");
        launchExample();

        account.requestLogin(activity, "360");
        account.requestSwitchAccount(activity, "360");
        idle();

        // The switch failure is recorded ahead of the login failure, although login was requested
        // first.
        assertEquals("[onSwitchAccountFailed 10500/-4 360, onLoginFailed 10100/-4 360]",
                events.toString());
        assertNull(account.isLogined(activity));
        assertNull(account.getUserId(activity, "360"));
    }

    @Test
    public void switchAccountChangesTheUserOrLogsIn() {
        launchExample();
        assertTrue(account.isSupportSwitchAccount());
        // With nobody logged in, switching account logs in and is reported as onLoginSuccess. The
        // second switch reports onSwitchAccountSuccess and a different user id for "360".
        account.requestSwitchAccount(activity);
        idle();
        String userId = account.getUserId(activity, "360");

        account.requestSwitchAccount(activity);
        idle();

        assertEquals("[onLoginSuccess 10000/-1 360, onSwitchAccountSuccess 10400/-1 360]",
                events.toString());
        assertNotEquals(userId, account.getUserId(activity, "360"));
    }

    @Test
    public void logoutEndsTheLoginAndReportsMinus3WhenNotLoggedIn() {
        launchExample();
        assertTrue(account.isSupportLogout());
        login("360");

        // The first logout, by default tag, succeeds with -1. The second, for "360" now logged
        // out, still calls onLogoutSuccess but with sub status -3.
        account.requestLogout(activity);
        idle();
        account.requestLogout(activity, "360");
        idle();

        assertEquals("[onLoginSuccess 10000/-1 360, onLogoutSuccess 10200/-1 360, "
                + "onLogoutSuccess 10200/-3 360]", events.toString());
        assertNull(account.isLogined(activity));
    }

    @Test
    public void floatViewFollowsTheTagsPlugin() {
        launchExample();
        // Clearing the log after launch keeps only the float view calls in logs(). Float view
        // calls for "360" are logged by StubChannelPlugin and those for "stub" by
        // SecondStubChannelPlugin; the hide still reaches that plugin even though its tag needs no
        // float view.
        ShadowLog.clear();
        assertTrue(account.isFloatViewRequired());
        assertFalse(account.isFloatViewRequired("stub"));

        account.showFloatView(activity);
        account.hideFloatView(activity, "stub");

        assertEquals("showFloatView", logs("StubChannelPlugin").get(0));
        assertEquals("hideFloatView", logs("SecondStubChannelPlugin").get(0));
    }

    @Test
    public void accessTokenAndExtrasComeDirectlyOrThroughTheAdaptedName() {
        launchExample();
        // Both tags are logged in first, so each token and extras call is made for a logged-in
        // user.
        login("360");
        login("stub");

        // "360" has no getAccessToken(Activity): its adapted name doObtainAccessToken answers.
        String adapted = account.getAccessToken(activity);
        String direct = account.getAccessToken(activity, "stub");

        assertNotNull(adapted);
        assertEquals(plugin(FIRST).doObtainAccessToken(activityMap(), null), adapted);
        assertEquals(((SecondStubChannelPlugin) plugin(SECOND)).getAccessToken(activity), direct);
        assertNotEquals(adapted, direct);
        // The extras map carries the user id under "userId" and the tag under "loginTag".
        Map<String, Object> extras = account.getLoginExtraInfos(activity, "360");
        assertEquals(account.getUserId(activity, "360"), extras.get("userId"));
        assertEquals("stub", account.getLoginExtraInfos(activity, "stub").get("loginTag"));
    }

    /**
     * Builds the single-entry map, keyed "Activity", with which the test calls doObtainAccessToken
     * directly to get the value the adapted call must match.
     */
    private Map<String, Object> activityMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Activity", activity);
        return map;
    }

    @Test
    public void specialMethodsReachTheTagsPluginOrFailWith30100() {
        launchExample();
        RecordingSpecialMethodListener listener = new RecordingSpecialMethodListener();

        assertTrue(account.isSupportMethod("getChannelParams"));
        assertFalse(account.isSupportMethod("stub", "noSuchMethod"));
        // With a tag, the call goes to that tag's plugin and returns its result at once, here a
        // map holding that tag. An unknown method without a tag returns null at once, and its
        // failure 30100/-2 with a null message arrives only after idle().
        Map<?, ?> params = (Map<?, ?>) account.callSpecialMethod("stub", "getChannelParams",
                new HashMap<String, String>(), listener);
        Object missing = account.callSpecialMethod("noSuchMethod", new HashMap<String, String>(),
                listener);
        idle();

        assertEquals("stub", params.get("loginTag"));
        assertNull(missing);
        assertEquals("[30100/-2 null]", listener.failures.toString());
    }

    private class RecordingAccountListener implements AccountListener {
        /**
         * Formats a callback as name, main/sub status and message, for example "onLoginSuccess
         * 10000/-1 360".
         */
        private void record(String event, CallbackStatus status, String msg) {
            events.add(event + " " + status.getMainStatus() + "/" + status.getSubStatus() + " "
                    + msg);
        }

        @Override
        public void onLoginSuccess(CallbackStatus status, String msg) {
            record("onLoginSuccess", status, msg);
        }

        @Override
        public void onLoginFailed(CallbackStatus status, String msg) {
            record("onLoginFailed", status, msg);
        }

        @Override
        public void onLogoutSuccess(CallbackStatus status, String msg) {
            record("onLogoutSuccess", status, msg);
        }

        @Override
        public void onLogoutFailed(CallbackStatus status, String msg) {
            record("onLogoutFailed", status, msg);
        }

        @Override
        public void onSwitchAccountSuccess(CallbackStatus status, String msg) {
            record("onSwitchAccountSuccess", status, msg);
        }

        @Override
        public void onSwitchAccountFailed(CallbackStatus status, String msg) {
            record("onSwitchAccountFailed", status, msg);
        }

        @Override
        public void onSDKLogout(CallbackStatus status, String msg) {
            record("onSDKLogout", status, msg);
        }

        @Override
        public void onSDKLogoutSuccess(CallbackStatus status, String msg) {
            record("onSDKLogoutSuccess", status, msg);
        }

        @Override
        public void onSDKLogoutFailed(CallbackStatus status, String msg) {
            record("onSDKLogoutFailed", status, msg);
        }

        @Override
        public void onSDKSwitchAccount(CallbackStatus status, String msg) {
            record("onSDKSwitchAccount", status, msg);
        }

        @Override
        public void onSDKSwitchAccountSuccess(CallbackStatus status, String msg) {
            record("onSDKSwitchAccountSuccess", status, msg);
        }

        @Override
        public void onSDKSwitchAccountFailed(CallbackStatus status, String msg) {
            record("onSDKSwitchAccountFailed", status, msg);
        }
    }
}
