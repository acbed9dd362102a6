package com.braletra.smacx.cues.privatecues.tasks.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.velbevel.bulbul.SMACxApplication;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.parsers.AssetsParser;
import com.braletra.smacx.app.parsers.CuesParser;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.StreamType;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.cues.privatecues.handlers.GetStreamDetailsHandler;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class GetStreamDetailsHelper {

	/**
	 * Constants
	 */
	private static final String TAG = "GetStreamDetailsHelper";
	
	/**
	 * Attributes
	 */
	private Context context;
	private GetStreamDetailsHandler handler;
	private String userId;
	
	/**
	 * Constructor that takes in a handler
	 * @param context Activity Context
	 * @param userId User id
	 * @param handler Handler to notify listeners
	 */
	public GetStreamDetailsHelper(Context context, String userId, GetStreamDetailsHandler handler){
		this.context = context;
		this.handler = handler;
		this.userId = userId;
	}
	
	/**
	 * Gets the stream details from server
	 * @return parsed stream bean, or null on failure
	 */
	public synchronized StreamBean fetch(String id){
		
		StreamBean streamBean = null;
		
		//Type of stream to fetch
		StreamType streamType = SMACxApplication.getStreamType();
		
		// If a precondition fails, the handler gets neither success nor failure; the caller only
		// sees the null return.
		if(context != null && !TextUtils.isEmpty(id) && streamType != null){
			try{
				HashMap<String, String> requestHeaders = null;
				
				//Check whether Session is enabled
				if(Constants.IS_SESSION_ENABLED){
					requestHeaders = new HashMap<String, String>();
					requestHeaders.put("Cookie", "sessionId="+AppPropertiesUtil.getSessionId(context));
				}
				
				//Create a request wrapper and set the server url and type of request i.e, GET
				HttpRequestWrapper wrapper = new HttpRequestWrapper();
				
				if(streamType == StreamType.CUE){
				    // A non-empty userId is appended as an extra path segment, e.g. id "c1", user
				    // "u1" gives ".../cue2/c1/u1".
				    if(!TextUtils.isEmpty(userId)){
				        wrapper.setServerUrl("https://backend.example/api/v1/cue2/" + id + "/"+userId);
                    }else{
                        wrapper.setServerUrl("https://backend.example/api/v1/cue2/" + id);
                    }
				}else if(streamType == StreamType.ASSET){
					wrapper.setServerUrl("https://backend.example/api/v1/asset/" + id);
				}
				
				// 60000 ms = 60 seconds.
				wrapper.setConnectionTimeout(60000);
				wrapper.setRequestType("Get");
				
				if(requestHeaders != null){
					wrapper.setHttpRequestHeaderArray(requestHeaders);
				}
				
				//Perform the request
				HttpResponse response  = wrapper.perform();
				
				//Check for null response
				if(response != null){
					//Get the resultant entity
					HttpEntity resEntity = response.getEntity();
					//Check for null entity
					if(resEntity != null){
						//Get status code
						int statusCode = response.getStatusLine().getStatusCode();
						
						Logger.info(TAG, "status code is:"+statusCode);
						
						//Get the string from the resEntity
						String result = Util.convertingInputToString(resEntity.getContent());
						
						//Check status code and take action accordingly.
						switch (statusCode) {
							// A parsed bean reaches the handler as success. A null bean, a null or
							// missing "result", success=false, an empty body, a non-200 status and
							// any caught exception report failure. A null entity or response is
							// only logged.
							case HttpStatus.SC_OK:
								//Check whether result is null or empty
								if(!TextUtils.isEmpty(result)){
									//Create a JSON object from result string
									JSONObject responseJSON = new JSONObject(result);
									//Check for valid success
									if(responseJSON != null && responseJSON.has("success") && responseJSON.getBoolean("success")){
										if(responseJSON.has("result")){
											//Get the stream details JSONObject
											JSONObject cuePollDetailsJSON = responseJSON.getJSONObject("result");
											//Check for null json
											if(cuePollDetailsJSON != null){
												//Parse according to stream type
												if(streamType == StreamType.CUE){
													streamBean = CuesParser.parseCueJSON(cuePollDetailsJSON);
												}
												else if(streamType == StreamType.ASSET){
													streamBean = AssetsParser.parseAssetJSON(cuePollDetailsJSON, context);
											    }
												
												//Check for null bean
												if(streamBean != null){
													//Call feedFetchComplete
													didFetchFeedComplete(streamBean);
												}else{
													didFetchError();
												}
											}else{
												didFetchError();
												Logger.warn(TAG, "Invalid json");
											}
										}else{
											didFetchError();
										}
									}else{
										didFetchError();
										Logger.warn(TAG, "No json");
									}
								}else{
									didFetchError();
									Logger.warn(TAG, "Response is null");
								}
								break;
							case HttpStatus.SC_INTERNAL_SERVER_ERROR:
								didFetchError();
								Logger.warn(TAG, "Error in response:"+response.getStatusLine().getReasonPhrase());
								break;
			
							default:
								didFetchError();
								Logger.warn(TAG, "Error in response:"+response.getStatusLine().getReasonPhrase());
								break;
						}
					}else{
						Logger.warn(TAG, "result entity is null");
					}
				}
				wrapper.releaseConnections();
			}catch(Exception e){
				Logger.logStackTrace(e);
				didFetchError();
			}
		}else{
			Logger.warn(TAG, "Context or userId or offset or count is null");
		}
		return streamBean;
	}
	
	
	/**
	 * Callback when fetching stream details is complete
	 * @param cue Fetched stream bean
	 */
	private void didFetchFeedComplete(StreamBean cue){
		if(handler != null){
			handler.didFetchFeedComplete(cue);
		}else{
			Logger.warn(TAG, "Handler is null");
		}
	}
	
	/**
	 * Error callback
	 */
	private void didFetchError(){
		//Check for null handler
		if(handler != null){
			// Same -1/-1/empty-reason convention as the thread uses for local failures.
			handler.failed(-1, -1, "");
		}
	}
}
