/*
 * Ad formats with fixed integer codes 0 to 3 from getType. getTypeString returns the constant's
 * name, for example AD_TYPE_OFFERWALL for code 3.
 */
package com.lanveria.godsdk.core;

public enum AdsType {
	AD_TYPE_BANNER(0),
	AD_TYPE_FULLSCREEN(1),
	AD_TYPE_MOREAPP(2),
	AD_TYPE_OFFERWALL(3);
	
	private int mType;
	
	AdsType(int type){
		this.mType = type;
	}
	
	public int getType(){
		return this.mType;
	}
	
	public String getTypeString(){
		return this.toString();
	}
}
