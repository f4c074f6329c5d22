/*
 * Tests of the share, invite, activity-centre, ads, analytics and push facades on the initialised
 * example. The share, invite and centre facades route each call to the plugin listing the channel,
 * taken from the params JSON or from an extra argument. A call naming no channel is answered
 * through the listener with -2/-2 and a null channel. Facades gather channels from every
 * initialised plugin and take the first as default. setUp launches the example and clears the log,
 * so the stub plugins' log tags hold only the calls each test makes. record turns each listener
 * answer into "main/sub channel detail".
 */
package com.lanveria.godsdk.core;

import static com.lanveria.godsdk.core.GodSDKTestSupport.idle;
import static com.lanveria.godsdk.core.GodSDKTestSupport.launch;
import static com.lanveria.godsdk.core.GodSDKTestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanveria.godsdk.callback.ActivityCenterListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.InviteListener;
import com.lanveria.godsdk.callback.ShareListener;

import com.lanveria.godsdk.core.GodSDKTestSupport.RecordingSpecialMethodListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GodSDKShareInviteCentreTest {

    private final List<String> events = new ArrayList<String>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        GodSDKTestSupport.reset();
        activity = launch().get();
        ShadowLog.clear();
    }

    private void record(CallbackStatus status, String channel, Object detail) {
        events.add(status.getMainStatus() + "/" + status.getSubStatus() + " " + channel + " "
                + detail);
    }

    @Test
    public void shareCallsGoToThePluginOfTheirShareChannel() {
        GodSDKShare share = GodSDKShare.getInstance();
        share.setShareListener(new ShareListener() {
            @Override
            public void onError(CallbackStatus status, String shareChannel, int action) {
                record(status, shareChannel, action);
            }
        });

        // The channel can come from ShareChannel in the params: wechat is SECOND's, qzone FIRST's.
        share.share(activity, "{\"ShareChannel\":\"wechat\",\"text\":\"hi\"}");
        share.authorize(activity, "{\"ShareChannel\":\"qzone\"}");
        // Or from the last argument, which decides alone here since the params name none.
        share.listFriend(activity, "{}", "wechat");
        share.followFriend(activity, "user42", "weibo");
        // getUserInfo answers directly with the plugin's map, whose shareChannel is that plugin's
        // whole channel list, so FIRST gives weibo;qzone.
        Map<String, Object> info = share.getUserInfo(activity, "{}", "wechat");
        Map<String, Object> infoByParams = share.getUserInfo(activity, "{\"ShareChannel\":\"qzone\"}");
        // No channel anywhere: onError gets -2/-2, a null channel and action 9, and no plugin logs
        // the call.
        share.share(activity, "{\"text\":\"hi\"}");

        assertEquals(Arrays.asList("share {\"ShareChannel\":\"wechat\",\"text\":\"hi\"}",
                "listFriend {}"), logs("SecondStubChannelPlugin"));
        assertEquals(Arrays.asList("authorize {\"ShareChannel\":\"qzone\"}", "followFriend user42"),
                logs("StubChannelPlugin"));
        assertEquals("wechat", info.get("shareChannel"));
        assertEquals("weibo;qzone", infoByParams.get("shareChannel"));
        assertEquals(Arrays.asList("-2/-2 null 9"), events);
    }

    @Test
    public void invitesGoToThePluginOfTheirInviteChannel() {
        GodSDKInvite invite = GodSDKInvite.getInstance();
        invite.setInviteListener(new InviteListener() {
            @Override
            public void onError(CallbackStatus status, String inviteChannel) {
                record(status, inviteChannel, "");
            }
        });

        invite.invite(activity, "{\"InviteChannel\":\"twitter\"}");
        // facebook, given as an argument, reaches FIRST.
        invite.invite(activity, "{}", "facebook");
        // Neither params nor argument names a channel, so the listener gets -2/-2 with a null
        // channel and no plugin is called.
        invite.invite(activity, "{}");

        assertEquals(Arrays.asList("invite {\"InviteChannel\":\"twitter\"}"),
                logs("SecondStubChannelPlugin"));
        assertEquals(Arrays.asList("invite {}"), logs("StubChannelPlugin"));
        assertEquals(Arrays.asList("-2/-2 null "), events);
    }

    @Test
    public void anInviteBeforeASuccessfulInitFailsWithoutReachingAPlugin() throws Exception {
        // setUp has already launched; the test resets and relaunches with a version code that
        // makes init fail.
        GodSDKTestSupport.reset();
        GodSDKTestSupport.examplePackage().applicationInfo.metaData
                .putInt(GodSDK.LANVERIA_GODSDK_VERSION_CODE, 1);
        activity = launch().get();
        GodSDKInvite invite = GodSDKInvite.getInstance();
        invite.setInviteListener(new InviteListener() {
            @Override
            public void onError(CallbackStatus status, String inviteChannel) {
                record(status, inviteChannel, status.getMsg());
            }
        });

        // The refusal carries 80200/-4 and the channel named, and is counted after idle.
        invite.invite(activity, "{}", "facebook");
        idle();

        assertEquals(Arrays.asList("80200/-4 facebook 邀请失败，GodSDK未初始化"), events);
    }

    @Test
    public void activityCentreCallsGoToThePluginOfTheirCentre() {
        GodSDKActivityCenter centre = GodSDKActivityCenter.getInstance();
        centre.setActivityCenterListener(new ActivityCenterListener() {
            @Override
            public void onCallBack(CallbackStatus status, String activityCenter) {
                record(status, activityCenter, status.getMsg());
            }
        });

        // Each call answers through onCallBack with its own main status, 60000 up to 60300, and
        // sub -1; the count query answers 3 and the others echo their params.
        centre.getNumOfActivity(activity, "{\"activityCenter\":\"stubcentre\"}");
        centre.displayActivityCenter(activity, "{\"activityCenter\":\"othercentre\"}");
        centre.switchServer(activity, "{\"server\":2}", "othercentre");
        centre.forcePushing(activity, "{}", "stubcentre");
        // No activityCenter in the params and no argument: -2/-2 with a null centre.
        centre.getNumOfActivity(activity, "{}");
        // Answers are counted only after idle.
        idle();

        assertEquals(Arrays.asList("60000/-1 stubcentre 3",
                "60100/-1 othercentre {\"activityCenter\":\"othercentre\"}",
                "60200/-1 othercentre {\"server\":2}", "60300/-1 stubcentre {}",
                "-2/-2 null 活动中心参数异常，没有activityCenter字段"), events);
    }

    @Test
    public void eachFacadeSplitsSeveralChannelsOfAPluginAndDefaultsToTheFirst() {
        // FIRST's and SECOND's channels are merged; a plugin naming several, as weibo;qzone, adds
        // each, and the first plugin's first channel is the default.
        assertEquals(new HashSet<String>(Arrays.asList("stubads", "otherads")),
                GodSDKAds.getInstance().getSupportingAdsChannels());
        assertEquals("stubads", GodSDKAds.getInstance().getDefaultAdsChannel());
        assertEquals(new HashSet<String>(Arrays.asList("weibo", "qzone", "wechat")),
                GodSDKShare.getInstance().getSupportingShareChannels());
        assertEquals("weibo", GodSDKShare.getInstance().getDefaultShareChannel());
        assertEquals(new HashSet<String>(Arrays.asList("facebook", "twitter")),
                GodSDKInvite.getInstance().getSupportingInviteChannels());
        assertEquals("facebook", GodSDKInvite.getInstance().getDefaultInviteChannel());
        assertEquals(new HashSet<String>(Arrays.asList("stubcentre", "othercentre")),
                GodSDKActivityCenter.getInstance().getSupportingActivityCenters());
        assertEquals("stubcentre", GodSDKActivityCenter.getInstance().getDefaultActivityCenter());
    }

    @Test
    public void eachFacadeKeepsTheOtherPluginsChannelsWhenOneIsNotInitialised() throws Exception {
        // Drops the singletons but keeps the activity from setUp, then inits again with FIRST left
        // out.
        GodSDKTestSupport.reset();

        assertTrue(GodSDK.getInstance().initSDK(activity, null, GodSDKTestSupport.FIRST));

        // With FIRST skipped, every set shrinks to SECOND's channels and each default moves to
        // SECOND's first, e.g. 9999 for pmodes.
        assertEquals(new HashSet<String>(Arrays.asList("9999", "305")),
                GodSDKIAP.getInstance().getSupportingPmodes());
        assertEquals("9999", GodSDKIAP.getInstance().getDefaultPmode());
        assertEquals(Collections.singleton("otherads"),
                GodSDKAds.getInstance().getSupportingAdsChannels());
        assertEquals("otherads", GodSDKAds.getInstance().getDefaultAdsChannel());
        assertEquals(Collections.singleton("wechat"),
                GodSDKShare.getInstance().getSupportingShareChannels());
        assertEquals("wechat", GodSDKShare.getInstance().getDefaultShareChannel());
        assertEquals(Collections.singleton("twitter"),
                GodSDKInvite.getInstance().getSupportingInviteChannels());
        assertEquals("twitter", GodSDKInvite.getInstance().getDefaultInviteChannel());
        assertEquals(Collections.singleton("othercentre"),
                GodSDKActivityCenter.getInstance().getSupportingActivityCenters());
        assertEquals("othercentre", GodSDKActivityCenter.getInstance().getDefaultActivityCenter());
    }

    @Test
    public void eachFacadesSpecialMethodsReachItsPluginOrFailWith30100() {
        RecordingSpecialMethodListener failed = new RecordingSpecialMethodListener();
        // Each row: facade, channel passed, key in the getChannelParams map, expected value.
        Object[][] cases = {
                { GodSDKAds.getInstance(), "otherads", "adsChannel", "otherads" },
                { GodSDKShare.getInstance(), "wechat", "shareChannel", "wechat" },
                { GodSDKInvite.getInstance(), "twitter", "inviteChannel", "twitter" },
                { GodSDKActivityCenter.getInstance(), "othercentre", "activityCenter", "othercentre" },
                // Analytics and push have one plugin, the first of their type: the name is ignored.
                { GodSDKAnalytics.getInstance(), "any", "analyticName", "stubanalytics" },
                { GodSDKPush.getInstance(), "any", "pushName", "stubpush" } };

        for (Object[] c : cases) {
            ISpecialMethodCallable facade = (ISpecialMethodCallable) c[0];
            String name = (String) c[1];
            // The name is the assert message, telling which row failed.
            assertTrue(name, facade.isSupportMethod("getChannelParams"));
            // isSupportMethod with a channel refuses a method the plugin lacks.
            assertFalse(name, facade.isSupportMethod(name, "noSuchMethod"));
            Map<?, ?> params = (Map<?, ?>) facade.callSpecialMethod(name, "getChannelParams",
                    new HashMap<String, String>(), failed);
            assertEquals(name, c[3], params.get(c[2]));
            // The form without a channel returns null for an unknown method.
            assertNull(facade.callSpecialMethod("noSuchMethod", new HashMap<String, String>(),
                    failed));
        }
        idle();

        // Six failures in all, one per row, each 30100/-2 with a null message.
        assertEquals(Collections.nCopies(6, "30100/-2 null"), failed.failures);
    }
}
