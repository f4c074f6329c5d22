/*
 * Routes in-app payment requests to a payment plugin chosen by a pay-mode string (pmode), through
 * one lazily created shared instance. Each request first checks that the SDK is initialised. It
 * then asks the plugin whether a login tag is needed and checks that login before the plugin's pay
 * method is called by reflection. The direct-pay path first creates an order over HTTP and passes
 * the server's reply into that same pay step. A lazily built map from pmode to plugin class name,
 * and an ordered pmode list whose first entry is the default, are shared by the payment,
 * special-method and support-query paths. Most failures are reported to the registered listener on
 * the main thread.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.CallbackStatus.IAPStatus;
import com.lanveria.godsdk.callback.CallbackStatus.SpecialMethodStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.HttpTask;
import com.lanveria.godsdk.core.utils.HttpUtils;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GodSDKIAP implements IIAPPlugin {
	
	private static final String TAG = "GodSDKIAP";
	/**
	 * Declaring type for the reflective calls to pay, isLoginRequired and getPmode, so each
	 * plugin's IAP object must expose those methods with the signatures used below.
	 */
	private static final Class IAP_PLUGIN_PROTOCOL = IAPPluginProtocol.class;
	
	/**
	 * volatile together with the synchronized re-check in syncInit gives double-checked locking:
	 * the unlocked read in getInstance only takes the lock while no instance exists yet.
	 */
	private static volatile GodSDKIAP instance = null;
	
	public static GodSDKIAP getInstance() {
		if(instance == null) {
			syncInit();
		}
		return instance;
	}
	
	private static synchronized void syncInit() {
		if(instance == null) {
			instance = new GodSDKIAP();
		}
	}
	
	private GodSDKIAP() {
	}
	
	/**
	 * May be null or replaced at any time, so failure paths check it before posting and again
	 * inside the posted Runnable, where it may have been cleared in between.
	 */
	private IAPListener mIAPListener = null;
	private boolean mDebugMode = false;
	private Debug mDebug = new Debug(this);	
	
	/**
	 * Pmodes of every IAP plugin in plugin-list order; element 0 is the default pmode. It is built
	 * once, under lock, by initDefaultPmodePriorityList.
	 */
	private List<String> mPmodePriorityList;
	
	@Override
	public void requestPay(final Activity activity, final String params,final String pmode) {
		mDebug.i("GodSDKIAP.requestPay parmas == "+params + ", pmode = " + pmode);
		if(!GodSDK.getInstance().isInitSuccess()) {
			if(mIAPListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(IAPStatus.PAY_FAILED);
						status.setSubStatus(IAPStatus.SDK_NOT_INIT);
						status.setMsg("支付失败，GodSDK未初始化");
						if(mIAPListener != null) {
							mIAPListener.onPayFailed(status,pmode);
						}
					}
				});
			}
			return;
		}
		// A null or empty tag means no login is needed. isLoginRequired also returns null when the
		// plugin lookup or call throws, so such a pmode goes straight to pay, where the same
		// lookup fails again and is reported as EXCEPTION.
		String loginTag = isLoginRequired(pmode);
		if(!TextUtils.isEmpty(loginTag)) {
			if(GodSDKAccount.getInstance().isLogined(activity,loginTag)) {
				pay(activity,params,pmode);
			} 
			else {
				if(mIAPListener != null) {
					GodSDK.runOnMainThread(new Runnable() {
						public void run() {
							CallbackStatus status = CallbackStatus.obtain();
							status.setMainStatus(IAPStatus.PAY_FAILED);
							status.setSubStatus(IAPStatus.NOT_LOGININED);
							status.setMsg("支付需要登录，但未登录");
							if(mIAPListener != null) {
								mIAPListener.onPayFailed(status,pmode);
							}
						}
					});
				}
			}
		} 
		else {
			pay(activity,params,pmode);
		}
	}
	
	@Override
	public void requestPayDirectly(final Activity activity, final String params,final String pmode) {
		mDebug.i("GodSDKIAP.requestPayDirectly parmas == "+params + ", pmode = " + pmode);
		if(!GodSDK.getInstance().isInitSuccess()) {
			if(mIAPListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(IAPStatus.PAY_FAILED);
						status.setSubStatus(IAPStatus.SDK_NOT_INIT);
						status.setMsg("支付失败，GodSDK未初始化");
						if(mIAPListener != null) {
							mIAPListener.onPayFailed(status,pmode);
						}
					}
				});
			}
			return;
		}
		String loginTag = isLoginRequired(pmode);
		if(!TextUtils.isEmpty(loginTag)) {
			if(GodSDKAccount.getInstance().isLogined(activity,loginTag)) {
				try{
					// Only the exact pmode "9999" takes the barecode order path. Any other value,
					// including null, uses createOrderAndPay.
					if(!"9999".equals(pmode)){
						createOrderAndPay(activity,params, pmode);
					}else{
						createBareCodeOrderAndPay(activity,params);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			} else {
				if(mIAPListener != null) {
					GodSDK.runOnMainThread(new Runnable() {
						public void run() {
							CallbackStatus status = CallbackStatus.obtain();
							status.setMainStatus(IAPStatus.PAY_FAILED);
							status.setSubStatus(IAPStatus.NOT_LOGININED);
							status.setMsg("支付需要登录，但未登录");
							if(mIAPListener != null) {
								mIAPListener.onPayFailed(status,pmode);
							}
						}
					});
				}
			}
		} 
		else {
			try{
				if(!"9999".equals(pmode)){
					createOrderAndPay(activity,params, pmode);
				}else{
					createBareCodeOrderAndPay(activity,params);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void requestPay(final Activity activity, final String params) {
		try {
			JSONObject json = new JSONObject(params);
			String pmode = json.getString("pmode");
			requestPay(activity,params,pmode);
		} catch (JSONException e) {
			CallbackStatus status = CallbackStatus.obtain();
			status.setMainStatus(IAPStatus.PAY_FAILED);
			status.setSubStatus(IAPStatus.EXCEPTION);
			status.setMsg("支付参数异常，没有pmode字段");
			if(mIAPListener != null) {
				mIAPListener.onPayFailed(status,null);
			}
		}
	}
	
	@Override
	public void requestPayDirectly(final Activity activity, final String params) {
		try {
			JSONObject json = new JSONObject(params);
			String pmode = json.getString("pmode");
			requestPayDirectly(activity,params,pmode);
		} catch (JSONException e) {
			CallbackStatus status = CallbackStatus.obtain();
			status.setMainStatus(IAPStatus.PAY_FAILED);
			status.setSubStatus(IAPStatus.EXCEPTION);
			status.setMsg("支付参数异常，没有pmode字段");
			if(mIAPListener != null) {
				mIAPListener.onPayFailed(status,null);
			}
		}
	}
		
	/**
	 * Flattens params into a map. Its "url" entry is the order endpoint, and the whole map is
	 * handed to genURL with it. The reply is handled asynchronously in onPostExecute.
	 */
	private void createOrderAndPay(final Activity activity,String params,final String pmode) throws Exception {
		HashMap<String, String> parameterMap = HttpUtils.jsonStrToMap(params);
		String orderUrl = HttpUtils.genURL(activity, parameterMap.get("url"),parameterMap);
		new HttpTask(activity) {
			protected void onPostExecute(Bundle response) {
				// HttpTask hands over a null Bundle when it has no response.
				if(response == null) {
					mDebug.d("create order failed,maybe network is disconnected");
					responseCallbackPay(IAPStatus.PAY_FAILED,IAPStatus.EXCEPTION,"创建订单失败");
				} else {
					try {
						// The reply must have RET and MSG, and on success also ORDER, PAMOUNT, EXT
						// and PMODE. getString throws for any missing key, which lands in the
						// catch below as a parse failure.
						String body = new String(response.getByteArray(HttpUtils.HTTP_BODY),"UTF-8");
						GodSDK.getInstance().getDebugger().d("订单信息："+body);
						JSONObject json = new JSONObject(body);
						String ret = json.getString("RET");
						String retmsg = json.getString("MSG");
						if("0".equals(ret)) {
							String order = json.getString("ORDER");
							// The value is discarded; this call only requires PAMOUNT to be
							// present.
							json.getString("PAMOUNT");
							String ext = json.getString("EXT");
							String orderPmode = json.getString("PMODE");							
							
							// The caller's pmode is written into the params, but the plugin is
							// chosen by the server's PMODE. If the caller sent "303" and the
							// server answered "305", the 305 plugin receives params whose pmode is
							// "303".
							parameterMap.put("order", order);
							parameterMap.put("ext", ext);
							parameterMap.put("pmode", pmode);
							String orderParams = new JSONObject(parameterMap).toString();
							pay(activity,orderParams,orderPmode);
						} else {
							mDebug.d("create order failed:"+retmsg);
							responseCallbackPay(IAPStatus.PAY_FAILED,IAPStatus.EXCEPTION,retmsg);
						}
					} catch(Exception e) {
						e.printStackTrace();
						mDebug.d("parse order response error:"+e.getMessage());
						responseCallbackPay(IAPStatus.PAY_FAILED,IAPStatus.EXCEPTION,"解析订单参数异常");
					}
				}
			}
		}.doGet(orderUrl);
	}

	/**
	 * Builds the order request URL locally from params, fetches it, and hands the reply body to
	 * dealOrderInfo. Empty params are refused before any request is made.
	 */
	private void createBareCodeOrderAndPay(final Activity activity,
			final String params) throws Exception {
		
		mDebug.d("createBareCodeOrderAndPay go in");
		if (TextUtils.isEmpty(params)) {
			responseCallbackPay(IAPStatus.PAY_FAILED,
					IAPStatus.EXCEPTION, "创建订单失败,传入下单参数为null");
			return;
		}
		// The helper answers with a JSON string. ret 1 means "result" holds the URL to fetch; any
		// other ret sends the whole string to the listener as the failure message.
		String result = HttpUtils.generateBareCodeURL(activity, params);
		JSONObject json = new JSONObject(result);
		int ret = json.getInt("ret");
		final String orderUrl = json.getString("result");
		if (ret == 1) {
			new HttpTask(activity) {
				protected void onPostExecute(Bundle response) {
					if (response == null) {
						mDebug.d("create order failed,maybe network is disconnected");
						responseCallbackPay(IAPStatus.PAY_FAILED,
								IAPStatus.EXCEPTION, "创建订单失败");
					} else {
						try {
							String body = new String(response
									.getByteArray(HttpUtils.HTTP_BODY), "UTF-8");
							GodSDK.getInstance().getDebugger()
									.d("barecode 订单信息：" + body);
							// Any JSONException from dealOrderInfo is caught below and reported as
							// a parse failure.
							dealOrderInfo(activity,params,body);
						} catch (Exception e) {
							e.printStackTrace();
							mDebug.d("parse order response error:"+ e.getMessage());
							responseCallbackPay(
									IAPStatus.PAY_FAILED,
									IAPStatus.EXCEPTION,
									"解析订单参数异常");
						}
					}
				}
			}.doGet(orderUrl);
		} else {
			responseCallbackPay(IAPStatus.PAY_FAILED,IAPStatus.EXCEPTION, result);
		}
	}
	
	/**
	 * On RET "0", the fields PAYTYPE, ORDER, PAMOUNT and EXT are required (a missing one throws).
	 * ITEM_ID, URL, SMS_RECEIVERS and SHIELD default to "" and SMS_COUNT to 0.
	 */
	private void dealOrderInfo(Activity activity,final String params,String result) throws JSONException{
		JSONObject json = new JSONObject(result);
		String ret = json.getString("RET");
		String retmsg = json.getString("MSG");
		if ("0".equals(ret)) {
			String paytype = json.getString("PAYTYPE");
			String orderid = json.getString("ORDER");
			String pamount = json.getString("PAMOUNT");
			String ext = json.getString("EXT");
			String itemId = json.optString("ITEM_ID");
			String url = json.optString("URL");
			String receiver = json.optString("SMS_RECEIVERS");
			String shield = json.optString("SHIELD");
			// With SMS_COUNT absent or 0 the loop adds nothing, so a present receiver list still
			// yields an empty smsbody array.
			int len = json.optInt("SMS_COUNT");
			JSONObject smsBody = new JSONObject();
			// SMS_RECEIVERS is itself a JSON object string keyed address1..addressN. With
			// SMS_COUNT 2, address1 and address2 are read in that order, and a missing key adds a
			// null entry.
			if (!TextUtils.isEmpty(receiver)) {
				JSONObject receiverJson = new JSONObject(receiver);
				LinkedList<JSONObject> bodyList = new LinkedList<JSONObject>();
				for (int i = 0; i < len; i++) {
					JSONObject perSMSJObj = receiverJson
							.optJSONObject("address" + (i + 1));
					bodyList.add(perSMSJObj);
				}
				JSONArray body = new JSONArray(bodyList);
				smsBody.put("smsbody", body);
			}
			mDebug.d("dealOrderInfo------------smsBody=" + smsBody);
			// Starts from the caller's params, so every original field is kept and the server's
			// values are added or overwrite same-named keys. The plugin is always the one mapped
			// to "9999".
			JSONObject payResult = new JSONObject(params);
			payResult.put("paytype", paytype);
			payResult.put("receivers", smsBody);
			payResult.put("orderid", orderid);
			payResult.put("pamount", pamount);
			payResult.put("url", url);
			payResult.put("ext", ext);
			payResult.put("shield", shield);
			payResult.put("itemId", itemId);
			mDebug.d("dealOrderInfo------------payResult=" + payResult);
			pay(activity, payResult.toString(), "9999");
		} else {
			mDebug.d("create order failed:" + retmsg);
			responseCallbackPay(IAPStatus.PAY_FAILED,IAPStatus.EXCEPTION, retmsg);
		}
	}
	
	/**
	 * Always reports through onPayFailed with a null pmode, whatever main status is passed. It is
	 * used for order-creation failures, where the pmode is not passed along.
	 */
	public void responseCallbackPay(final int main,final int sub,final String msg){
		if(mIAPListener != null) {
			GodSDK.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(main);
					status.setSubStatus(sub);
					status.setMsg(msg);
					if(mIAPListener != null) {
						mIAPListener.onPayFailed(status,null);
					}
				}
			});
		}
	}
	
 
	/**
	 * The listener passed to the plugin is the one set when pay runs, so a later setIAPListener
	 * does not reach a plugin that keeps it. A lookup or reflection failure is reported as
	 * EXCEPTION with this pmode.
	 */
	private void pay(final Activity activity, final String params,final String pmode) {
		try {
			Object obj = getPluginObjectByPmode(pmode).getPluginByType(PluginType.IAP);
			ReflectUtils.invokeMethod(IAP_PLUGIN_PROTOCOL,"pay",new Class[]{Activity.class,String.class,IAPListener.class},obj,new Object[]{activity,params,mIAPListener});
		} catch (Exception e) {
			mDebug.e("GodSDKIAP.pay Exception", e);
			if(mIAPListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(IAPStatus.PAY_FAILED);
						status.setSubStatus(IAPStatus.EXCEPTION);
						status.setMsg("请求支付异常");
						if(mIAPListener != null) {
							mIAPListener.onPayFailed(status,pmode);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Returns the login tag named by the plugin for this pmode, or null if it names none or if the
	 * lookup or call fails.
	 */
	public String isLoginRequired(String pmode) {
		try {
			Object obj = getPluginObjectByPmode(pmode).getPluginByType(PluginType.IAP);
			String result = (String)ReflectUtils.invokeMethod(IAP_PLUGIN_PROTOCOL,"isLoginRequired",null,obj, null);
			mDebug.i("GoDSDKIAP isLoginRequired == "+result);
			return result;
		} catch (Exception e) {
			mDebug.e("GoDSDKIAP getPmode isLoginRequired", e);
		}
		return null;
	}

	@Override
	public void setIAPListener(IAPListener iapListener) {
		mIAPListener = iapListener;
	}
	
	public IAPListener getIAPListener() {
		return mIAPListener;
	}
	
	@Override
	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}

	@Override
	public boolean getDebugMode() {
		return mDebugMode;
	}

	@Override
	public String getDebugTag() {
		return TAG;
	}	
	
	@Override
	public PluginType getPluginType() {
		return PluginType.IAP;
	}

	@Override
	public Set<String> getSupportingPmodes() {
		// Building the pmode map on first use means this can trigger plugin lookups.
		Map<String, String> pmodeClassNameMap = getSupportingPmodesMap();
		return pmodeClassNameMap.keySet();
	}
	
	/**
	 * a map for mapping pmode and className, e.g. 303->aaaIAPPlugin
	 */
	private Map<String, String> mSupportingPmodesMap;	
	
	/**
	 * Both methods lock this instance, so the map is built once even when several threads ask for
	 * it first.
	 */
	private synchronized Map<String, String> getSupportingPmodesMap() {
		if(mSupportingPmodesMap == null) {			
			initSupporingPmodes();
		}
		return mSupportingPmodesMap;
	}
	
	private synchronized void initSupporingPmodes() {
		if(mSupportingPmodesMap == null) {				
			// The map is assigned before it is filled, so it is never rebuilt. An exception
			// partway keeps the entries added so far, and a null plugin list leaves it empty for
			// good.
			mSupportingPmodesMap = new HashMap<String, String>();			
			try {
				List<GodSDKConfigParser.Plugin> pluginList = GodSDK.getInstance().getPluginListByType(this);
				if(pluginList != null) {
					for(GodSDKConfigParser.Plugin plugin : pluginList) {
						String className = plugin.getClassName();						
						String pmodeStrs = getPmodeByClassName(className);
						//split pmode with ",_-;"
						if(!TextUtils.isEmpty(pmodeStrs)) {
							// One plugin may declare several pmodes. "303,305-306" gives 303, 305
							// and 306. Empty pieces such as the middle one in "303,,305" are
							// skipped. If two plugins declare the same pmode, the later plugin in
							// the list wins.
							String[] pmodes = pmodeStrs.trim().split("[,_\\-;]");
							for(String pmode : pmodes) {
								if(!TextUtils.isEmpty(pmode)) {
									mSupportingPmodesMap.put(pmode, className);
								}
							}
						}						
					}
				} else {
					mDebug.e("GodSDKIAP plugin is not parsed all");
				}
			} catch (Exception e) {
				mDebug.e("initSupporingLoginTags Exception", e);
			}
		}
	}
	
	/**
	 * Asks the plugin's IAP object for its pmode string, which may list several pmodes; any
	 * failure gives null, so that plugin adds no pmodes.
	 */
	private String getPmodeByClassName(String className) {
		try {			
			Object obj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.IAP);
			String pmode = (String)ReflectUtils.invokeMethod(IAP_PLUGIN_PROTOCOL,"getPmode", null,obj,null);
			return pmode;
		} catch (Exception e) {
			mDebug.e("getPmodeByClassName Exception", e);
		}
		return null;
	}	
	
	/**
	 * An unknown pmode gives a null class name, which is passed on to the lookup unchanged.
	 */
	private SDKPluginProtocol getPluginObjectByPmode(String pmode) throws Exception {
		Map<String, String> pmodeClassNameMap = getSupportingPmodesMap();
		String className = pmodeClassNameMap.get(pmode);
		return GodSDK.getInstance().getPluginObjectByClassName(className);
	}

	@Override
	public synchronized String getDefaultPmode() {
		if(mPmodePriorityList == null) {				
			initDefaultPmodePriorityList();
		}
		mDebug.i("getDefaultLoginTag mLoginTagPriorityList == "+mPmodePriorityList);
		if(mPmodePriorityList != null && mPmodePriorityList.size() > 0) {				
			return mPmodePriorityList.get(0);
		}				
		return null;
	}
	
	/**
	 * Uses the full plugin list, not the IAP-filtered one used for the map. A plugin qualifies
	 * when its numeric type string, used as a bit mask, contains every bit of the IAP type. For
	 * example, if that type were 2, "6" gives 6 & 2 = 2 and is included, while "4" gives 0 and is
	 * skipped. Non-numeric types are logged and skipped.
	 */
	private synchronized void initDefaultPmodePriorityList() {
		if(mPmodePriorityList==null) {
			mPmodePriorityList = new ArrayList<String>();
			}
		List<GodSDKConfigParser.Plugin> pluginList = GodSDK.getInstance().getPluginList();
		try {
			for(GodSDKConfigParser.Plugin plugin:pluginList) {
				try {
					int resultPluginType = Integer
							.valueOf(plugin.getPluginType())
							& getPluginType().getType();
					if (resultPluginType == getPluginType().getType()) {
						String pmodeStrs = getPmodeByClassName(
								plugin.getClassName());
						if (!TextUtils.isEmpty(pmodeStrs)) {
							String[] pmodes = pmodeStrs.trim()
									.split("[,_\\-;]");
							for (String pmode : pmodes) {
								if (!TextUtils.isEmpty(pmode)) {
									mPmodePriorityList.add(pmode);
								}
							}
						}
						mDebug.i("initDefaultPmodePriorityList pmodes list="+ Arrays.asList(mPmodePriorityList));
					}
				} catch (NumberFormatException e) {
					mDebug.e("initDefaultPmodePriorityList Plugin Type NumberFormatException plugin.getPluginType() = " + plugin.getPluginType(), e);
				}
			}
		} catch (Exception e) {
			mDebug.e("initDefaultPmodePriorityList Exception", e);
		}
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		String pmode = getDefaultPmode();
		if(TextUtils.isEmpty(pmode)) {				
			return false;
		}
		return isSupportMethod(pmode,methodName);
	}
	
	@Override
	public boolean isSupportMethod(String pmode,String methodName) {
		try {
			Map<String, String> pmodeClassNameMap = getSupportingPmodesMap();
			String className = pmodeClassNameMap.get(pmode);
			Object obj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.IAP);
			className = obj.getClass().getName();
			mDebug.i("isSupportMethod className == "+className + " isLocalClass == " + obj.getClass().isLocalClass()+", isMemberClass == " + obj.getClass().isMemberClass());
			Method method = ReflectUtils.getMethod(className,methodName,new Class[]{Map.class, SpecialMethodListener.class});
			if(method == null) {				
				return false;
			}
			return true;
		} catch (Exception e) {
			mDebug.e("isSupportMethod Exception",e);
		}
		return false;
	}
	
	
	@Override
	public Object callSpecialMethod(String methodName,Map params,SpecialMethodListener listener) {
		String pmode = getDefaultPmode();
		if(TextUtils.isEmpty(pmode)) {				
			return null;
		}
		return callSpecialMethod(pmode,methodName,params,listener);
	}
		
	@Override
	public Object callSpecialMethod(String pmode,String methodName,Map params,final SpecialMethodListener listener) {		
		try {
			Map<String, String> pmodeClassNameMap = getSupportingPmodesMap();
			String className = pmodeClassNameMap.get(pmode);
			Object obj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.IAP);
			className = obj.getClass().getName();
			return ReflectUtils.invokeMethod(className,methodName,new Class[]{Map.class, SpecialMethodListener.class},obj,new Object[]{params,listener});
		} catch (Exception e) {
			mDebug.e("callSpecialMethod "+methodName + "Exception",e);
			if(listener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(SpecialMethodStatus.CALL_FAILED);
						status.setSubStatus(SpecialMethodStatus.EXCEPTION);
						status.setMsg("callSpecialMethod发生异常");
						listener.onCallFailed(status,null);
					}
				});
			}
		}		
		return null;
	}
}
