/*
 * Fetches the cue category list with a blocking HTTP GET on the calling thread and returns the
 * parsed beans. When sessions are enabled, the stored session id is sent as a cookie. On status
 * 200, if the JSON body has a true "success" flag and a non-empty "result", that text is parsed by
 * CategoriesParser. The same raw text is then written to categories_list.txt in the app's private
 * files. Other statuses, empty bodies and exceptions are only logged, so the caller receives null.
 */
package com.braletra.smacx.home.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.CategoryBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.home.parsers.CategoriesParser;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 
 * <p>
 * 	This class fetches the cue categories from the backend server
 * </p>
 */
public class CueCategoriesHelper {
	
	private static final String TAG = "CueCategoriesHelper";
	private Context context = null;
	
	public CueCategoriesHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns null rather than an empty list in each failure case: no context, a non-200 status, a
	 * missing or false success flag, an empty result, or an exception before parsing. For example,
	 * a body of {"success":false} yields null.
	 */
	public ArrayList<CategoryBean> execute() {
		ArrayList<CategoryBean> categoriesList = null;
		if(context != null) {
			try {
				HashMap<String, String> headers = null;
				if (Constants.IS_SESSION_ENABLED) {
					headers = new HashMap<String, String>();
					// The header value has the form sessionId=<stored id>, read fresh from app
					// properties on each call.
					headers.put("Cookie", "sessionId=" + AppPropertiesUtil.getSessionId(context));
				}
				
				HttpRequestWrapper request = new HttpRequestWrapper();
				request.setServerUrl("https://cues-server.example/api/v1/cue/categories/list/");
				// The connection timeout is 60000 ms, that is 60 seconds.
				request.setConnectionTimeout(60000);
				request.setRequestType("Get");
				if (headers != null) {
					request.setHttpRequestHeaderArray(headers);
				}
				HttpResponse response = request.perform();
				if(response != null) {
					HttpEntity result = response.getEntity();
					if(result != null) {
						int statusCode = response.getStatusLine().getStatusCode();
						Logger.info(TAG, "status code is:" + statusCode);
						switch(statusCode) {
						case 200:
							InputStream is = result.getContent();
							String responseString = Util.convertingInputToString(is);
							// An empty body skips JSON parsing entirely, so the method returns
							// null.
							if(!TextUtils.isEmpty(responseString)) {
								JSONObject jsonResult = new JSONObject(responseString);
								if(jsonResult != null) {
									if (jsonResult.has("success")) {
										if(jsonResult.getBoolean("success")) {
											if (jsonResult.has("result")) {
												// getString yields the JSON text of the "result"
												// value even when it is an array, and that text is
												// what the parser and the saved file receive.
												String jsonArray = jsonResult.getString("result");
												if (!TextUtils.isEmpty(jsonArray)) {
													CategoriesParser categoryParser = new CategoriesParser(jsonArray);
													categoriesList = categoryParser.parse();
													// The file is written only after parse returns
													// normally. A parse exception jumps to the catch
													// block with the list still null.
													Util.saveJSONArrayToPrivateFilesDir(context, jsonArray.toString(), "categories_list.txt");
												}
											}
										}
									}
								}
							} else {
								Logger.warn(TAG, "Response is null");
							}
							break;
						// Status 500 and every other non-200 code are handled alike: the reason
						// phrase is logged and the list stays null.
						case 500:
							Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
							break;
						default:
							Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
							break;
						}
					} else {
						Logger.warn(TAG, "result entity is null");
					}
				}
				request.releaseConnections();
			} catch (Exception exception) {
				// The method returns whatever categoriesList holds at this point. A failure while
				// saving the file, which happens after parsing, therefore still returns the parsed
				// list.
				Logger.logStackTrace(exception);
			}
		} else {
			Logger.warn(TAG, "Empty context supplied while trying to fetch the friends");
		}
		return categoriesList;
	}
}
