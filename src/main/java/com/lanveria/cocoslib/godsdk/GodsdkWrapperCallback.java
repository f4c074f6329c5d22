/*
 * Callback with one method that receives a single string.
 */
package com.lanveria.cocoslib.godsdk;

public interface GodsdkWrapperCallback {

	public void onCallback(String str);
}
