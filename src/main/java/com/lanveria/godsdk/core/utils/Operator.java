package com.lanveria.godsdk.core.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Mobile operators by their MCC+MNC, each with the id the order server knows it by.
 */
public enum Operator {
	UNKNOWN(0),
	CHINA_MOBILE(1, 46000, 46002, 46004, 46007, 46008),
	CHINA_UNICOM(2, 46001, 46006, 46009),
	CHINA_TELECOM(3, 46003, 46005, 46011);

	public final int idInServer;
	private final int[] mMccMncs;

	Operator(int idInServer, int... mccMncs) {
		this.idInServer = idInServer;
		this.mMccMncs = mccMncs;
	}

	/**
	 * An unreadable MCC+MNC (-1) falls back to the SIM operator that TelephonyManager reports.
	 */
	public static Operator getCurrentOperatorByMccMnc(Context context, int mccmnc) {
		if (mccmnc == -1) {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String simOperator = manager.getSimOperator();
			if (simOperator != null && simOperator.matches("\\d{5,6}")) {
				mccmnc = Integer.parseInt(simOperator.substring(0, 5));
			}
		}
		for (Operator operator : values()) {
			for (int code : operator.mMccMncs) {
				if (code == mccmnc) {
					return operator;
				}
			}
		}
		return UNKNOWN;
	}
}
