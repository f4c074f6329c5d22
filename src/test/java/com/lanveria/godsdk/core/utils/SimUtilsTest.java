package com.lanveria.godsdk.core.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class SimUtilsTest {

    private Context context;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void simDetailsComeFromTheMainCard() {
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setSubscriberId("460011234567890");
        telephony.setLine1Number("+86 138-0013-8000");

        Map<String, String> expected = new HashMap<String, String>();
        expected.put(SimUtils.IMSI, "460011234567890");
        expected.put(SimUtils.PHONE, "8613800138000");
        expected.put(SimUtils.MCCMNC, "46001");
        expected.put(SimUtils.OPERATOR, String.valueOf(Operator.CHINA_UNICOM.idInServer));

        assertEquals("460011234567890", SimUtils.getMainCardIMSI(context));
        assertEquals(46001, SimUtils.getMccMncNumber(context));
        assertEquals(expected, new SimUtils.SimEntity(context).parseToParamsMap());
    }

    @Test
    public void withoutASimTheMccMncIsMinus1AndTheOperatorUnknown() {
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);

        Map<String, String> params = new SimUtils.SimEntity(context).parseToParamsMap();

        assertEquals("-1", params.get(SimUtils.MCCMNC));
        assertEquals(String.valueOf(Operator.UNKNOWN.idInServer), params.get(SimUtils.OPERATOR));
        assertEquals("", params.get(SimUtils.IMSI));
    }
}
