/*
 * Runs one HTTP GET or POST through HttpUtils on an AsyncTask background thread, retrying until a
 * non-null Bundle comes back or three attempts are spent. doGet or doPost sets the method flag and
 * starts the task, and the result reaches onPostExecute.
 */
package com.lanveria.godsdk.core.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.godsdk.core.GodSDK;

public class HttpTask extends AsyncTask<String, Void, Bundle> {

	private Context mContext;
	
	private boolean mIsHttpPost = false;
	private int mRetryCount;
	/**
	 * The debug flag is fixed when the task is built.
	 */
	private boolean mDebug = GodSDK.getInstance().getDebugMode();

	private static final int MAX_RETRY_TIME = 3;
	private static final String TAG = "HttpTask";

	public HttpTask(Context context) {
		super();
		mContext = context;
	}

	public void doPost(String request) {
		mIsHttpPost = true;
		mRetryCount = 0;
		// An AsyncTask runs only once, so each request needs a new HttpTask.
		this.execute(request);
	}

	public void doGet(String request) {
		mIsHttpPost = false;
		mRetryCount = 0;
		this.execute(request);
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle response = null;
		// Attempts use counts 0, 1 and 2. An exception leaves response null and still counts as an
		// attempt, so three failures return null.
		while (response == null && mRetryCount < MAX_RETRY_TIME) {
			if (isCancelled()) {
				return null;
			}
			try {
				String request = params[0];
				debug(TAG, this.toString() + "||mRetryCount=" + mRetryCount);
				debug(TAG, this.toString() + "||request=" + request);
				if (mIsHttpPost) {
					response = new HttpUtils(mContext).doPost(request);
				} else {
					response = new HttpUtils(mContext).doGet(request);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			debug(TAG, this.toString() + "||response=" + response);
			mRetryCount++;
		}
		return response;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
	}

	private void debug(String tag, String msg) {
		if (mDebug) {
			Log.d("HttpTask " + tag, msg);
		}
	}
}
