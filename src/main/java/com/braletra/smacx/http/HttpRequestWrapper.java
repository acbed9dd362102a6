/*
 * Holds the settings given through its setters until perform() turns them into an HttpPost or
 * HttpGet, adds the headers, and executes it on a fresh DefaultHttpClient kept in mHttpClient. The
 * response entity streams from that client, so the body must be read before releaseConnections()
 * shuts it down. A second perform() also shuts down the first call's client. getWithSession is a
 * one-shot GET that does this whole sequence itself.
 */
package com.braletra.smacx.http;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request over Apache's DefaultHttpClient: set the URL, the type ("POST" or "GET", any
 * case), the timeout, the headers and a JSON or multipart body, then perform() it and
 * releaseConnections() when the response has been read.
 */
public class HttpRequestWrapper {

	private static final String TAG = "HttpRequestWrapper";
	private static final String CONTENT_TYPE = "Content-Type";

	private String mServerUrl;
	/**
	 * Used when setRequestType is never called.
	 */
	private String mRequestType = "GET";
	/**
	 * A value of 0 or less leaves the client's default timeouts.
	 */
	private int mConnectionTimeout;
	private JSONObject mHttpRequestObject;
	private String mHttpRequestContentType;
	private HashMap<String, String> mHttpRequestHeaders;
	private MultipartEntity mMultipartEntity;
	/**
	 * Client of the last perform(); null before the first call and after releaseConnections().
	 */
	private DefaultHttpClient mHttpClient;

	public void setServerUrl(String serverUrl) {
		mServerUrl = serverUrl;
	}

	/**
	 * "POST" or "GET", in any case.
	 */
	public void setRequestType(String requestType) {
		mRequestType = requestType;
	}

	/**
	 * Connect and read timeout in milliseconds.
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		mConnectionTimeout = connectionTimeout;
	}

	/**
	 * JSON body of a POST.
	 */
	public void setHttpRequestObject(JSONObject httpRequestObject) {
		mHttpRequestObject = httpRequestObject;
	}

	/**
	 * Content type of the JSON body. A multipart body always goes with its own content type, which
	 * carries its boundary.
	 */
	public void setHttpRequestContentType(String contentType) {
		mHttpRequestContentType = contentType;
	}

	public void setHttpRequestHeaderArray(HashMap<String, String> headers) {
		mHttpRequestHeaders = headers;
	}

	/**
	 * Multipart body of a POST; it takes the place of a JSON body.
	 */
	public void setHttpMultipartRequestEntity(MultipartEntity multipartEntity) {
		mMultipartEntity = multipartEntity;
	}

	/**
	 * Sends the request and returns the response (its entity not read yet), or null when no URL or
	 * an unknown request type was given. Network failures throw IOException.
	 */
	public HttpResponse perform() throws IOException {
		if (TextUtils.isEmpty(mServerUrl)) {
			Logger.warn(TAG, "No server url set");
			return null;
		}

		HttpRequestBase request;
		HttpPost post = null;
		if ("POST".equalsIgnoreCase(mRequestType)) {
			post = new HttpPost(mServerUrl);
			// A multipart body wins over a JSON body when both are set; a POST with neither is
			// sent without a body.
			if (mMultipartEntity != null) {
				post.setEntity(mMultipartEntity);
			} else if (mHttpRequestObject != null) {
				StringEntity entity = new StringEntity(mHttpRequestObject.toString(), "UTF-8");
				// An empty or unset content type falls back to application/json.
				entity.setContentType(!TextUtils.isEmpty(mHttpRequestContentType)
						? mHttpRequestContentType : "application/json");
				post.setEntity(entity);
			}
			request = post;
		} else if ("GET".equalsIgnoreCase(mRequestType)) {
			request = new HttpGet(mServerUrl);
		} else {
			Logger.warn(TAG, "Unsupported request type: " + mRequestType);
			return null;
		}

		if (mHttpRequestHeaders != null) {
			for (Map.Entry<String, String> header : mHttpRequestHeaders.entrySet()) {
				// Null keys or values are skipped rather than passed to addHeader.
				if (header.getKey() == null || header.getValue() == null) {
					continue;
				}
				// The entity's own content type (a multipart boundary) wins.
				if (CONTENT_TYPE.equalsIgnoreCase(header.getKey()) && post != null && post.getEntity() != null) {
					continue;
				}
				request.addHeader(header.getKey(), header.getValue());
			}
		}

		HttpParams params = new BasicHttpParams();
		if (mConnectionTimeout > 0) {
			// The same value serves as the connect timeout and as the socket read timeout, e.g.
			// 60000 allows 60 s for each.
			HttpConnectionParams.setConnectionTimeout(params, mConnectionTimeout);
			HttpConnectionParams.setSoTimeout(params, mConnectionTimeout);
		}
		// Shuts down the client of any earlier perform() on this wrapper, so that call's unread
		// response can no longer be read.
		releaseConnections();
		mHttpClient = new DefaultHttpClient(params);

		Logger.info(TAG, mRequestType + " " + mServerUrl);
		if (post != null) {
			// Only POSTs are registered with NetworkManager, and the finally block unregisters
			// them whether execute returns or throws.
			NetworkManager.getInstance().register(post);
		}
		try {
			return mHttpClient.execute(request);
		} finally {
			if (post != null) {
				NetworkManager.getInstance().unRegister(post);
			}
		}
	}

	/**
	 * GETs the URL (60 s timeout) with the session cookie when sessions are on. Returns the body
	 * of a 200 reply; null for another status (its reason logged under tag), no body or a failure.
	 */
	public static String getWithSession(Context context, String url, String tag) {
		HttpRequestWrapper wrapper = null;
		try {
			wrapper = new HttpRequestWrapper();
			wrapper.setServerUrl(url);
			wrapper.setConnectionTimeout(60000);
			// Mixed case works because perform() compares with equalsIgnoreCase.
			wrapper.setRequestType("Get");
			if (Constants.IS_SESSION_ENABLED) {
				HashMap<String, String> requestHeaders = new HashMap<String, String>();
				// Sent as a single cookie, e.g. sessionId=abc.
				requestHeaders.put("Cookie", "sessionId" + "=" + AppPropertiesUtil.getSessionId(context));
				wrapper.setHttpRequestHeaderArray(requestHeaders);
			}
			HttpResponse response = wrapper.perform();
			// Only 200 yields a body; a 201 or 204 returns null, like a failure.
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resEntity = response.getEntity();
				return resEntity != null ? Util.convertingInputToString(resEntity.getContent()) : null;
			} else if (response != null) {
				Logger.warn(tag, "Error in response:" + response.getStatusLine().getReasonPhrase());
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		} finally {
			// Runs after the return value above has been read into a string, so releasing here
			// does not cut the body short.
			if (wrapper != null) {
				wrapper.releaseConnections();
			}
		}
		return null;
	}

	/**
	 * Closes the connections of the last perform().
	 */
	public void releaseConnections() {
		if (mHttpClient != null) {
			try {
				// Shutting down the connection manager closes every connection the client opened;
				// a failure here is only logged.
				mHttpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
			mHttpClient = null;
		}
	}
}
