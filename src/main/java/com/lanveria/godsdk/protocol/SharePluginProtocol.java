package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.ShareListener;

import java.util.Map;

/**
 * <p>SDK分享协议</p>
 */
public interface SharePluginProtocol {
    /**
     * 获取分享登录渠道
     * @return 分享渠道名
     */
    public String getShareChannel();

    /**
     * 分享
     * @param activityObj 
     * @param channel
     * @param listener	分享后的回调
     */
    public void share(Activity activityObj,String channel,ShareListener listener);

    /**
     * 登录授权
     * @param activityObj
     * @param listener 登录后的回调
     */
    public void authorize(Activity activityObj,String channel,ShareListener listener);

    /**
     * 获取用户信息
     * @param activityObj
     * @param listener 获取用户信息后的回调
     */
    public Map<String, Object> getUserInfo(Activity activityObj,String channel,ShareListener listener);

    /**
     * 获取好友列表
     * @param activityObj
     * @param listener 获取好友列表后的回调
     */
    public void listFriend(Activity activityObj,String channel,ShareListener listener);

    /**
     * 关注
     * @param activityObj
     * @param userid 要关注的用户id
     * @param listener 关注后的回调
     */
    public void followFriend(Activity activityObj,String userid,ShareListener listener);
}
