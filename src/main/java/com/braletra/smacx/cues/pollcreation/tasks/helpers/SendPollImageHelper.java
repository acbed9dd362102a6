/*
 * Uploads a poll's metadata and, for image polls, its picture to a server as one multipart POST,
 * and returns the asset id from the reply. submitPoll first writes the bitmap to a randomly named
 * PNG under the app directory and reads the user id. It keeps both in fields, so
 * createRequestEntity must run only after submitPoll has set them. It then sends the request and
 * hands the reply to parseSendResponse. Once the online check passes, a finally block unregisters
 * the request, shuts the client down and deletes the temp file, whether or not the send worked.
 */
package com.braletra.smacx.cues.pollcreation.tasks.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.DeviceInfoUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.NetworkManager;
import com.braletra.smacx.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class SendPollImageHelper {

	private static final String	TAG	= "SendPollImageHelper";

	private Context				context		= null;
	private String				title		= null;
	private long				time		= 0;
	private String				type		= null;
	
	private Bitmap				bitmap		= null;
	private String				mUserId		= null;
	private String				mFilePath	= null;

	public SendPollImageHelper(Context context, String title, Bitmap bitmap, long time, String type) {
		this.context = context;
		this.title = title;
		this.bitmap = bitmap;
		this.time = time;
		this.type = type;
	}
	
	

	/**
	 * Returns the asset id only for a 200 reply that carries one. It returns null when context is
	 * null, the device is offline, a caught exception occurs, or the server gives any other
	 * status. Those exceptions are logged, not rethrown.
	 */
	public String submitPoll() {
		String res = null;
		if (context != null) {
			mFilePath = saveBitmapToTempLocation(context, bitmap);
			mUserId = AppPropertiesUtil.getUserID(context);

			if (Util.isOnline(context)) {

				HttpPost httppost = null;
				HttpClient httpclient = null;
				try {
					HttpParams myParams = new BasicHttpParams();
					// Both the connect and the read timeout are 10000 ms, so a stalled server
					// gives up after about ten seconds per phase.
					HttpConnectionParams.setConnectionTimeout(myParams, 10000);
					HttpConnectionParams.setSoTimeout(myParams, 10000);
					httpclient = new DefaultHttpClient(myParams);
					httppost = new HttpPost("https://poll-server.example/api/v1/asset/put");
					if (Constants.IS_SESSION_ENABLED) {
						httppost.addHeader("Cookie", "sessionId=" + AppPropertiesUtil.getSessionId(context));
					}
					// Registration here is paired with the unRegister call in finally, which runs
					// even when building or sending the request throws.
					NetworkManager.getInstance().register(httppost);
					httppost.setEntity(createRequestEntity());
					// Connectivity is checked again right before execute, so if the device went
					// offline while the file and entity were being prepared, nothing is sent and
					// null is returned.
					if (Util.isOnline(context)) {
						HttpResponse response = httpclient.execute(httppost);
						res = parseSendResponse(response);
					}
				} catch (UnsupportedEncodingException e) {
					Logger.warn(TAG, "Error during send. " + e.getMessage());
				} catch (ClientProtocolException e) {
					Logger.warn(TAG, "Error during send. " + e.getMessage());
				} catch (IOException e) {
					Logger.warn(TAG, "Error during send. " + e.getMessage());
				} catch (IllegalStateException e) {
					Logger.warn(TAG, "Error during send. " + e.getMessage());
				} catch (JSONException e) {
					Logger.warn(TAG, "Error during send. " + e.getMessage());
				} finally {
					// Cleanup has its own try, so a failure while shutting down or deleting is
					// logged and cannot replace the result.
					try {
						NetworkManager.getInstance().unRegister(httppost);
						if (httpclient != null) {
							httpclient.getConnectionManager().shutdown();
						}

						File fileToBeDeleted = new File(mFilePath);
						boolean isDeleted = fileToBeDeleted.delete();
						if (!isDeleted) {
							Logger.warn(TAG, "Failed to delete the temp image file created for uploading the poll option. File path - " + mFilePath);
						}
					} catch (Exception ex) {
						Logger.logStackTrace(ex);
					}
				}
			}
		}
		return res;
	}

	/**
	 * Reads the whole body into a string before looking at the status. On 200 or 403, a body that
	 * is not valid JSON throws JSONException up to submitPoll, which logs it and returns null.
	 */
	private String parseSendResponse(HttpResponse response) throws IllegalStateException, IOException, JSONException {
		String assetId = null;
		if (response != null) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String responseBodyStr = Util.convertingInputToString(entity.getContent());
				int statusCode = response.getStatusLine().getStatusCode();
				System.out.println("response"+responseBodyStr);
				/* Only a 200 response yields an asset id; every other status returns null */
				switch (statusCode) {
				case 200:
					/*************** the response would be a json file with asset_id in it ******************/
					JSONObject jsonResponse = new JSONObject(responseBodyStr);
					// A 200 reply whose JSON lacks asset_id still yields null.
					if (jsonResponse != null && jsonResponse.has("asset_id")) {
						assetId = jsonResponse.getString("asset_id");
					}

					break;
				case 403:
					JSONObject errorResponse = new JSONObject(responseBodyStr);
					if (errorResponse != null && errorResponse.has("error")) {
						errorResponse.getString("error");
					}
					assetId = null;
					break;
				case 400:
					assetId = null;
					break;
				case 500:
					assetId = null;
					break;

				default:
					assetId = null;
				}
			} else {
				assetId = null;
				Logger.warn(TAG, "Empty response entity in the send response");
			}
		} else {
			Logger.warn(TAG, "Empty response entity in the send response");
			assetId = null;
			Logger.warn(TAG, "Empty response received during send");
		}
		return assetId;
	}

	/**
	 * The user id and title parts are left out when empty, while label and created_at are always
	 * added. For example, time 1500 is sent as the text "1500".
	 */
	private MultipartEntity createRequestEntity() throws UnsupportedEncodingException {

		MultipartEntity reqEntity = new MultipartEntity();

		if (!TextUtils.isEmpty(mUserId)) {
			reqEntity.addPart("user_id", new StringBody(mUserId));
		}

		if (!TextUtils.isEmpty(title)) {
			reqEntity.addPart("description", new StringBody(title));
		}
		/**
		 * the label identifies the kind of asset on the server side.
		 */
		reqEntity.addPart("label", new StringBody("Poll"));

		/***************
		 * creation time of the poll
		 ****************/
		reqEntity.addPart("created_at", new StringBody("" + time));
		
		reqEntity.addPart("type", new StringBody(type));
		
		
		// the saved image is attached only for image polls
		if(!TextUtils.isEmpty(mFilePath) && type.equalsIgnoreCase("IMAGE"))
		{
			// Reached only when a temp file was saved and type matches IMAGE in any letter case,
			// for example "image". Any other type sends text parts only.
			File imageFile = new File(mFilePath);
			FileBody bin = new FileBody(imageFile);
			reqEntity.addPart("content", bin);
		}
		
	
		return reqEntity;
	}

	/**
	 * Returns the absolute path of the saved PNG. It returns null if context or bitmap is null,
	 * storage is not writable, compress reports failure or any exception occurs, and an exception
	 * is logged. PNG is lossless, so the quality value 75 is ignored.
	 */
	private String saveBitmapToTempLocation(Context context, Bitmap bitmap) {
		String tmpImgFilePath = null;
		try {
			if (context != null && bitmap != null) {
				if (DeviceInfoUtil.mediaWritable()) {
					String rootPath = AppPropertiesUtil.getAppDirectory(context);
					String tmpDirName = context.getResources().getString(R.string.whatsay_folder);
					File newFile = new File(rootPath, tmpDirName);
					if (!newFile.exists()) {
						// The result of mkdirs is not checked. If the folder cannot be made,
						// opening the stream throws, the exception is caught, and null is
						// returned.
						newFile.mkdirs();
					}
					File tempImage = null;
					Random rand = new Random();
					String folder = newFile.getAbsolutePath();
					// pick a random file name that does not exist yet
					do {
						// The name is the resource prefix followed by a signed long, so it may
						// contain a minus sign, as in prefix plus "-42". The loop draws again
						// until no file with that name exists.
						long numericName = rand.nextLong();

						tempImage = new File(folder, context.getResources().getString(R.string.temp_image_name) + numericName);
					} while (tempImage.exists());

					FileOutputStream fos = new FileOutputStream(tempImage);
					try {
						boolean isSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
						if (isSaved) {
							tmpImgFilePath = tempImage.getAbsolutePath();
						}
					} finally {
						// Closing in finally releases the stream even when compress throws.
						fos.close();
					}

				} else {
					Logger.warn(TAG, "Can't save bitmap to file. No memory card");
				}
			} else {
				Logger.warn(TAG, "Either context is null or the supplied bitmap is null. Conext - " + context + " Bitmap - " + bitmap);
			}

		} catch (Exception e) {
			Logger.warn(TAG, e.getMessage());
		}

		return tmpImgFilePath;
	}
}
