/*
 * Reads SIM details through the Android TelephonyManager: the IMSI, the line-1 number, the MCC+MNC
 * prefix of the main card's IMSI, and whether the SIM is ready. Dual-SIM handling relies on
 * reflection. Hidden vendor methods are tried in turn to find the default slot and the second
 * slot's IMSI, and each attempt hands over to the next when its method is missing or fails.
 * SimEntity collects these values once, when it is constructed, and turns them into a string map
 * keyed by the public constants.
 */
package com.lanveria.godsdk.core.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimUtils {
	
	/**
	 * These are the map keys written by SimEntity.parseToParamsMap, and every value stored under
	 * them is a string.
	 */
	public static final String IMSI="imsi";
	public static final String PHONE="phone";
	public static final String MCCMNC="mccmnc";
	public static final String OPERATOR="operator";
	
	/**
	 * Holds a snapshot of SIM data taken once in the constructor; the package-private fields are
	 * never refreshed afterwards.
	 */
	public static class SimEntity{
		String imsi="";
		String phoneNumber="";
		int mccmnc=-1;
		Operator operator;
		/**
		 * Order matters here: mccmnc must be computed before operator, which is looked up from it.
		 * imsi comes from the default subscription, while mccmnc comes from the main card's IMSI,
		 * so on a dual-SIM phone the two can describe different cards.
		 */
		public SimEntity(Context context) {
			imsi=getImsi(context);
			phoneNumber=getPhoneNumber(context);
			mccmnc=getMccMncNumber(context);
			operator=Operator.getCurrentOperatorByMccMnc(context,mccmnc);
		}
		
		public Map<String, String> parseToParamsMap() {
			Map<String, String> params=new HashMap<String, String>();
			params.put(IMSI, imsi);
			params.put(PHONE, phoneNumber);
			// When the lookup fails, mccmnc stays at -1 and is sent as the string "-1".
			params.put(MCCMNC, String.valueOf(mccmnc));
			params.put(OPERATOR, String.valueOf(operator.idInServer));
			return params;
		}
		
	}
	
	/**
	 * Parses the first five characters of the main card's IMSI as an integer, so an IMSI starting
	 * "46000" gives 46000. A null IMSI, or one shorter than five characters, throws inside the try
	 * and leaves -1, and an absent SIM also gives -1. The value "000000" gives 0.
	 */
	public static int getMccMncNumber(Context context){
		int mccmnc=-1;
        TelephonyManager mgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState=mgr.getSimState();
		if(simState!=TelephonyManager.SIM_STATE_ABSENT){//sim卡存在
			String imsi=getMainCardIMSI(context);
			Log.i("cardType","IMSI="+imsi);
			try{
				mccmnc = Integer.valueOf(imsi.substring(0, 5));
			}catch(Exception e){
				
			}
			
		}
		return mccmnc;
	}
	
	/**
	 * In dual mode it reads the slot that getMainCardIndex reports. Otherwise it tries slot 0,
	 * then slot 1 if slot 0 is empty. If this leaves null, which includes an index of -1 or a
	 * thrown exception, the default subscriber ID is used instead.
	 */
	public static String getMainCardIMSI(Context context){
		String imsi=null;
		try{
			 boolean isDualMode=isDualMode(context);
			 Log.i("cardType","isDualMode="+isDualMode);
			 if(isDualMode){
				 int index=getMainCardIndex(context);
				 Log.i("cardType","getMainCardIndex index="+index);
				 if (index != -1) {
					 imsi=getSubscriberId(index,context);
					 Log.i("cardType","getSubscriberId(index) IMSI="+imsi);
		         } 
			 }else{
				 imsi=getSubscriberId(0,context);
				 Log.i("cardType","getSubscriberId(0) IMSI="+imsi);
				 if(imsi==null||imsi.length()==0){
					imsi=getSubscriberId(1,context);
					Log.i("cardType","getSubscriberId(1) IMSI="+imsi);
		         }
			 }
		}catch(Exception e){
			e.printStackTrace();
		}
		if(imsi==null){
			 TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		     imsi = telephonyManager.getSubscriberId(); 
		     Log.i("cardType","null IMSI="+imsi);
		}
		return imsi;
	}
	
	/**
	 * Slot 1 goes through getImsi2, which never returns null, so the result is true exactly when
	 * slot 0's subscriber ID is non-null.
	 */
	public static boolean isDualMode(Context context){
		String imsiCardOne = getSubscriberId(0, context);
		String imsiCardTwo = getSubscriberId(1, context);

		if (imsiCardOne != null && imsiCardTwo != null) {
			// 双待机 主叫卡按卡槽顺序
			return true;
		}
		return false;
	}

	
	/** 获取主卡 卡槽ID
	 * @param context
	 * @return 0 为卡槽1  1为卡槽2
	 */
	public static int getMainCardIndex(Context context){
		
		// The probes run in the order getMTK, getSPR, getGaotong. Each returns -1 when its hidden
		// method is missing or fails, and only then is the next one tried.
		int index = 0;

		 index = getMTK(context);
		 Log.i("cardType","getMTK index="+index);
		if (index == -1) {
			index = getSPR(context);
			Log.i("cardType","getSPR index="+index);
			 if (index == -1) {
				 index = getGaotong();
				 Log.i("cardType","getGaotong index="+index);
			 }
		}
		// Any probe answer other than 0 or 1, such as -1, falls through to matching the default
		// subscriber ID against each slot; if neither slot matches, the result is -1.
		if(index == 0 || index == 1){
			return index;
		}
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    String imsi = telephonyManager.getSubscriberId(); 
		 Log.i("cardType","IMSI="+imsi);
	    if (imsi != null&&imsi.equals(getSubscriberId(0, context))) {
	        index = 0;
	    }else if(imsi != null&&imsi.equals(getSubscriberId(1, context))) {
	        index = 1;
	    }else{
	    	index = -1;
	    }
		return index;
	}

	/**
	 * 根据卡槽ID 获取IMSI
	 * @param card
	 *            卡槽ID
	 * @return
	 */
	public static String  getSubscriberId(int card, Context context) {
		// Slot 0 reads the default TelephonyManager and may return null. Every other card value,
		// not only 1, goes to getImsi2.
		String imsi="";
		if (0 == card) {
			 TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			 imsi = telephonyManager.getSubscriberId(); 
		} else {
			imsi =  getImsi2(context);
		}
		return imsi;
	}

	/**
	 * 获取第二卡槽 的IMSI
	 * 
	 * @param context
	 * @return
	 */
	public static String getImsi2(Context context) {
		// Each fallback below runs only while imsi is still null or empty. A failing reflective
		// call resets imsi to null so that the next fallback is tried.
		String imsi = "";
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE); // 取得相关系统服务
			imsi = manager.getSubscriberId();
			if (imsi == null || "".equals(imsi)) {
				// getSimOperator returns the operator's MCC+MNC code rather than an IMSI, but a
				// non-empty value is still taken as the result.
				imsi = manager.getSimOperator();
			}
	        // This signature, a single int parameter, is shared by both reflective lookups below,
	        // and both are called with slot 1.
	        final Class[] parameters = new Class[1];
	        parameters[0] = Integer.TYPE;
	        Integer simId = 1;
	        if (imsi == null || "".equals(imsi)) {
	        	try{
	        		Method getSubscriberIdGemini = manager.getClass().getDeclaredMethod(
	                        "getSubscriberIdGemini", parameters);
	                getSubscriberIdGemini.setAccessible(true);
	                imsi = (String) getSubscriberIdGemini.invoke(manager, simId);
	        	}catch(Exception e){
	        		imsi=null;
	        	}
	        }
	        if (imsi == null || "".equals(imsi)) {
	        	try{
	        		Class<?> phoneFactory = Class.forName("com.android.internal.telephony.PhoneFactory");

			        Method getServiceName = phoneFactory.getMethod("getServiceName", String.class, int.class);
			        // Asks PhoneFactory for the service name of phone 1, then fetches that second
			        // TelephonyManager from the context.
			        String spreadTmService = (String)getServiceName.invoke(phoneFactory, Context.TELEPHONY_SERVICE, 1);
			        TelephonyManager tm1 = (TelephonyManager) context.getSystemService(spreadTmService);
			        imsi = tm1.getSubscriberId();
	        	}catch(Exception e){
	        		imsi=null;
	        	}
	        }
	        if (imsi == null || "".equals(imsi)) {
	        	try{
	        		Method getSimSerialNumber = manager.getClass().getDeclaredMethod(
	                        "getSimSerialNumber", parameters);
	                getSimSerialNumber.setAccessible(true);
	                imsi = (String) getSimSerialNumber.invoke(manager, simId);
	        	}catch(Exception e){
	        		imsi=null;
	        	}
	        }
	        if (imsi == null || "".equals(imsi)) {
	        	// If every lookup comes back empty, or anything outside the inner try blocks
	        	// throws, the method returns "000000", so callers never get null.
	        	imsi = "000000";
	        }
		} catch (Exception e) {
			imsi = "000000";
		}
		return imsi;
	}

	/**
	 * MTK 系列机型，及由以上MTK系列 , TCL 核心机型 , 康佳核心机型
	 * 
	 * @param context
	 * @return
	 */
	private  static int getMTK(Context context) {
		int index = -1;

		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Looks up getSmsDefaultSim by reflection. A missing method is ignored silently; other
			// failures, such as a result that cannot be cast or unboxed to Integer, are printed
			// and leave -1.
			Method getDefaultSim = Class
					.forName("android.telephony.TelephonyManager")
					.getDeclaredMethod("getSmsDefaultSim");
			getDefaultSim.setAccessible(true);
			Object ret = getDefaultSim.invoke(manager);

			index = (Integer) ret;
		} catch (NoSuchMethodException e) {
			// 说明没有匹配的方法
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}

	/**
	 * 展讯 机型
	 * 
	 * @param context
	 * @return
	 */
	private  static int getSPR(Context context) {
		int index = -1;
		try {
			TelephonyManager manager =(TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Follows the same pattern as getMTK, but uses the default data phone ID as the slot
			// index.
			Method getDefaultDataPhoneId = Class
					.forName("android.telephony.TelephonyManager")
					.getDeclaredMethod("getDefaultDataPhoneId");
			getDefaultDataPhoneId.setAccessible(true);
			Object ret = getDefaultDataPhoneId.invoke(manager);

			index = (Integer) ret;
		} catch (NoSuchMethodException e) {
			// 说明没有匹配的方法
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}

	/**
	 * 高通手机
	 * 
	 * @return
	 */
	private  static int getGaotong() {
		int index = -1;
		try {
			Method getDefault = Class
					.forName("android.telephony.SmsManager")
					.getDeclaredMethod("getDefault");
			getDefault.setAccessible(true); // 抑制Java对修饰符的检查
			// getDefault is static, so it is invoked with a null receiver, and the SmsManager it
			// returns becomes the receiver for getPreferredSmsSubscription.
			Object smsManager = getDefault.invoke(null);

			Method getPreferredSmsSubscription = Class
					.forName("android.telephony.SmsManager")
					.getDeclaredMethod("getPreferredSmsSubscription");
			getPreferredSmsSubscription.setAccessible(true);

			Object res = getPreferredSmsSubscription.invoke(smsManager);
			index = (Integer) res;
		} catch (NoSuchMethodException e) {
			// 说明没有匹配的方法
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}

	/**
	 * 获取手机号码
	 * 
	 * @param c
	 * @return
	 */
	public static String getPhoneNumber(Context c) {
		try {
			TelephonyManager telManager = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A null line number becomes "" before the digit filter runs, and any exception also
			// returns "".
			String telNum = (telManager.getLine1Number() == null) ? "" : telManager
					.getLine1Number();
			if (telNum != null)
				// filter the phone number
				telNum = filterUnNumber(telNum);
			return telNum;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 滤去非电话号码数字
	 * 
	 * @param str
	 * @return
	 */
	public static String filterUnNumber(String str) {
		// 只保留数字
		String regEx = "[^0-9]";
		// 清除掉所有非数字字符
		Pattern p = Pattern.compile(regEx);
		// For example, "+12 (34) 5-6" becomes "123456", and input with no digits gives "".
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * 取得imsi
	 * @param c
	 * @return
	 */
	public static String getImsi(Context c) {
		TelephonyManager telManager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Null is mapped to "", so SimEntity.imsi is never null.
		return (telManager.getSubscriberId() == null) ? "" : telManager
				.getSubscriberId();
	}
	
	
	public static boolean isSimExsits(Context context) {
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = mgr.getSimState();
		// Only SIM_STATE_READY counts, so a locked or not-yet-ready card returns false here, even
		// though getMccMncNumber, which excludes only SIM_STATE_ABSENT, still reads such a card.
		if (TelephonyManager.SIM_STATE_READY == simState) {
			return true;
		}
		return false;
	}
	
}
