/*
 * Tests of the payment facade GodSDKIAP on the initialised example. They cover plain requestPay
 * through the plugin chosen by pmode, requestPayDirectly that first creates an order on an
 * OrderServer, the bare-code URL builder, and pmode and special-method lookup. setUp resets the
 * singletons and registers a listener that appends every answer to events. On success only, it
 * also appends the status message to paidParams, so paidParams.get(0) is the first successful
 * payment. Plugins answer paid or unpaid according to setPaid. Direct payments answer from
 * background threads, so those tests poll with waitFor and answered, and tearDown stops any server
 * still running.
 */
package com.lanveria.godsdk.core;

import static com.lanveria.godsdk.core.GodSDKTestSupport.FIRST;
import static com.lanveria.godsdk.core.GodSDKTestSupport.SECOND;
import static com.lanveria.godsdk.core.GodSDKTestSupport.idle;
import static com.lanveria.godsdk.core.GodSDKTestSupport.launch;
import static com.lanveria.godsdk.core.GodSDKTestSupport.plugin;
import static com.lanveria.godsdk.core.GodSDKTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.core.utils.HttpUtils;
import com.lanveria.godsdk.stubs.OrderServer;

import com.lanveria.godsdk.core.GodSDKTestSupport.RecordingSpecialMethodListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GodSDKIAPTest {

    private final List<String> events = new ArrayList<String>();
    private final List<String> paidParams = new ArrayList<String>();
    private GodSDKIAP iap;
    private Activity activity;
    private OrderServer server;

    @Before
    public void setUp() throws Exception {
        GodSDKTestSupport.reset();
        iap = GodSDKIAP.getInstance();
        iap.setIAPListener(new IAPListener() {
            @Override
            public void onPaySuccess(CallbackStatus status, String msg) {
                // Success records the main status and msg; msg is the paying plugin's pmode list,
                // e.g. 9999;305 for a 305 payment.
                events.add("onPaySuccess " + status.getMainStatus() + " " + msg);
                paidParams.add(status.getMsg());
            }

            @Override
            public void onPayFailed(CallbackStatus status, String msg) {
                // Failures record main/sub, msg and the status message, e.g. 20100/-1 9999;305
                // unpaid.
                events.add("onPayFailed " + status.getMainStatus() + "/" + status.getSubStatus()
                        + " " + msg + " " + status.getMsg());
            }
        });
    }

    @After
    public void tearDown() {
        // Null when a test started no server, or stopped it and cleared the field itself.
        if (server != null) {
            server.stop();
        }
    }

    private void launchExample() {
        activity = launch().get();
    }

    /**
     * Condition for waitFor: true once at least count answers of any kind have arrived.
     */
    private Callable<Boolean> answered(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.size() >= count;
            }
        };
    }

    @Test
    public void requestPayTakesThePmodeFromParamsAndIsPaidOnlyOnceBillingSaysSo() throws Exception {
        launchExample();
        String params = "{\"pmode\":\"305\",\"pamount\":\"6\"}";

        // SECOND owns pmode 305 and starts unpaid, so this first request fails with 20100/-1.
        iap.requestPay(activity, params);
        idle();
        // The same request now succeeds, and its status message is the original params JSON.
        plugin(SECOND).setPaid(true);
        iap.requestPay(activity, params);
        idle();

        assertEquals("[onPayFailed 20100/-1 9999;305 unpaid, onPaySuccess 20000 9999;305]",
                events.toString());
        assertEquals(params, paidParams.get(0));
    }

    @Test
    public void requestPayFailsWithoutPmodeOrInitOrTheLoginItNeeds() throws Exception {
        // With version code 1, init does not succeed, so the requests below meet an uninitialised
        // SDK.
        GodSDKTestSupport.examplePackage().applicationInfo.metaData
                .putInt(GodSDK.LANVERIA_GODSDK_VERSION_CODE, 1);
        launchExample();
        // Without a pmode the request is refused with 20100/-2 and a null msg, as there is no
        // pmode to report.
        iap.requestPay(activity, "{\"pamount\":\"6\"}");
        // With a pmode but no init, the answer is 20100/-4 with 305 as msg.
        iap.requestPay(activity, "{\"pmode\":\"305\"}");
        idle();
        assertEquals("[onPayFailed 20100/-2 null 支付参数异常，没有pmode字段, "
                + "onPayFailed 20100/-4 305 支付失败，GodSDK未初始化]", events.toString());

        // reset replaces GodSDKIAP, so the old instance's listener is copied onto the new one
        // before iap is pointed at it. The package info is not touched by reset and keeps the
        // metadata until it is overwritten below.
        GodSDKTestSupport.reset();
        GodSDKIAP.getInstance().setIAPListener(iap.getIAPListener());
        iap = GodSDKIAP.getInstance();
        GodSDKTestSupport.examplePackage().applicationInfo.metaData
                .putInt(GodSDK.LANVERIA_GODSDK_VERSION_CODE, 2);
        launchExample();
        // Drops the answers from the first half of the test.
        events.clear();
        plugin(FIRST).setPaid(true);
        // pmode 303 is the first plugin's, which needs login tag 360 to pay.
        iap.requestPay(activity, "{\"pmode\":\"303\"}");
        idle();
        // Logging in with tag 360 meets the first plugin's need, and the retry pays with msg
        // 303,304, that plugin's pmodes.
        GodSDKAccount.getInstance().requestLogin(activity, "360");
        iap.requestPay(activity, "{\"pmode\":\"303\"}");
        idle();

        assertEquals("[onPayFailed 20100/-3 303 支付需要登录，但未登录, onPaySuccess 20000 303,304]",
                events.toString());
    }

    @Test
    public void requestPayDirectlyCreatesTheOrderOnTheServerThenPaysIt() throws Exception {
        // Its orderUrl goes into the params as url, where the order is created.
        server = new OrderServer();
        launchExample();
        plugin(SECOND).setPaid(true);

        // ext is sent along and comes back in the paid params next to the server's order id.
        iap.requestPayDirectly(activity, new JSONObject().put("pmode", "305")
                .put("pamount", "6").put("ext", "role=7").put("url", server.orderUrl()).toString());
        // The answer comes from a background thread, so the test polls until one event has
        // arrived.
        waitFor(answered(1));

        assertEquals("[onPaySuccess 20000 9999;305]", events.toString());
        // Here the success status message is JSON built with the created order, not the request
        // string.
        JSONObject paid = new JSONObject(paidParams.get(0));
        assertEquals("ORDER1", paid.getString("order"));
        assertEquals("role=7", paid.getString("ext"));
        assertEquals("305", paid.getString("pmode"));
    }

    @Test
    public void requestPayDirectlyReportsTheServersRefusalOrItsSilence() throws Exception {
        server = new OrderServer();
        launchExample();

        // This request lacks pamount and is refused with 20100/-2.
        iap.requestPayDirectly(activity, new JSONObject().put("pmode", "305")
                .put("url", server.orderUrl()).toString());
        waitFor(answered(1));
        // Keeps the URL but stops the server, so the second request gets no answer; server is
        // nulled so tearDown does not stop it again.
        String url = server.orderUrl();
        server.stop();
        server = null;
        iap.requestPayDirectly(activity, new JSONObject().put("pmode", "305")
                .put("pamount", "6").put("url", url).toString());
        waitFor(answered(2));

        // Both failures carry a null msg; only the status message tells the missing pamount from
        // the failed order creation.
        assertEquals("[onPayFailed 20100/-2 null 缺少pamount, onPayFailed 20100/-2 null 创建订单失败]",
                events.toString());
    }

    @Test
    public void bareCodeOrdersArePaidBySmsThroughThe9999Plugin() throws Exception {
        server = new OrderServer();
        launchExample();
        plugin(SECOND).setPaid(true);

        // pmode 9999 belongs to SECOND, which is set to pay.
        iap.requestPayDirectly(activity, new JSONObject().put("pmode", "9999")
                .put("pamount", "25").put("itemId", "gem").put("url", server.orderUrl())
                .toString());
        waitFor(answered(1));

        JSONObject paid = new JSONObject(paidParams.get(0));
        assertEquals("sms", paid.getString("paytype"));
        assertEquals("ORDER1", paid.getString("orderid"));
        assertEquals("25", paid.getString("pamount"));
        assertEquals("gem", paid.getString("itemId"));
        JSONArray sms = paid.getJSONObject("receivers").getJSONArray("smsbody");
        assertEquals(3, sms.length());
        assertEquals("ORDER1#3", sms.getJSONObject(2).getString("content"));
    }

    @Test
    public void bareCodeUrlNeedsTheParamsUrl() throws Exception {
        launchExample();

        // generateBareCodeURL answers with JSON: ret 1 with the URL in result, or ret 0.
        JSONObject built = new JSONObject(HttpUtils.generateBareCodeURL(activity,
                "{\"pmode\":\"9999\",\"url\":\"http://localhost/order?a=1\"}"));
        JSONObject refused = new JSONObject(HttpUtils.generateBareCodeURL(activity,
                "{\"pmode\":\"9999\"}"));

        assertEquals(1, built.getInt("ret"));
        // The params url already has a query, so the added fields follow an &; the result string
        // doubles as the failure message.
        assertTrue(built.getString("result"), built.getString("result")
                .startsWith("http://localhost/order?a=1&"));
        assertTrue(built.getString("result").contains("pmode=9999"));
        assertTrue(built.getString("result").contains("mccmnc="));
        // Params without url give ret 0.
        assertEquals(0, refused.getInt("ret"));
    }

    @Test
    public void pmodesAndSpecialMethodsFollowTheConfig() {
        launchExample();
        RecordingSpecialMethodListener listener = new RecordingSpecialMethodListener();

        // The default pmode is the first plugin's first pmode, 303.
        assertEquals("303", iap.getDefaultPmode());
        // Any pmode of a plugin reaches that plugin's methods: 9999 belongs to SECOND.
        assertTrue(iap.isSupportMethod("9999", "getChannelParams"));
        // Returns SECOND's params, whose pmode is its whole list.
        Map<?, ?> params = (Map<?, ?>) iap.callSpecialMethod("305", "getChannelParams",
                new HashMap<String, String>(), listener);
        // Without a pmode argument, the unknown method yields a 30100/-2 failure, counted after
        // idle.
        iap.callSpecialMethod("noSuchMethod", new HashMap<String, String>(), listener);
        idle();

        assertEquals("9999;305", params.get("pmode"));
        assertEquals("[30100/-2 null]", listener.failures.toString());
    }
}
