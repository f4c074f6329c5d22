/*
 * Defines integer result codes grouped by feature in nested classes, and a mutable status object
 * passed to listener callbacks. Each feature owns a block of ten thousand codes: SDK 0, account
 * 10000, payment 20000, special method 30000, push 40000, ads 50000, activity center 60000, share
 * 70000, invite 80000. Each block's START constant equals its first success code. Negative codes
 * shared by all blocks come from BaseCallbackStatus. An instance is created through obtain() and
 * filled through its setters: mainStatus, subStatus, msg and an optional extras map.
 */
package com.lanveria.godsdk.callback;

import java.util.Map;

public class CallbackStatus{
    /**
     * INIT_SUCCESS shares 0 with SDK_STATUS_START. Failures sit at 100 and 101, and the two quit
     * outcomes take their own hundreds, 200 and 300.
     */
    public final class SDKStatus implements BaseCallbackStatus{
        public static final int SDK_STATUS_START = 0;
        /** 初始化成功 */
        public static final int INIT_SUCCESS = 0;
        /** 初始化失败 */
        public static final int INIT_FAILED = 100;
        /** 版本号错误 */
        public static final int GODSDK_VERSION_NOT_RIGHT = 101;
		
        /**退出游戏 */
        public static final int QUIT_SUCCESS = 200;
        /**取消退出 */
        public static final int QUIT_CANCEL = 300;
    }
    
    /**
     * Each outcome takes its own hundred, and the units digit separates variants within it. For
     * example, login failure is 10100, and cancel and timeout follow as 10101 and 10102. The
     * SDK-side logout and switch codes run from 10600 to 11100 in steps of 100.
     */
    public final class AccountStatus implements BaseCallbackStatus{
        public static final int ACCOUNT_STATUS_START = 10000;
        public static final int LOGIN_SUCCESS = 10000;
        /** 已经登录 */
        public static final int ALREADY_LOGINED = 10001;
        public static final int LOGIN_FAILED = 10100;
        public static final int LOGIN_CANCELED = 10101;
        public static final int LOGIN_TIMEOUT = 10102;
        public static final int LOGOUT_SUCCESS = 10200;
        public static final int LOGOUT_FAILED = 10300;
        /** 注销功能不支持 */
        public static final int LOGOUT_NOT_SUPPORT = 10301;
        public static final int SWITCH_ACCOUNT_SUCCESS = 10400;
        public static final int SWITCH_ACCOUNT_FAILED = 10500;
        public static final int SWITCH_ACCOUNT_CANCELED = 10501;
        public static final int SWITCH_ACCOUNT_TIMEOUT = 10502;
        /** 切换帐号功能不支持*/
        public static final int SWITCH_ACCOUNT_NOT_SUPPORT = 10503;

        public static final int SDK_LOGOUT = 10600;
        public static final int SDK_LOGOUT_SUCCESS = 10700;
        public static final int SDK_LOGOUT_FAILED = 10800;
        
        public static final int SDK_SWITCH_ACCOUNT = 10900;
        public static final int SDK_SWITCH_ACCOUNT_SUCCESS = 11000;
        public static final int SDK_SWITCH_ACCOUNT_FAILED = 11100;
    }
    
    /**
     * Success and submitted share the 20000 hundred. All failure kinds sit at 20100 to 20103.
     */
    public final class IAPStatus implements BaseCallbackStatus{
        public static final int IAP_STATUS_START = 20000;
        public static final int PAY_SUCCESS = 20000;
        /**支付提交成功 */
        public static final int PAY_SUBMIT = 20001;
        public static final int PAY_FAILED = 20100;
        public static final int PAY_CANCELED = 20101;
        public static final int PAY_TIMEOUT = 20102;
        /**非法参数，参数不完整或者参数有误 */
        public static final int PAY_ILLEGAL_PARAMS = 20103;
    }
    
    public final class SpecialMethodStatus implements BaseCallbackStatus{
        public static final int SPECIAL_METHOD_STATUS_START = 30000;
        public static final int CALL_SUCCESS = 30000;
        public static final int CALL_FAILED = 30100;
    }
    
    public final class PushStatus implements BaseCallbackStatus{
        public static final int PUSH_STATUS_START = 40000;
        public static final int ADD_ALIAS_SUCCESS = 40000;
        public static final int ADD_ALIAS_FAILED = 40100;
        /**add alias not support*/
        public static final int ADD_ALIAS_NOT_SUPPORT = 40101;
        public static final int REMOVE_ALIAS_SUCCESS = 40200;
        public static final int REMOVE_ALIAS_FAILED = 40300;
        /** remove alias not support*/
        public static final int REMOVE_ALIAS_NOT_SUPPORT = 40301;
        
