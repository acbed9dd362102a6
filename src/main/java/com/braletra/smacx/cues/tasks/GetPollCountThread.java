package com.braletra.smacx.cues.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.PollResultsBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.cues.handlers.GetPollCountHandler;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches per-option vote counts for one cue and the current user, plus the asset id under "me".
 */
public class GetPollCountThread extends Thread{

	/**
	 * Constants
	 */
	private static String TAG = "GetPollCountThread";
	
	/**
	 * Poll options whose counts are read
	 */
	private ArrayList<PollResultsBean> mPollBeans;

	/**
	 * Attributes
	 */
	private Context context;
	
	private GetPollCountHandler handler;
	
	private String cueID;
	
	/**
	 * Constructor that takes in a handler
	 * @param context Activity Context
	 * @param handler Handler to notify listeners
	 */
	public GetPollCountThread(Context context, GetPollCountHandler handler, String cueID, ArrayList<PollResultsBean> pollBeans){
		
		this.context = context;
		
		this.handler = handler;
		
		this.cueID = cueID;
		
		mPollBeans = pollBeans;
	}
	
	
	@Override
	public void run() {
		// An empty userId falls into the else branch below and is reported as onError.
		String userId = AppPropertiesUtil.getUserID(context);
		
		HashMap<String, Integer> pollsHashMap = null;
		
		//Check for null context
		if(context != null && !TextUtils.isEmpty(cueID) && !TextUtils.isEmpty(userId)){
			try{
				HashMap<String, String> requestHeaders = null;
				String result = null;
				//Check whether Session is enabled
				if(Constants.IS_SESSION_ENABLED){
					requestHeaders = new HashMap<String, String>();
					requestHeaders.put("Cookie", "sessionId="+AppPropertiesUtil.getSessionId(context));
				}
				//Create a request wrapper and set the server url and type of request i.e, GET
				HttpRequestWrapper wrapper = new HttpRequestWrapper();
				// Path example: cueID "c1", userId "u1" gives ".../poll/results/c1/user/u1".
				wrapper.setServerUrl("https://backend.example/api/v1/poll/results/"+cueID+"/user/"+userId);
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
					// The status is read before the entity check, so a response with no body still
					// reaches the switch.
					int statusCode = response.getStatusLine().getStatusCode();
					
					Logger.info(TAG, "status code is:"+statusCode);
					
					if(resEntity != null){
						//Get the string from the resEntity
						result = Util.convertingInputToString(resEntity.getContent());
					}else{
						Logger.warn(TAG, "result entity is null");
					}
					
					//Get poll object
					JSONObject resultObject;
					
					String pollAssetId = null;
					
					//Check status code and take action accordingly.
					switch (statusCode) {
					case HttpStatus.SC_OK:
						//Check whether result is null or empty
						if(!TextUtils.isEmpty(result)){
							//Create a JSON object from result string
							JSONObject responseJSON = new JSONObject(result);
							if(responseJSON.has("result")){
								resultObject = responseJSON.getJSONObject("result");
								//Get Poll hash map with key as pollids and value as poll counts
								if(resultObject != null && resultObject.length()>0){
									//Get Hashmap
									pollsHashMap = getPollHashMap(resultObject);
									//Check whether me object has asset id or not
									if(resultObject.has("me") && !resultObject.isNull("me")){
										JSONObject pollAssetObject = resultObject.getJSONObject("me");
										//Check whether asset id is null or not
										if(pollAssetObject.has("asset_id") && !pollAssetObject.isNull("asset_id")){
											pollAssetId = pollAssetObject.getString("asset_id");
										}
									}
								}
							}
							//Check the hashmap whether it is null or not
							if(pollsHashMap != null && pollsHashMap.size() > 0){
								handler.onSuccess(pollsHashMap, pollAssetId);
							}else{
								handler.onError("Response has null values");
							}
						}else{
							Logger.warn(TAG, "Result is null");
							handler.onError("Response has null values");
						}
						break;
					case HttpStatus.SC_INTERNAL_SERVER_ERROR:
						Logger.warn(TAG, "Error in response:"+response.getStatusLine().getReasonPhrase());
			    		handler.onError("Error in response");
			    		break;
					default:
						Logger.warn(TAG, "Error in response:"+response.getStatusLine().getReasonPhrase());
						handler.onError("Error in response");
					}
				}else{
					Logger.warn(TAG, "Response is null");
				}
				wrapper.releaseConnections();
			}catch(JSONException e){
				Logger.logStackTrace(e);
				handler.onError("Exception");
			} catch (IllegalArgumentException e) {
				Logger.logStackTrace(e);
				handler.onError("Exception");
			} catch (IllegalStateException e) {
				Logger.logStackTrace(e);
				handler.onError("Exception");
			} catch (UnsupportedEncodingException e) {
				Logger.logStackTrace(e);
				handler.onError("Exception");
			} catch (IOException e) {
				Logger.logStackTrace(e);
				handler.onError("Exception");
			} catch (Exception e) {
				Logger.logStackTrace(e);
				handler.onError("Exception");
			}
		}else{
			Logger.warn(TAG, "Context is null");
			handler.onError("Exception");
		}
		super.run();
	}

	/**
	 * Keys come from the local poll beans, not from the server JSON. Options absent from the
	 * response get 0, empty ids are skipped, and duplicate ids collapse into one entry.
	 */
	private HashMap<String, Integer> getPollHashMap(JSONObject resultObject) {
		HashMap<String, Integer> pollsHashMap = new HashMap<String, Integer>();
		if(mPollBeans != null && mPollBeans.size()>=1){
			for(int i=0;i<mPollBeans.size();i++){
				//Get poll id
				String key = mPollBeans.get(i).getId();
				//Get poll count
				int count = getPollCount(resultObject,key);
				
				if(!TextUtils.isEmpty(key))
					pollsHashMap.put(key, count);
			}
		}
		return pollsHashMap;
	}

	/**
	 * Missing, null, non-object or count-less entries yield 0. For example, {"p1":{"count":3}}
	 * gives 3 for key "p1" and 0 for key "p2".
	 */
	private int getPollCount(JSONObject resultObject, String key) {
		int count = 0;
		
		if(resultObject.has(key) && !resultObject.isNull(key)){
			try {
				JSONObject result = resultObject.getJSONObject(key);
				if(result.has("count") && !result.isNull("count")){
					count = result.getInt("count");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return count;
	}
}
