package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.AdsListener;

import java.util.Set;

/**
 * Ads plugin. preloadAds, showAds and hideAds each have four overloads: with or without a channel
 * name from getSupportingAdsChannels(), and with or without an AdsMode. All of them are void, so
 * their outcomes cannot be returned to the caller; AdsListener is the callback type this interface
 * takes. queryPoints returns a float but spendPoints takes an int amount. Passing a queried
 * balance back needs an explicit cast, which drops the fraction: 12.9 points becomes 12.
 */
public interface IAdsPlugin extends IPlugin, ISpecialMethodCallable {
	
	/**
	 * 预加载某用途广告
	 * @param activity
	 * @param type 广告用途类型
	 * @param params 传给各个support provider的数据API
	 */
	public void preloadAds(Activity activity, AdsType type, String params);
	
	/**
	 * 展示某用途的广告
	 * @param activity
	 * @param type 用途类型
	 * @param params 传给各个support provider的数据API
	 */
	public void showAds(Activity activity, AdsType type, String params);
	
	/**
	 * 隐藏某用途的广告
	 * @param activity
	 * @param type 用途类型
	 * @param params 传给各个support provider的数据API
	 */
	public void hideAds(Activity activity, AdsType type, String params);
	
	/**
	 * 查询当前积分数量
	 * @param params 传给各个support provider的数据API
	 * @return 当前积分
	 */
	public float queryPoints(String params);
	
	/**
	 * 消耗积分
	 * @param params 传给各个support provider的数据API
	 * @param amount 使用的数量
	 */
	public void spendPoints(String params, int amount);
	
	/**
	 * 预加载某用途广告
	 * @param activity
	 * @param type 广告用途类型
	 * @param mode 展示方式
	 * @param params 传给各个support provider的数据API
	 */
	public void preloadAds(Activity activity, AdsType type, AdsMode mode, String params);
	
	/**
	 * 展示某用途的广告
	 * @param activity
	 * @param type 用途类型
	 * @param mode 展示方式
	 * @param params 传给各个support provider的数据API
	 */
	public void showAds(Activity activity, AdsType type, AdsMode mode, String params);
	
	/**
	 * 隐藏某用途的广告
	 * @param activity
	 * @param type 用途类型
	 * @param mode 展示方式
	 * @param params 传给各个support provider的数据API
	 */
	public void hideAds(Activity activity, AdsType type, AdsMode mode, String params);
	
	/**
	 * 预加载某用途广告
	 * @param activity
	 * @param name 指定的广告渠道
	 * @param type 广告用途类型
	 * @param params 传给各个support provider的数据API
	 */
	public void preloadAds(Activity activity, String name, AdsType type, String params);
	
	/**
	 * 展示某用途的广告
	 * @param activity
	 * @param name 指定的广告渠道
	 * @param type 用途类型
	 * @param params 传给各个support provider的数据API
	 */
	public void showAds(Activity activity, String name, AdsType type, String params);
	
	/**
	 * 隐藏某用途的广告
	 * @param activity
	 * @param name 指定的广告渠道
	 * @param type 用途类型
	 * @param params 传给各个support provider的数据API
	 */
	public void hideAds(Activity activity, String name, AdsType type, String params);
	
	/**
	 * 预加载某用途广告
	 * @param activity
	 * @param name 指定的广告渠道
	 * @param type 广告用途类型
	 * @param mode 展示方式
	 * @param params 传给各个support provider的数据API
	 */
	public void preloadAds(Activity activity, String name, AdsType type, AdsMode mode, String params);
	
	/**
	 * 展示某用途的广告
	 * @param activity
	 * @param name 指定的广告渠道
	 * @param type 用途类型
	 * @param mode 展示方式
	 * @param params 传给各个support provider的数据API
	 */
	public void showAds(Activity activity, String name, AdsType type, AdsMode mode, String params);
	
	/**
	 * 隐藏某用途的广告
	 * @param activity
	 * @param name 指定的广告渠道
	 * @param type 用途类型
	 * @param mode 展示方式
	 * @param params 传给各个support provider的数据API
	 */
	public void hideAds(Activity activity, String name, AdsType type, AdsMode mode, String params);

	/**
	 * 设置广告的监听器
	 */
	public void setAdsListener(AdsListener listener);
	
	/**
	 * 获得支持的广告渠道
	 */
	public Set<String> getSupportingAdsChannels();
	
	/**
	 * 获得默认的广告渠道
	 */
	public String getDefaultAdsChannel();
}
