/*
 * Shared helpers for the GodSDK tests. They clear the SDK's static state by reflection, launch the
 * example activity, drain the main looper, wait for answers from background threads, read the stub
 * plugins' logs and fetch plugin objects. Two listeners record callbacks as strings for
 * comparison. Tests call reset before launch, change the example's package info between the two
 * when needed, and call idle or waitFor before asserting on callbacks.
 */
package com.lanveria.godsdk.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.example.ExampleActivity;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.lanveria.godsdk.stubs.StubChannelPlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * GodSDK and its facades are singletons that outlive one test under Robolectric: reset() drops
 * them, so that each test starts from a new, uninitialised SDK.
 */
public class GodSDKTestSupport {

    /**
     * Class names of the two stub plugins, in the form getPluginObjectByClassName and initSDK
     * take.
     */
    public static final String FIRST = "com.lanveria.godsdk.stubs.StubChannelPlugin";
    public static final String SECOND = "com.lanveria.godsdk.stubs.SecondStubChannelPlugin";

    public static void reset() throws Exception {
        // Each class listed keeps its singleton in a static field named instance; nulling it lets
        // the next getInstance build a new one.
        for (Class<?> singleton : new Class<?>[] { GodSDK.class, GodSDKAccount.class,
                GodSDKIAP.class, GodSDKAds.class, GodSDKAnalytics.class, GodSDKPush.class,
                GodSDKShare.class, GodSDKInvite.class, GodSDKActivityCenter.class }) {
            setStatic(singleton, "instance", null);
        }
        // The channel-symbol test changes the static file name, so it is restored here along with
        // GODSDK_SYMBOL.
        setStatic(GodSDK.class, "GODSDK_SYMBOL", null);
        GodSDK.GODSDK_CHANNEL_SYMBOL_FILENAME = "GodSDKChannelSymbol.txt";
        // Drops the static main-thread handler, and empties ActivityAgent's static callback
        // collection, so nothing registered by an earlier test's launch remains.
        setStatic(GodSDK.class, "sMainThreadHandler", null);
        ((Collection<?>) getStatic(ActivityAgent.class, "mCallbacks")).clear();
    }

    /**
     * getDeclaredField finds private fields declared on that very class, not inherited ones, and
     * throws NoSuchFieldException on a wrong name, so reset fails loudly; setAccessible opens
     * private fields to reflection.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The receiver is null because the fields are static.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        field(owner, name).set(null, value);
    }

    private static Object getStatic(Class<?> owner, String name) throws Exception {
        return field(owner, name).get(null);
    }

    /** Launches the example activity, which initialises GodSDK with its real config. */
    public static ActivityController<ExampleActivity> launch() {
        // setup drives the activity through create, start and resume, where the example
        // initialises GodSDK; idle then runs what init posted to the main looper.
        ActivityController<ExampleActivity> controller = Robolectric
                .buildActivity(ExampleActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        // Runs the tasks waiting on the main looper, so callbacks posted there have arrived when
        // it returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The example app's package as the package manager holds it, to change before a launch. */
    public static PackageInfo examplePackage() {
        Context app = RuntimeEnvironment.getApplication();
        // The mutable copy held by Robolectric's package manager, so edits reach later package
        // queries.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    /** Runs the main looper until the condition holds, for answers from background threads. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Twenty seconds from now.
        long deadline = System.currentTimeMillis() + 20000;
        // The condition is checked before any sleep, so one already true returns at once;
        // exceptions from it propagate.
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // The sleep gives the background thread time; idle then delivers what it posted to the
            // main looper.
            Thread.sleep(20);
            idle();
        }
    }

    /** What a stand-in logged, under its class's simple name. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        // Messages in the order they were logged; ShadowLog.clear in a test limits them to what
        // followed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static StubChannelPlugin plugin(String className) {
        // Null when the SDK did not create that plugin, which the cast passes through, as the init
        // tests rely on.
        SDKPluginProtocol plugin = GodSDK.getInstance().getPluginObjectByClassName(className);
        return (StubChannelPlugin) plugin;
    }

    /** A SpecialMethodListener that keeps each failure, as "main/sub msg". */
    public static class RecordingSpecialMethodListener implements SpecialMethodListener {
        public final List<String> failures = new ArrayList<String>();

        @Override
        public void onCallFailed(CallbackStatus status, String msg) {
            // For example "30100/-2 null".
            failures.add(status.getMainStatus() + "/" + status.getSubStatus() + " " + msg);
        }
    }

    /** An SDKListener that keeps what it is told, as "event main/sub". */
    public static class RecordingSDKListener implements SDKListener {
        public final List<String> events = new ArrayList<String>();

        private void record(String event, CallbackStatus status) {
            // For example "onQuitSuccess 200/-1".
            events.add(event + " " + status.getMainStatus() + "/" + status.getSubStatus());
        }

        @Override
        public void onInitSuccess(CallbackStatus status) {
            record("onInitSuccess", status);
        }

        @Override
        public void onInitFailed(CallbackStatus status) {
            record("onInitFailed", status);
        }

        @Override
        public void onQuitSuccess(CallbackStatus status) {
            record("onQuitSuccess", status);
        }

        @Override
        public void onQuitCancel(CallbackStatus status) {
            record("onQuitCancel", status);
        }
    }
}
