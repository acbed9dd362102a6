/*
 * Resizes a poll banner bitmap to a 2:1 shape, writes it as a PNG into an app folder and uploads
 * it with the user id as a multipart POST, returning the URL the server sends back. submitPoll
 * drives the flow, and order matters: the bitmap is resized and saved first, then mUserId and
 * mFilePath are set, and only then does createRequestEntity read those fields to build the
 * request. parseSendResponse turns the server reply into the URL. submitPoll replaces the bitmap
 * field with the resized copy, which getUploadedBannerBitmap returns afterwards.
 */
package com.braletra.smacx.cues.pollcreation.tasks.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.DeviceInfoUtil;
import com.braletra.smacx.app.util.ImageUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.NetworkManager;
import com.braletra.smacx.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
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

public class SendPollBannerHelper {

	private static final String TAG = "SendPollImageHelper";

	private Context mContext = null;
	private String mUserId = null;
	private String mFilePath = null;
	private Bitmap bitmap;
	private int pollOptionWidth;
	public SendPollBannerHelper(Context context, Bitmap bitmap, int pollOptionWidth) {
		mContext = context;
		this.bitmap = bitmap;
		this.pollOptionWidth = pollOptionWidth;
	}

	/**
	 * Blocks on the network and returns the banner URL, or null when the context or bitmap is
	 * null, the device is offline, a caught exception occurs or the status is not 200. Resizing
	 * and saving happen before the online check, so even an offline call changes the bitmap field
	 * and writes the file.
	 */
	public String submitPoll() {
		String responseURL = null;

		if (mContext == null || bitmap == null) {
			return responseURL;
		}

		// The bitmap the caller passed in may be recycled here, so callers should use
		// getUploadedBannerBitmap rather than their own reference afterwards.
		bitmap = resizeBitmap(bitmap);
		// When saving fails this is null, and the request is still sent, just without a content
		// part.
		mFilePath = saveBitmapToTempLocation(mContext, bitmap);
		mUserId = AppPropertiesUtil.getUserID(mContext);

		if (Util.isOnline(mContext)) {

			HttpClient httpClient = null;
			HttpPost postRequest = null;
			HttpResponse response = null;

			try {

				// Connection and socket timeouts in milliseconds
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						10000);

				HttpConnectionParams.setSoTimeout(httpParameters,
						10000);
				httpClient = new DefaultHttpClient(httpParameters);

				postRequest = new HttpPost("https://poll-server.example/api/v1/file/upload");

				if (Constants.IS_SESSION_ENABLED) {
					postRequest.addHeader("Cookie", "sessionId=" + AppPropertiesUtil.getSessionId(mContext));
				}

				// Registration here is paired with unRegister in the finally block, so the request
				// is released whether or not the upload succeeds.
				NetworkManager.getInstance().register(postRequest);

				postRequest.setEntity(createRequestEntity());

				response = httpClient.execute(postRequest);

				responseURL = parseSendResponse(response);

			} catch (UnsupportedEncodingException e) {
				Logger.warn(TAG, "Error during send. " + e.getMessage());
			} catch (ClientProtocolException e) {
				Logger.warn(TAG, "Error during send. " + e.getMessage());
			} catch (IOException e) {
				Logger.warn(TAG, "Error during send. " + e.getMessage());
			} catch (IllegalStateException e) {
				Logger.warn(TAG,"Error during send. " + e.getMessage());
			} catch (JSONException e) {
				Logger.warn(TAG,"Error during send. " + e.getMessage());
			} finally {
				try {
					NetworkManager.getInstance().unRegister(postRequest);

					if (httpClient != null) {
						// Each call builds its own client, so shutting down its connection manager
						// frees that call's connections.
						httpClient.getConnectionManager().shutdown();
					}

				} catch (Exception e) {
					Logger.logStackTrace(e);
				}
			}

		} else {
			// This runs on the caller's worker thread, which has no Looper, so the toast is posted
			// to the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}
			});
			// The toast is only posted, not awaited; the method returns null straight away.
			responseURL = null;
		}

		return responseURL;
	}

	/**
	 * The target width is twice pollOptionWidth when it is positive, otherwise the bitmap's own
	 * width, and the height is half the width. For example, a pollOptionWidth of 300 gives
	 * 600x300, and an 800-wide bitmap with pollOptionWidth 0 gives 800x400. A zero or negative
	 * width leaves the bitmap untouched.
	 */
	private Bitmap resizeBitmap(Bitmap bmp) {
		Bitmap resizedBitmap = null;
		float bitmapWidth = 0;

		if (bmp != null) {
			if (pollOptionWidth > 0){
				bitmapWidth = 2*pollOptionWidth;
			} else{
				bitmapWidth = bmp.getWidth();
			}

			if (bitmapWidth > 0) {
				// The cast truncates, so a width of 601 gives a height of 300.
				int bitmapHeight = (int) (bitmapWidth / 2);

				RectF rectF = new RectF(0, 0, bitmapWidth, bitmapHeight);
				resizedBitmap = ImageUtil.resizeBitmap(bmp, rectF);

				// This is an identity check: the source is recycled only when ImageUtil returned a
				// different object, so the bitmap that is returned is never a recycled one.
				if (resizedBitmap != bmp) {
					bmp.recycle();
					bmp = resizedBitmap;
				}
			}
		}

		return bmp;
	}

	/**
	 * Only a 200 reply whose JSON has a "url" key yields a URL; every other status gives null. A
	 * body that is not JSON, on 200 or 403, throws JSONException, which submitPoll catches and
	 * logs.
	 */
	private String parseSendResponse(HttpResponse response)
			throws IllegalStateException, IOException, JSONException {

		String bannerUrl = null;
		int statusCode = -1;

		if (response == null) {
			bannerUrl = null;
			Logger.warn(TAG, "Empty response entity in the send response");
			Logger.warn(TAG, "Empty response received during send");

		} else {

			// Hence the response is not null. Proceed with parsing the entity
			HttpEntity responseEntity = response.getEntity();

			if (responseEntity == null) {
				bannerUrl = null;
				Logger.warn(TAG, "Empty response entity in the send response");

			} else {

				// The body is read before the status is checked, and the status is not looked at
				// when there is no entity.
				String strResponse = Util.convertingInputToString(responseEntity.getContent());
				StatusLine statusLine = response.getStatusLine();
				statusCode = statusLine.getStatusCode();

				switch (statusCode) {

					case 200:
						// ----- Success code -------
						JSONObject jsonObject = new JSONObject(strResponse);

						if (jsonObject != null && jsonObject.has("url")) {
							bannerUrl = jsonObject.getString("url");
						}

						break;

					case 403:
						// ---- Authorization Failed ----
						bannerUrl = null;

						JSONObject errorObject = new JSONObject(strResponse);

						if (errorObject != null && errorObject.has("error")) {
							errorObject.getString("error");
						}

						break;

					case 400:
						// Bad Request
						bannerUrl = null;

						break;

					case 500:
						// --- Internal Server error ---
						bannerUrl = null;

						break;

					default:
						// --- Some thing is not right ---
						bannerUrl = null;

						break;
				}
			}
		}

		return bannerUrl;
	}

	/**
	 * Builds the form parts platform, label and type, plus user_id and content only when mUserId
	 * and mFilePath are non-empty. It must run after submitPoll has set both fields.
	 */
	private MultipartEntity createRequestEntity()
			throws UnsupportedEncodingException {

		MultipartEntity reqEntity = new MultipartEntity();

		reqEntity.addPart("platform", new StringBody("ANDROID"));

		if (!TextUtils.isEmpty(mUserId)) {
			reqEntity.addPart("user_id", new StringBody(mUserId));
		}

		reqEntity.addPart("label", new StringBody("Poll"));

		reqEntity.addPart("type", new StringBody("IMAGE"));

		if (!TextUtils.isEmpty(mFilePath)) {

			File bannerFile = new File(mFilePath);

			FileBody binary = new FileBody(bannerFile);

			reqEntity.addPart("content", binary);
		}

		return reqEntity;
	}

	/**
	 * Returns the absolute path only when compress reports success. Otherwise it returns null:
	 * when the context or bitmap is null, when external media is not writable, or when an
	 * exception is thrown. The file name comes from a fixed resource, so each call overwrites the
	 * same file.
	 */
	private String saveBitmapToTempLocation(Context context, Bitmap bitmap) {
		String filePath = null;
		try {
			if (context != null && bitmap != null) {
				if (DeviceInfoUtil.mediaWritable()) {
					String appDirectory = AppPropertiesUtil.getAppDirectory(context);
					String folderName = context.getResources().getString(R.string.whatsay_folder);
					File file = new File(appDirectory, folderName);
					// The result of mkdirs is not checked; if the folder cannot be made, opening
					// the stream throws and the method returns null.
					if(!file.exists()){
						file.mkdirs();
					}
					String folderPath = file.getAbsolutePath();

					String name = context.getResources().getString(R.string.temp_image_name);
					file = new File(folderPath, name);
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					// PNG is lossless, so the quality value of 75 has no effect on the output.
					if(bitmap.compress(Bitmap.CompressFormat.PNG, 75, fileOutputStream)) {
						filePath = file.getAbsolutePath();
					}
				} else {
					Logger.warn(TAG, "Can't save bitmap to file. No memory card");

				}
			} else {
				Logger.warn(TAG, "Either context is null or the supplied bitmap is null. " + "Conext - " + context + " Bitmap - " + bitmap);
			}
		} catch (Exception e) {
			Logger.warn(TAG, e.getMessage());
		}
		return filePath;
	}

	/**
	 * Removes the file at mFilePath if it exists and swallows any failure, so it is harmless when
	 * no file was saved.
	 */
	private void deleteFile() {
		if (!TextUtils.isEmpty(mFilePath)) {
			try {
				File file = new File(mFilePath);

				if (file != null && file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				// do nothing;
			}
		}
	}

	/**
	 * Returns the bitmap from the constructor before submitPoll runs, and the resized bitmap after
	 * it.
	 */
	public Bitmap getUploadedBannerBitmap() {
		return bitmap;
	}
}
