/*
 * Tests of GodSDK initialisation as the example activity performs it. On success, the stub plugins
 * register their login tags, pmodes and activity request code. Init fails when the manifest's
 * GodSDK version code differs or when a plugin's init fails. Further tests cover skipping named
 * plugins and selecting plugins by type bits. Each test starts from reset singletons and, when it
 * needs to, changes the example's package info before launch. The example reports the init result
 * in a toast, and the tests read the latest toast's text.
 */
package com.lanveria.godsdk.core;

import static com.lanveria.godsdk.core.GodSDKTestSupport.FIRST;
import static com.lanveria.godsdk.core.GodSDKTestSupport.SECOND;
import static com.lanveria.godsdk.core.GodSDKTestSupport.idle;
import static com.lanveria.godsdk.core.GodSDKTestSupport.launch;
import static com.lanveria.godsdk.core.GodSDKTestSupport.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanveria.godsdk.core.GodSDKConfigParser.Plugin;
import com.lanveria.godsdk.core.GodSDKTestSupport.RecordingSDKListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GodSDKInitTest {

    @Before
    public void setUp() throws Exception {
        GodSDKTestSupport.reset();
    }

    @Test
    public void exampleActivityInitialisesTheSdkFromItsConfigAndManifest() throws Exception {
        launch();

        assertTrue(GodSDK.getInstance().isInitSuccess());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
                .startsWith("onInitSuccess"));
        assertNotNull(plugin(FIRST));
        assertNotNull(plugin(SECOND));
        // Tags and pmodes are gathered from both plugins: 360, 303 and 304 from FIRST, stub, 9999
        // and 305 from SECOND.
        assertEquals(new HashSet<String>(Arrays.asList("360", "stub")),
                GodSDKAccount.getInstance().getSupportLoginTags());
        assertEquals(new HashSet<String>(Arrays.asList("303", "304", "9999", "305")),
                GodSDKIAP.getInstance().getSupportingPmodes());
        assertEquals(1000, GodSDK.getInstance().getActivityRequestCode());
    }

    @Test
    public void aManifestVersionThatDoesNotMatchFailsWith101AndCreatesNoPlugin() {
        // Version code 3 differs from what the SDK expects, so init fails before any plugin is
        // made.
        GodSDKTestSupport.examplePackage().applicationInfo.metaData.putInt(GodSDK.LANVERIA_GODSDK_VERSION_CODE, 3);

        launch();

        assertFalse(GodSDK.getInstance().isInitSuccess());
        // The toast shows the status through its toString, so the test matches only its prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                "onInitFailed CallbackStatus [mainStatus=100, subStatus=101"));
        assertNull(plugin(FIRST));
    }

    @Test
    public void aPluginWhoseInitFailsFailsTheInitWithMinus2() {
        // The stand-in's initSDK returns false when the manifest does not ask for INTERNET.
        GodSDKTestSupport.examplePackage().requestedPermissions = new String[0];

        launch();

        assertFalse(GodSDK.getInstance().isInitSuccess());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                "onInitFailed CallbackStatus [mainStatus=100, subStatus=-2"));
        // The first plugin failed, so the loop stopped before the second was created.
        assertNotNull(plugin(FIRST));
        assertNull(plugin(SECOND));
    }

    @Test
    public void notInitSDKsSkipsThePluginsNamed() throws Exception {
        Activity activity = launch().get();
        // The SDK is reset after launch and initialised again by hand with the same activity.
        GodSDKTestSupport.reset();
        RecordingSDKListener listener = new RecordingSDKListener();
        GodSDK.getInstance().setSDKListener(listener);

        // The third argument names plugins to leave out; initSDK returns true and the success
        // arrives through the listener after idle.
        assertTrue(GodSDK.getInstance().initSDK(activity, null, SECOND));
        idle();

        assertEquals(Arrays.asList("onInitSuccess 0/-1"), listener.events);
        assertNull(plugin(SECOND));
        // Only FIRST's login tag remains, since SECOND was never created.
        assertEquals(new HashSet<String>(Arrays.asList("360")),
                GodSDKAccount.getInstance().getSupportLoginTags());
    }

    @Test
    public void pluginsMatchATypeOnlyWhenTheyHaveEveryBitOfIt() throws Exception {
        launch();
        // The list holds the live Plugin objects, so the types set below are what
        // getPluginListByType reads.
        List<Plugin> plugins = GodSDK.getInstance().getPluginList();
        // 6 has the bits of IAP and of PUSH but not all of ACCOUNT's; a non-numeric type matches
        // none of the three types checked next.
        plugins.get(0).setPluginType("6");
        plugins.get(1).setPluginType("not a number");

        assertEquals(Arrays.asList(plugins.get(0)),
                GodSDK.getInstance().getPluginListByType(PluginType.IAP));
        assertEquals(Arrays.asList(plugins.get(0)),
                GodSDK.getInstance().getPluginListByType(PluginType.PUSH));
        assertEquals(new ArrayList<Plugin>(),
                GodSDK.getInstance().getPluginListByType(PluginType.ACCOUNT));
        // 255 holds every bit of the low byte, INVITE's among them, while 6 lacks some of
        // INVITE's.
        plugins.get(1).setPluginType("255");
        assertEquals(Arrays.asList(plugins.get(1)),
                GodSDK.getInstance().getPluginListByType(PluginType.INVITE));
    }
}
