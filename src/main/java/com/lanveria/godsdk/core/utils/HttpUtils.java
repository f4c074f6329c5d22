package com.lanveria.godsdk.core.utils;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP requests to the game's order server. A response comes back as a Bundle whose "http_body"
 * holds the body's bytes; a failed request throws, so that HttpTask tries again.
 */
public class HttpUtils {

	public static final String HTTP_BODY = "http_body";
	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * The caller's context; the requests themselves need nothing of it.
	 */
	public HttpUtils(Context context) {
	}

	public Bundle doGet(String url) throws Exception {
		return request(url, null);
	}

	/**
	 * The query of the request URL is sent as the form body.
	 */
	public Bundle doPost(String request) throws Exception {
		int query = request.indexOf('?');
		String url = query < 0 ? request : request.substring(0, query);
		String body = query < 0 ? "" : request.substring(query + 1);
		return request(url, body);
	}

	private Bundle request(String url, String postBody) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			if (postBody != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(postBody.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			Bundle response = new Bundle();
			response.putByteArray(HTTP_BODY, body.toByteArray());
			return response;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * A JSON object's fields as strings.
	 */
	public static HashMap<String, String> jsonStrToMap(String json) throws Exception {
		JSONObject object = new JSONObject(json);
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, object.getString(key));
		}
		return map;
	}

	/**
	 * The url with the url-encoded params, followed by the device's SIM data
	 * ({@link SimUtils.SimEntity#parseToParamsMap()}) where params don't give those keys.
	 */
	public static String genURL(Context context, String url, Map<String, String> params)
			throws Exception {
		Map<String, String> query = new LinkedHashMap<String, String>(params);
		for (Map.Entry<String, String> entry : new SimUtils.SimEntity(context).parseToParamsMap()
				.entrySet()) {
			if (!query.containsKey(entry.getKey())) {
				query.put(entry.getKey(), entry.getValue());
			}
		}
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> entry : query.entrySet()) {
			sb.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			separator = '&';
		}
		return sb.toString();
	}

	/**
	 * The bare-code order URL for the params' "url", as JSON: {"ret":1,"result":url}, or a ret of
	 * 0 with the reason in "result" when it can't be built.
	 */
	public static String generateBareCodeURL(Context context, String paramsJson) {
		JSONObject result = new JSONObject();
		try {
			HashMap<String, String> params = jsonStrToMap(paramsJson);
			String url = params.get("url");
			if (url == null || url.length() == 0) {
				result.put("ret", 0);
				result.put("result", "下单参数没有url字段");
			} else {
				result.put("ret", 1);
				result.put("result", genURL(context, url, params));
			}
		} catch (Exception e) {
			try {
				result.put("ret", 0);
				result.put("result", "生成下单地址异常: " + e.getMessage());
			} catch (Exception ignored) {
				// eat
			}
		}
		return result.toString();
	}
}
