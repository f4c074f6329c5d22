package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.AdsListener;
import com.lanveria.godsdk.core.AdsMode;
import com.lanveria.godsdk.core.AdsType;

/**
 * Preload, show and hide share one parameter set: type, tag, mode and listener. Points are queried
 * as a float but spent as an int.
 */
public interface AdsPluginProtocol {
	/**
	 * 当前广告渠道
	 * @return 广告渠道名
	 */
	public String getAdsChannel();
	
	/**
	 * 预加载
	 * @param activityContext
	 * @param adsType
	 * @param tag
	 * @param adsMode
	 * @param advListener
	 */
	public void preloadAds(Activity activityContext,AdsType adsType,
			String tag,AdsMode adsMode,AdsListener advListener);

	/**
	 * 显示
	 * @param activityContext
	 * @param adsType
	 * @param tag
	 * @param adsMode
	 * @param advListener
	 */
	public void showAds(Activity activityContext,AdsType adsType,
			String tag,AdsMode adsMode,AdsListener advListener);

	/**
	 * 隐藏
	 * @param activityContext
	 * @param adsType
	 * @param tag
	 * @param adsMode
	 * @param advListener
	 */
	public void hideAds(Activity activityContext,AdsType adsType,
			String tag,AdsMode adsMode,AdsListener advListener);

	/**
	 * 查询平台积分
	 * @return
	 */
	public float queryPoints();

	/**
	 * 消耗积分
	 * @param pointsToSpend
	 */
	public void spendPoints(int pointsToSpend);

}
