/*
 * Robolectric tests of GodSDKAds through the launched example activity. Ad calls are matched to a
 * plugin by channel, and results reach an AdsListener as main/sub status, channel and message.
 * Points are read and spent per channel.
 */
package com.lanveria.godsdk.core;

import static com.lanveria.godsdk.core.GodSDKTestSupport.idle;
import static com.lanveria.godsdk.core.GodSDKTestSupport.launch;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lanveria.godsdk.callback.AdsListener;
import com.lanveria.godsdk.callback.CallbackStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GodSDKAdsTest {

    /**
     * Each line holds main/sub status, channel and message; for the ad calls here the message
     * names the ad type and mode.
     */
    private final List<String> events = new ArrayList<String>();
    private GodSDKAds ads;

    @Before
    public void setUp() throws Exception {
        GodSDKTestSupport.reset();
        ads = GodSDKAds.getInstance();
        ads.setAdsListener(new AdsListener() {
            @Override
            public void onCallBack(CallbackStatus status, String adsChannel) {
                events.add(status.getMainStatus() + "/" + status.getSubStatus() + " " + adsChannel
                        + " " + status.getMsg());
            }
        });
    }

    @Test
    public void adsReachThePluginOfTheirChannelWithTheirTypeAndMode() {
        Activity activity = launch().get();

        // The channel comes from the params' AdsChannel field, or from the channel argument of
        // hideAds. Calls without a mode report ADS_MODE_PAUSE. A showAds without AdsChannel fails
        // with -2/-2, a null channel and a message that the field is missing.
        ads.preloadAds(activity, AdsType.AD_TYPE_BANNER, "{\"AdsChannel\":\"otherads\"}");
        ads.showAds(activity, AdsType.AD_TYPE_FULLSCREEN, AdsMode.ADS_MODE_EXIT,
                "{\"AdsChannel\":\"stubads\"}");
        ads.hideAds(activity, "otherads", AdsType.AD_TYPE_MOREAPP, "{}");
        ads.showAds(activity, AdsType.AD_TYPE_OFFERWALL, "{\"level\":3}");
        idle();

        assertEquals(Arrays.asList("50000/-1 otherads AD_TYPE_BANNER ADS_MODE_PAUSE",
                "50100/-1 stubads AD_TYPE_FULLSCREEN ADS_MODE_EXIT",
                "50200/-1 otherads AD_TYPE_MOREAPP ADS_MODE_PAUSE",
                "-2/-2 null 广告参数异常，没有AdsChannel字段"), events);
    }

    @Test
    public void adsBeforeASuccessfulInitFailWith50800() {
        // A version code of 1 in the package metadata makes init fail, so the preload reports
        // 50800 with sub status -4.
        GodSDKTestSupport.examplePackage().applicationInfo.metaData
                .putInt(GodSDK.LANVERIA_GODSDK_VERSION_CODE, 1);
        Activity activity = launch().get();

        ads.preloadAds(activity, "stubads", AdsType.AD_TYPE_BANNER, "{}");
        idle();

        assertEquals(Arrays.asList("50800/-4 stubads 预加载广告系统失败，GodSDK未初始化"), events);
    }

    @Test
    public void pointsAreQueriedAndSpentOnTheirChannel() {
        launch();

        // Spending without a channel draws on the default channel, which then holds 70, while
        // otherads keeps 50. Neither call produces a listener event.
        ads.spendPoints(30);

        assertEquals(70f, ads.queryPoints(), 0f);
        assertEquals(50f, ads.queryPoints("otherads"), 0f);
        idle();
        assertEquals(new ArrayList<String>(), events);
    }
}
