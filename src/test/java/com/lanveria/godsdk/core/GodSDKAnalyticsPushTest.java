/*
 * Robolectric tests of GodSDKAnalytics and GodSDKPush through the example activity, which setUp
 * launches fresh for each test. Analytics calls are checked through the log lines read with logs()
 * for each plugin class name. Push calls are checked through a listener that records callback
 * name, main/sub status and push name. Push results are posted, so the push tests run idle()
 * before asserting, and the plugin's "pushOperations" param decides which push operations are
 * supported.
 */
package com.lanveria.godsdk.core;

import static com.lanveria.godsdk.core.GodSDKTestSupport.idle;
import static com.lanveria.godsdk.core.GodSDKTestSupport.launch;
import static com.lanveria.godsdk.core.GodSDKTestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.PushListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GodSDKAnalyticsPushTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        GodSDKTestSupport.reset();
        activity = launch().get();
        // Clearing the log after launch leaves only the lines written by the test's own calls.
        ShadowLog.clear();
    }

    @Test
    public void analyticsReachTheFirstAnalyticsPluginWithTheirArguments() {
        GodSDKAnalytics analytics = GodSDKAnalytics.getInstance();
        Map<String, String> data = new HashMap<String, String>();
        data.put("score", "3");

        analytics.setSessionContinueMillis(30000);
        analytics.onResumeSession(activity);
        analytics.onEvent(activity, "level");
        analytics.onEvent(activity, "win", data);
        analytics.onPauseSession(activity);
        analytics.setCatchUncaughtExceptions(activity, true);
        analytics.reportError(activity, "shop", "no stock");
        analytics.reportError(activity, "shop", new IllegalStateException("closed"));
        analytics.onKillProcess(activity);

        // Every call is logged in order by StubChannelPlugin alone, with its arguments: the event
        // map as {score=3} and the exception by its toString. SecondStubChannelPlugin logs
        // nothing.
        assertEquals(Arrays.asList("setSessionContinueMillis 30000", "onResumeSession",
                "onEvent level", "onEvent win {score=3}", "onPauseSession",
                "setCatchUncaughtExceptions true", "reportError shop no stock",
                "reportError shop java.lang.IllegalStateException: closed", "onKillProcess"),
                logs("StubChannelPlugin"));
        assertEquals(new ArrayList<String>(), logs("SecondStubChannelPlugin"));
        assertEquals("stubanalytics", analytics.getAnalyticName());
    }

    @Test
    public void pushTurnsOnAndOffAndKeepsAliasesAndTags() {
        GodSDKPush push = GodSDKPush.getInstance();
        List<String> events = listenTo(push);

        // Turning push on gives a registration id and turning it off clears it. Neither call, nor
        // getRegistrationId, adds an event.
        push.turnOnPush(activity);
        assertNotNull(push.getRegistrationId(activity));
        push.addAlias(activity, "hero");
        push.removeAlias(activity, "hero");
        // Removing an alias that is already removed fails with 40300, but with sub status -1,
        // unlike the not-supported failures in the next test.
        push.removeAlias(activity, "hero");
        push.setTags(activity, Arrays.asList("vip", "cn"));
        push.removeTags(activity, Collections.singletonList("vip"));
        push.turnOffPush(activity);
        idle();

        assertNull(push.getRegistrationId(activity));
        assertEquals("stubpush", push.getPushName());
        assertEquals(Arrays.asList("onAddAliasSuccess 40000/-1 stubpush",
                "onRemoveAliasSuccess 40200/-1 stubpush", "onRemoveAliasFailed 40300/-1 stubpush",
                "onSetTagsSuccess 40400/-1 stubpush", "onRemoveTagsSuccess 40600/-1 stubpush"),
                events);
    }

    @Test
    public void pushOperationsThePluginDoesNotSupportFailWithTheirNotSupportCode() {
        GodSDKPush push = GodSDKPush.getInstance();
        List<String> events = listenTo(push);
        // The stand-in supports the operations that its "pushOperations" param lists.
        GodSDK.getInstance().getPluginList().get(0).getParams().put("pushOperations", "");

        push.addAlias(activity, "hero");
        push.removeAlias(activity, "hero");
        push.setTags(activity, Arrays.asList("vip"));
        push.removeTags(activity, Arrays.asList("vip"));
        idle();

        assertEquals(Arrays.asList("onAddAliasFailed 40100/40101 stubpush",
                "onRemoveAliasFailed 40300/40301 stubpush", "onSetTagsFailed 40500/40501 stubpush",
                "onRemoveTagsFailed 40700/40701 stubpush"), events);

        // A listener cleared before a posted failure runs is not called.
        push.addAlias(activity, "hero");
        // The failure of the addAlias call just made is still queued at this point.
        push.setPushListener(null);
        idle();
        // Four is the count from the not-supported calls before; the queued failure added none.
        assertEquals(4, events.size());
    }

    /**
     * Installs a recorder on push and returns the list it fills, with lines such as
     * "onAddAliasSuccess 40000/-1 stubpush". The list is final so the anonymous listener can add
     * to it.
     */
    private static List<String> listenTo(GodSDKPush push) {
        final List<String> events = new ArrayList<String>();
        push.setPushListener(new PushListener() {
            private void record(String event, CallbackStatus status, String pushName) {
                events.add(event + " " + status.getMainStatus() + "/" + status.getSubStatus()
                        + " " + pushName);
            }

            @Override
            public void onAddAliasSuccess(CallbackStatus status, String pushName) {
                record("onAddAliasSuccess", status, pushName);
            }

            @Override
            public void onAddAliasFailed(CallbackStatus status, String pushName) {
                record("onAddAliasFailed", status, pushName);
            }

            @Override
            public void onRemoveAliasSuccess(CallbackStatus status, String pushName) {
                record("onRemoveAliasSuccess", status, pushName);
            }

            @Override
            public void onRemoveAliasFailed(CallbackStatus status, String pushName) {
                record("onRemoveAliasFailed", status, pushName);
            }

            @Override
            public void onSetTagsSuccess(CallbackStatus status, String pushName) {
                record("onSetTagsSuccess", status, pushName);
            }

            @Override
            public void onSetTagsFailed(CallbackStatus status, String pushName) {
                record("onSetTagsFailed", status, pushName);
            }

            @Override
            public void onRemoveTagsSuccess(CallbackStatus status, String pushName) {
                record("onRemoveTagsSuccess", status, pushName);
            }

            @Override
            public void onRemoveTagsFailed(CallbackStatus status, String pushName) {
                record("onRemoveTagsFailed", status, pushName);
            }
        });
        return events;
    }
}
