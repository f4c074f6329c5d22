/*
 * Stand-in for a second channel SDK, so that GodSDK routes by login tag, pmode and channel
 * between two plugins. Unlike StubChannelPlugin's channel, this one hands out the access token
 * and the login extras through direct getAccessToken(Activity) and getLoginExtraInfos(Activity).
 */
package com.lanveria.godsdk.stubs;

import android.app.Activity;

import java.util.Map;

public class SecondStubChannelPlugin extends StubChannelPlugin {

    public String getAccessToken(Activity activity) {
        return accessToken();
    }

    public Map<String, Object> getLoginExtraInfos(Activity activity) {
        return loginExtraInfos();
    }
}
