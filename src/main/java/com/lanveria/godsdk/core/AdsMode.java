/*
 * Ad display modes, each tied to a fixed integer code: pause is 0 and exit is 1. getModeString
 * returns the constant's name.
 */
package com.lanveria.godsdk.core;

public enum AdsMode {
	ADS_MODE_PAUSE(0),
	ADS_MODE_EXIT(1);
	
	private int mMode;
	
	AdsMode(int type){
		this.mMode = type;
	}
	
	public int getType(){
		return this.mMode;
	}
	
	public String getModeString(){
		return this.toString();
	}
}
