/*
 * Performs blocking HTTP calls with OkHttp and checks form posts for session expiry. post
 * serializes the caller's parameters plus shared client fields into one JSON string sent as form
 * field "p", then passes a successful body to doLoginIfNeed. That method reads the JSON "state"
 * and uses the static counter and timestamp to decide between two actions: log in again with a
 * fresh md5 token, or broadcast a kick-off once repeated token failures pile up. Each call builds
 * a new OkHttpClient, and execute blocks the calling thread, so these methods must run off the UI
 * thread.
 */
package com.zenbelor.guaiguai.utils;

import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zenbelor.guaiguai.MainApplication;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.config.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	/**
	 * Counts re-login attempts triggered by invalid-token responses; every post shares it, and
	 * doLoginIfNeed resets it.
	 */
	private static int tokenInvalidCount = 0;
	/**
	 * Time of the latest re-login attempt, used for the 60-second reset window.
	 */
	private static long lastTokenTime = 0L;

	private static final long TIME_OUT_SECOND = 30;

	public static class HttpParam {
		public String key;
		public Object value;

		public HttpParam(String key, Object value) {
			this.key = key;
			this.value = value;
		}
	}

	public static class HttpParams {
		public List<HttpParam> params;

		public HttpParams() {
			params = new ArrayList<HttpParam>();
		}

		public void add(String key, Object value) {
			params.add(new HttpParam(key, value));

		}

	}

	public static class HttpResponse {
		/**
		 * Stays -1 when no response was received, and in getByteData also for non-2xx responses.
		 */
		public int mStatus = -1;
		public String mContent = "";
		public byte[] mData;
	}

	public static HttpResponse get(String url, HttpParams params) {
		HttpResponse result = null;
		OkHttpClient client = new OkHttpClient();
		Request request;
		request = new Request.Builder().url(url).build();

		try {
			Response response = client.newCall(request).execute();
			if (response.isSuccessful()) {

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static HttpResponse getByteData(String url) {
		HttpResponse result = new HttpResponse();
		OkHttpClient client = new OkHttpClient();
		Request request;
		request = new Request.Builder().url(url).build();

		try {
			Response response = client.newCall(request).execute();
			if (response.isSuccessful()) {
				result.mStatus = Constant.HTTP_OK;
				byte[] data = response.body().bytes();
				result.mData = data;
			} else {
				// Non-2xx bodies are closed unread; the result keeps status -1 and null data.
				response.body().close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static HttpResponse post(String url, HttpParams params) {
		HttpResponse result = new HttpResponse();

		OkHttpClient client = new OkHttpClient();
		client.setConnectTimeout(TIME_OUT_SECOND, TimeUnit.SECONDS);
		client.setWriteTimeout(TIME_OUT_SECOND, TimeUnit.SECONDS);
		client.setReadTimeout(TIME_OUT_SECOND, TimeUnit.SECONDS);

		RequestBody requestBody = new FormEncodingBuilder().add("p", createParamJson(params)).build();

		Request request = new Request.Builder().url(url).header("Content-Encoding", "UTF-8").header("Accept-Charset", "UTF-8")
				.header("Content-Type", "text/html; charset=utf-8").post(requestBody).build();

		try {
			Response response = client.newCall(request).execute();
			LogUtils.log("...............test:http_response_code:" + response.code());
			// The raw code is kept for failures and replaced by Constant.HTTP_OK on success.
			result.mStatus = response.code();
			if (response.isSuccessful()) {
				result.mStatus = Constant.HTTP_OK;
				result.mContent = response.body().string();

				doLoginIfNeed(result.mContent);

				LogUtils.log("............test:http_response:" + result.mContent);
			} else {
				response.body().close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Appends to the caller's list, so passing the same HttpParams twice adds these entries again;
	 * JSONObject.put then keeps one value per key.
	 */
	public static void addCommonParam(HttpParams params) {
		params.add("plat_sys", Constant.platform);
		params.add("phonecode", Constant.phonecode);
		params.add("channel", Constant.channel);
		params.add("version", Constant.version);
		params.add("device", Constant.device);
		params.add("client_type", Constant.clientType);
		params.add("api_version", Constant.apiVersion);
	}

	public static String createParamJson(HttpParams params) {
		JSONObject paramsObj = new JSONObject();

		addCommonParam(params);

		for (HttpParam param : params.params) {
			try {
				// List values become a JSON array element by element; a JSONException skips only
				// that parameter.
				if (param.value instanceof List) {
					String key = param.key;
					JSONArray value = new JSONArray();
					List<?> list = (List<?>) param.value;
					int count = list.size();
					for (int index = 0; index < count; index++) {
						value.put(list.get(index));
					}
					paramsObj.put(key, value);
				} else {
					paramsObj.put(param.key, param.value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String result = paramsObj.toString();

		LogUtils.log("........test:" + result);

		return result;
	}

	public static void doLoginIfNeed(String responseContent) {
		if (!TextUtils.isEmpty(responseContent)) {
			try {
				JSONObject obj = new JSONObject(responseContent);

				int status = obj.getInt("state");
				// The counter resets on any other status, or when more than 60 seconds have passed
				// since the last attempt. For example, five invalid replies, each within a minute
				// of the previous one, raise it to 5, and a sixth is turned into CODE_KICK_OFF.
				if (status != Constant.CODE_TOKEN_INVALID || System.currentTimeMillis() - lastTokenTime > 60 * 1000L) {
					tokenInvalidCount = 0;
				}

				if (status == Constant.CODE_TOKEN_INVALID && tokenInvalidCount >= 5) {
					status = Constant.CODE_KICK_OFF;
				}

				if (status == Constant.CODE_TOKEN_INVALID && tokenInvalidCount < 5) {
					// 重新登录
					tokenInvalidCount++;
					lastTokenTime = System.currentTimeMillis();
					long timeMillis = System.currentTimeMillis();
					String key = AccountManager.getKey();
					String phone = AccountManager.getPhone();
					// The new token is the md5 of phone, timestamp and key concatenated, and it is
					// saved with its timestamp only if the login reports CODE_SERVER_OK.
					String token = Utils.md5(phone + timeMillis + key);
					DataResult<HashMap<String, Object>> loginResult = DataManager.login(phone, timeMillis, token);
					if (loginResult.mStatus == Constant.CODE_SERVER_OK) {
						// 只保存新的下一次的登录参数
						AccountManager.saveToken(token);
						AccountManager.saveTokenTime(timeMillis);
					}
				} else if (status == Constant.CODE_KICK_OFF) {
					// 账号在别处登录了
					Utils.sendBroadCast(MainApplication.getInstance(), Constant.BROADCAST_KICK_OFF);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
