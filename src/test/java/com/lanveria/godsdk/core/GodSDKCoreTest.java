/*
 * Robolectric tests for the core GodSDK object. Each test launches the example activity, so GodSDK
 * is initialised from its real config with the stub plugins named by FIRST and SECOND. The tests
 * cover the quit dialogs, release, the forwarding of activity lifecycle calls to the plugins,
 * special methods addressed by plugin class name, and where the channel symbol is read from. setUp
 * resets the static singletons before each test. launchAndListen installs the recording listener
 * only after launch, so its events hold only what the test itself causes. idle delivers callbacks
 * posted to the main looper before the assertions run.
 */
package com.lanveria.godsdk.core;

import static com.lanveria.godsdk.core.GodSDKTestSupport.FIRST;
import static com.lanveria.godsdk.core.GodSDKTestSupport.SECOND;
import static com.lanveria.godsdk.core.GodSDKTestSupport.idle;
import static com.lanveria.godsdk.core.GodSDKTestSupport.launch;
import static com.lanveria.godsdk.core.GodSDKTestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanveria.godsdk.core.GodSDKTestSupport.RecordingSDKListener;
import com.lanveria.godsdk.core.GodSDKTestSupport.RecordingSpecialMethodListener;
import com.lanveria.godsdk.example.ExampleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GodSDKCoreTest {

    /**
     * TemporaryFolder gives each test its own files and deletes them afterwards; the
     * channel-symbol test builds its APK there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance per method, so each test starts with an empty event list.
     */
    private final RecordingSDKListener listener = new RecordingSDKListener();

    @Before
    public void setUp() throws Exception {
        GodSDKTestSupport.reset();
    }

    private Activity launchAndListen() {
        Activity activity = launch().get();
        GodSDK.getInstance().setSDKListener(listener);
        return activity;
    }

    /**
     * Clicks a button on one of the two most recently shown dialogs: dialog 0 picks the
     * next-to-last and 1 the last. After one quit, two dialogs are shown, so 0 maps to index 0 and
     * 1 to index 1. After a second quit, four are shown, and 1 maps to index 3. idle then delivers
     * whatever callback the click caused.
     */
    private static void answerQuit(int dialog, int button) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        ((android.app.AlertDialog) shown.get(shown.size() - 2 + dialog)).getButton(button)
                .performClick();
        idle();
    }

    @Test
    public void quitSucceedsOnceEveryPluginThatNeedsItHasAnswered() {
        Activity activity = launchAndListen();
        assertTrue(GodSDK.getInstance().isQuitRequired());

        // Both stub plugins show a quit dialog here, which is why answerQuit indexes among the
        // last two.
        GodSDK.getInstance().quit(activity);
        answerQuit(0, DialogInterface.BUTTON_POSITIVE);
        // One positive answer is not enough: nothing reaches the listener until the other dialog
        // is answered too.
        assertEquals(new ArrayList<String>(), listener.events);
        answerQuit(1, DialogInterface.BUTTON_POSITIVE);

        // Success is reported once, with status 200/-1, after the last answer.
        assertEquals(Arrays.asList("onQuitSuccess 200/-1"), listener.events);
    }

    @Test
    public void aCancelFromOnePluginComesAtOnce() {
        Activity activity = launchAndListen();

        GodSDK.getInstance().quit(activity);
        // A negative on the last dialog cancels straight away, although the other dialog was never
        // answered.
        answerQuit(1, DialogInterface.BUTTON_NEGATIVE);

        assertEquals(Arrays.asList("onQuitCancel 300/-1"), listener.events);
    }

    @Test
    public void quitAnswersNeedNoSDKListener() {
        Activity activity = launch().get();
        // With no listener set, every answer below must complete without throwing.
        GodSDK.getInstance().setSDKListener(null);

        GodSDK.getInstance().quit(activity);
        answerQuit(0, DialogInterface.BUTTON_POSITIVE);
        answerQuit(1, DialogInterface.BUTTON_POSITIVE);
        // A second quit shows two new dialogs, which answerQuit reaches as the last two shown.
        GodSDK.getInstance().quit(activity);
        answerQuit(1, DialogInterface.BUTTON_NEGATIVE);

        // Two dialogs for each of the two quits.
        assertEquals(4, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void releaseReachesEveryCreatedPlugin() {
        Activity activity = launchAndListen();
        // Drops what the plugins logged during launch, so only the release calls are compared.
        ShadowLog.clear();

        GodSDK.getInstance().release(activity);

        assertEquals(Arrays.asList("release"), logs("StubChannelPlugin"));
        assertEquals(Arrays.asList("release"), logs("SecondStubChannelPlugin"));
    }

    @Test
    public void theExampleActivitysLifecycleReachesThePlugins() {
        ActivityController<ExampleActivity> controller = launch();
        ExampleActivity activity = controller.get();
        // Request code 1000 is sent through the activity; receiveResult returns RESULT_OK, whose
        // value -1 appears in the expected log.
        activity.startActivityForResult(new Intent("pick"), 1000);
        shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, new Intent());
        // newIntent hands the plugins an intent whose action they log; restart brings onRestart
        // followed by a second onStart.
        controller.newIntent(new Intent("again")).pause().stop().restart().destroy();

        // The log is not cleared in this test, so the list begins with the onCreate, onStart and
        // onResume caused by launch.
        List<String> expected = Arrays.asList("onCreate", "onStart", "onResume",
                "onActivityResult 1000 -1", "onNewIntent again", "onPause", "onStop", "onRestart",
                "onStart", "onDestroy");
        assertEquals(expected, logs("StubChannelPlugin"));
        assertEquals(expected, logs("SecondStubChannelPlugin"));
    }

    @Test
    public void coreSpecialMethodsReachThePluginByClassName() {
        launchAndListen();
        RecordingSpecialMethodListener failed = new RecordingSpecialMethodListener();

        // The first argument names the plugin class; SECOND's getChannelParams answers at once
        // with a map.
        Map<?, ?> params = (Map<?, ?>) GodSDK.getInstance().callSpecialMethod(SECOND,
                "getChannelParams", new HashMap<String, String>(), failed);
        Object missing = GodSDK.getInstance().callSpecialMethod(FIRST, "noSuchMethod",
                new HashMap<String, String>(), failed);
        // Runs the main looper so any failure callback posted there has arrived before counting.
        idle();

        assertEquals("stub", params.get("loginTag"));
        assertNull(missing);
        // The unknown method returns null and reports one failure, 30100/-2 with a null message;
        // the known call reports none.
        assertEquals(Arrays.asList("30100/-2 null"), failed.failures);
    }

    @Test
    public void channelSymbolComesFromAssetsElseFromTheApksZipComment() throws Exception {
        Activity activity = launch().get();
        // The example's assets hold the channel symbol file, which is consulted first.
        assertEquals("demochannel", GodSDK.getChannelSymbol(activity));

        // reset also nulls the static GODSDK_SYMBOL and restores the default file name, so nothing
        // held from the first lookup remains.
        GodSDKTestSupport.reset();
        // Points the lookup at an asset name the example does not have, forcing the fallback to
        // the APK file.
        GodSDK.GODSDK_CHANNEL_SYMBOL_FILENAME = "NoChannelSymbol.txt";
        File apk = folder.newFile("game.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write("dex".getBytes("UTF-8"));
        zip.closeEntry();
        // The archive comment carries key=value pairs split by ";"; from "channel=abc;x=y" only
        // abc is expected back.
        zip.setComment("channel=abc;x=y");
        zip.close();
        // The lookup finds the APK through sourceDir, so it now opens this temporary archive.
        GodSDKTestSupport.examplePackage().applicationInfo.sourceDir = apk.getPath();

        assertEquals("abc", GodSDK.getChannelSymbol(activity));
    }
}