        public static final int SET_TAGS_SUCCESS = 40400;
        public static final int SET_TAGS_FAILED = 40500;
        /**set tag not support*/
        public static final int SET_TAGS_NOT_SUPPORT = 40501;
        public static final int REMOVE_TAGS_SUCCESS = 40600;
        public static final int REMOVE_TAGS_FAILED = 40700;
        /**remove tag not support*/
        public static final int REMOVE_TAGS_NOT_SUPPORT = 40701;
    }
    
    /**
     * Unlike the account and push blocks, ads codes step by exactly 100 from 50000 and have no
     * units-digit variants.
     */
    public final class AdsStatus implements BaseCallbackStatus{
    	
    	public static final int ADS_STATUS_START = 50000;
    	
    	public static final int RESULT_CODE_AdsReceived = 50000;
    	public static final int RESULT_CODE_AdsShown = 50100;
    	public static final int RESULT_CODE_AdsDismissed = 50200;
    	public static final int RESULT_CODE_PointsSpendSucceed = 50300;
    	public static final int RESULT_CODE_PointsSpendFailed = 50400;
    	public static final int RESULT_CODE_OfferWallOnPointsChanged = 50500;
    	public static final int RESULT_CODE_NetworkError = 50600;
    	public static final int RESULT_CODE_UnknownError = 50700;
    	public static final int RESULT_CODE_Failed = 50800;
    	public static final int RESULT_CODE_EXIT = 50900;
    }
    
    public final class ActivityCenterStatus implements BaseCallbackStatus{
    	public static final int ACTIVITY_CENTER_STATUS_START = 60000;
    	public static final int RESULT_CODE_getNum = 60000;
    	public static final int RESULT_CODE_display = 60100;
    	public static final int RESULT_CODE_switch_server = 60200;
    	public static final int RESULT_CODE_force_push = 60300;
    	public static final int RESULT_CODE_fail = 60400;
    	public static final int RESULT_CODE_UnknownError = 60500;
    }
    
    public final class ShareStatus implements BaseCallbackStatus{
    	public static final int SHARE_STATUS_START = 70000;
    	public static final int RESULT_CODE_success = 70000;
    	public static final int RESULT_CODE_cancel = 70100;
    	public static final int RESULT_CODE_fail = 70200;
    	public static final int RESULT_CODE_UnknownError = 70300;
    }
    
    public final class InviteStatus implements BaseCallbackStatus{
    	public static final int INVITE_STATUS_START = 80000;
    	public static final int RESULT_CODE_success = 80000;
    	public static final int RESULT_CODE_cancel = 80100;
    	public static final int RESULT_CODE_fail = 80200;
    	public static final int RESULT_CODE_UnknownError = 80300;
    }
    
    /**
     * Each call returns a new instance with default fields; nothing is pooled or reused.
     */
    public static CallbackStatus obtain(){
    	return new CallbackStatus();
    } 
    /**
     * The private constructor makes obtain() the only way to create an instance.
     */
    private CallbackStatus(){
    }

    /**
     * The -1 default equals BaseCallbackStatus.UNKNOWN, so a status that is never set reads as
     * unknown. The same holds for subStatus.
     */
    private int mainStatus = -1;

    private int subStatus = -1;
    
    /**
     * Starts empty, but setMsg accepts null, and toString allows for that case.
     */
    private String msg = "";
    
    /**
     * Raw Map that stays null until setExtras is called. The setter stores the given reference and
     * getExtras returns that same reference.
     */
    private Map extras;

    public int getMainStatus() {
        return mainStatus;
    }

    public void setMainStatus(int mainStatus) {
        this.mainStatus = mainStatus;
    }

    public int getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(int subStatus) {
        this.subStatus = subStatus;
    }
    
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setExtras(Map map){
    	this.extras = map;
    }
    
    public Map getExtras(){
    	return this.extras;
    }
    
    @Override
    public String toString() {
        // Extras are left out of the text. When msg is null the "msg=" part is dropped. For
        // example, main 10000, sub -1 and a null msg give "CallbackStatus [mainStatus=10000,
        // subStatus=-1, ]".
        return new StringBuilder()
            .append("CallbackStatus [mainStatus=")
            .append(mainStatus)
            .append(", subStatus=")
            .append(subStatus)
            .append(", ")
            .append(msg != null ? "msg=" + msg : "")
            .append("]").toString();
    }
    
    /**
     * Fields in an interface are implicitly public static final. Every status class implements
     * this interface, so a name such as IAPStatus.SDK_NOT_INIT resolves to -4. The negative range
     * cannot collide with any positive feature block.
     */
    public interface BaseCallbackStatus{
        public final int UNKNOWN = -1;
        public final int EXCEPTION = -2 ;
        public final int NOT_LOGININED = -3 ;
        public final int SDK_NOT_INIT = -4;
        public final int NO_MORE_REQUEST_CODE = -5;
    }

}
