/*
 * Uploads a bitmap as the user's new profile picture through a multipart POST and returns the
 * picture URL the server reports. execute() builds an optional session cookie header, asks
 * createRequestMultipartEntity() to write the bitmap to a temp file and wrap it together with the
 * user id, sends the request, and parses a 200 response. The temp file path is state shared by the
 * two methods: it is set while the entity is built and cleared after a 200 response has been read.
 */
package com.braletra.smacx.user.tasks.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.HttpRequestWrapper;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class ChangeProfilePicHelper {

	private Context mContext = null;
	private Bitmap mNewProfilePicBitmap = null;
	private String mTempFilePath = null;
	
	
	public ChangeProfilePicHelper(Context context, Bitmap newProfileBitmap){
		this.mContext = context;
		this.mNewProfilePicBitmap = newProfileBitmap;	
	}
	
	
	/**
	 * Returns null when the context or bitmap is missing, the session lookup fails, the status is
	 * not 200, the JSON cannot be parsed, or the response id differs from the stored user id.
	 * Every exception is swallowed.
	 */
	public String execute(){
		String newProfilePicURL = null;
		try{
			if(mContext != null){
				if(mNewProfilePicBitmap != null){
					HashMap<String, String> mHeaders = null;
					if(Constants.IS_SESSION_ENABLED){
						mHeaders  = new HashMap<String, String>();
						try {
							mHeaders.put("Cookie","sessionId="+ AppPropertiesUtil.getSessionId(mContext));
						} catch (Exception ex) {
							// If the session id cannot be read, the request is never sent.
							return newProfilePicURL;
						}
					}
					
					HttpRequestWrapper httpWrapper = new HttpRequestWrapper();
					httpWrapper.setServerUrl("https://app-server.example/api/v1/user/action/profilepic/change");
					// The timeout is in milliseconds, so 60000 is one minute.
					httpWrapper.setConnectionTimeout(60000);
					httpWrapper.setRequestType("POST");
					if(mHeaders != null){
						httpWrapper.setHttpRequestHeaderArray(mHeaders);		
					}
					// This must run before perform(), because it creates the temp file whose path
					// is deleted after a 200 response.
					httpWrapper.setHttpMultipartRequestEntity(createRequestMultipartEntity());
					httpWrapper.setHttpRequestContentType("multipart/form-data");

					HttpResponse httpResponse = httpWrapper.perform();
					if(httpResponse != null){
						HttpEntity httpEntity = httpResponse.getEntity();
						if(httpEntity != null){
							int statusCode = httpResponse.getStatusLine().getStatusCode();
							switch (statusCode) {
								case 200:
									{
										String resultString = Util.convertingInputToString(httpEntity.getContent());
										try {
											JSONObject resultJSON = new JSONObject(resultString);
											if(resultJSON != null){
												if(!resultJSON.isNull("id") && !resultJSON.isNull("profile_picture")){
													String currentLoggedInUserId = AppPropertiesUtil.getUserID(mContext);
													String responseUserId = resultJSON.getString("id");
													// The URL is accepted only when the response belongs
													// to the logged-in user; for example, a stored id
													// "42" and a response id "42" match.
													if(!TextUtils.isEmpty(currentLoggedInUserId) && !TextUtils.isEmpty(responseUserId)  && currentLoggedInUserId.equals(responseUserId)){
														newProfilePicURL = resultJSON.getString("profile_picture");
													}
												}
											}
										} catch (Exception e) {
										}
										//delete the temp file saved as cache
										Util.deleteFile(mTempFilePath);
										// Clearing the path stops a later call on this instance
										// from deleting the same path again. With any other status
										// code, the temp file is left in place.
										mTempFilePath = null;
									}
									break;
								//error occurred
								default:
									break;
							}
						}
					}
				}
			}
		}catch (Exception ex) {
		}
		return newProfilePicURL;
	}
	
	/**
	 * If any step throws, the entity is returned with only the parts added so far, possibly
	 * without the image part.
	 */
	private MultipartEntity createRequestMultipartEntity(){
		MultipartEntity mMultipartEntity = new MultipartEntity();
		try{
			mMultipartEntity.addPart("user_id", new StringBody(AppPropertiesUtil.getUserID(mContext)));			
			if(mNewProfilePicBitmap != null){
				mTempFilePath = Util.saveBitmapToTempLocation(mContext, mNewProfilePicBitmap);
				if(!TextUtils.isEmpty(mTempFilePath)){
					File imageFile = new File(mTempFilePath);
					FileBody binary = new FileBody(imageFile);
					mMultipartEntity.addPart("content", binary);
				}
			}
		}catch(Exception ex){
		}
		return mMultipartEntity;
	}
	
	
}
