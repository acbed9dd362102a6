/*
 * Sends a poll-creation request to a fixed server endpoint and turns the reply into a StreamBean.
 * execute first copies the PollBean's cue bean into mCueBean. createRequestEntity then reads that
 * cue bean, the poll fields and the image path to build a multipart form, so this call order
 * matters: without the cue bean the builder returns null and no request is sent. The form is
 * posted, with a session cookie when sessions are enabled. A 200 reply whose JSON holds a "result"
 * object is parsed by CuesParser into the returned bean, while other replies keep a fallback bean
 * and caught exceptions yield null.
 */
package com.braletra.smacx.cues.pollcreation.tasks.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.AssetType;
import com.braletra.smacx.app.model.PollBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.parsers.CuesParser;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.NetworkManager;
import com.braletra.smacx.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePollHelper {
	private final String TAG = "CreateCueHelper";
	private Context mContext;
	/**
	 * Set by execute before the request body is built; createRequestEntity reads its message and
	 * wide background URL from it.
	 */
	private StreamBean mCueBean;
	/**
	 * Either a remote http(s) URL or a local file path; when empty, no image part is taken from
	 * it.
	 */
	private String mFilePath;
    private  PollBean pollBean;

	public CreatePollHelper(Context context, PollBean pollBean, String imagePath) {
        mContext = context;
        this.pollBean = pollBean;
        mFilePath = imagePath;
	}

	/**
	 * Returns the parsed server cue on a 200 reply that has a result. It returns the poll's own
	 * cue bean, or a new empty StreamBean, when offline, when no body could be built or on any
	 * other reply. It returns null when an exception is caught or the context is null.
	 */
	public StreamBean execute() {
		StreamBean cueBean = null;
        // Must run before createRequestEntity, which returns null while mCueBean is unset.
        if (pollBean != null && pollBean.getCueBean() != null) {
            mCueBean = pollBean.getCueBean();
        }
		if (mContext != null) {
			if(pollBean!=null && pollBean.getCueBean() != null) {
				cueBean= pollBean.getCueBean();
			}
			else {
				cueBean = new StreamBean();
			}
			// When offline, no request is made and the fallback bean chosen above is returned
			// unchanged.
			if (Util.isOnline(mContext)) {
				MultipartEntity requestEntity = null;
				try {
					// A null result (missing poll, cue bean or user id) skips the request
					// entirely.
					requestEntity = createRequestEntity();
				} catch (UnsupportedEncodingException e) {
				}
				if (requestEntity != null) {
					HttpPost httpPost = null;
					HttpClient httpclient = null;
					try {
						HttpParams params = new BasicHttpParams();
						// Connection setup may take up to 60 s, while each wait for response data
						// is limited to 10 s.
						HttpConnectionParams.setConnectionTimeout(params, 60000);
						HttpConnectionParams.setSoTimeout(params, 10000);

						httpPost = new HttpPost("https://poll-server.example/api/v1/cue/create2");

                        // Registered with NetworkManager for the life of the call; the finally
                        // block unregisters it whatever the outcome.
                        NetworkManager.getInstance().register(httpPost);
                        if (Constants.IS_SESSION_ENABLED) {
                            httpPost.addHeader("Cookie", "sessionId=" + AppPropertiesUtil.getSessionId(mContext));
                        }

						// A new client is made per call, and its connection manager is shut down
						// in finally.
						httpclient = new DefaultHttpClient(params);
						httpPost.setEntity(requestEntity);

						HttpResponse response = httpclient.execute(httpPost);

						HttpEntity resEntity = response.getEntity();
						if (resEntity != null) {
							int statusCode = response.getStatusLine().getStatusCode();
							Logger.info(TAG, "status code is:" + statusCode);
							// The body is read for every status, though only the 200 branch uses
							// it.
							String input = Util.convertingInputToString(resEntity.getContent());

							switch (statusCode) {
							case HttpStatus.SC_OK:
								if (!TextUtils.isEmpty(input)) {
									Logger.info(TAG, "Create poll response:" + input);
									// An empty 200 body, or one without "result", leaves the
									// fallback bean in place.
									JSONObject responseJSON = new JSONObject(input);
									if (responseJSON.has("result")) {
										// The local image file is kept: a gallery pick is the
										// user's own photo.
										// getString returns a nested object as its JSON text,
										// which is parsed again here.
										JSONObject resultObject = new JSONObject(responseJSON.getString("result"));
										if (resultObject != null) {
											cueBean = CuesParser.parseCueJSON(resultObject);
										}
									}

								}
								break;
							case HttpStatus.SC_INTERNAL_SERVER_ERROR:
								Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
								break;
							default:
								Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
								break;
							}
						} else {
							Logger.warn(TAG, "result entity is null");
						}
					} catch (JSONException e) {
						cueBean = null;
						Logger.logStackTrace(e);
					} catch (IllegalArgumentException e) {
						cueBean = null;
						Logger.logStackTrace(e);
					} catch (IllegalStateException e) {
						cueBean = null;
						Logger.logStackTrace(e);
					} catch (UnsupportedEncodingException e) {
						cueBean = null;
						Logger.logStackTrace(e);
					} catch (IOException e) {
						cueBean = null;
						Logger.logStackTrace(e);
					} catch (Exception e) {
						Logger.logStackTrace(e);
						cueBean = null;
					} finally {
                        NetworkManager.getInstance().unRegister(httpPost);
						if (httpclient != null) {
							httpclient.getConnectionManager().shutdown();
						}
					}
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
		}
		return cueBean;
	}
    /**
     * Serialises the poll's option titles as a JSON array string, e.g. titles Red and Blue give
     * ["Red","Blue"]. It returns null when the bean or the list is absent or the list is empty,
     * and the descriptions part is then left out.
     */
    private String getPollTitleJsonString() {
        if(pollBean!=null && pollBean.getPollTitles()!=null) {
            ArrayList<String> pollTitles=pollBean.getPollTitles();
            if(pollTitles.size()>0)
            {
                JSONArray mJSONArray = new JSONArray();
                if(pollTitles!=null && pollTitles.size()>0) {
                    for (int i =0; i<pollTitles.size(); i++) {
                        mJSONArray.put(pollTitles.get(i));
                    }
                    return mJSONArray.toString();
                }
            }
        }
        return null;
    }
	/**
	 * Builds the multipart body of the poll creation request.
	 *
	 * @return the request body, or null if the poll, its cue or the user id is missing
	 * @throws UnsupportedEncodingException
	 */
	private MultipartEntity createRequestEntity() throws UnsupportedEncodingException {

		// Parts are added only when the poll, its cue bean and a non-empty user id are all
		// present; otherwise null is returned.
		String userId = AppPropertiesUtil.getUserID(mContext);
        MultipartEntity requestEntity = null;
        if(pollBean!=null && mCueBean!=null) {
            if (!TextUtils.isEmpty(userId)) {
                try {
                    requestEntity = new MultipartEntity();
                    // The option type is always the TEXT asset type's name, and the post type is
                    // fixed as POLL.
                    requestEntity.addPart("option_type", new StringBody(AssetType.TEXT.name()));
                    requestEntity.addPart("user_id", new StringBody(userId));
                    requestEntity.addPart("type", new StringBody("POLL"));
                    // Private polls send state 2, all others send 3.
                    if(pollBean.isPrivate()) {
                        requestEntity.addPart("state", new StringBody("2"));
                    } else {
                        requestEntity.addPart("state", new StringBody("3"));
                    }
                    // Free-text parts (message, description, titles) are encoded as UTF-8 so
                    // non-ASCII text is kept.
                    if (!TextUtils.isEmpty(mCueBean.getCueMessage())) {
                        Charset chars = Charset.forName("UTF-8");
                        requestEntity.addPart("text", new StringBody(mCueBean.getCueMessage(), chars));
                    }
                    // A coordinate of exactly 0.0 counts as unset and is omitted, so latitude 0.0
                    // with longitude 13.4 sends only longitude.
                    if (pollBean.getLatitude() != 0d) {
                        requestEntity.addPart("latitude", new StringBody("" + pollBean.getLatitude()));
                    }
                    if (pollBean.getLongitude() != 0d) {
                        requestEntity.addPart("longitude", new StringBody("" + pollBean.getLongitude()));
                    }
                    if (!TextUtils.isEmpty(pollBean.getDescription())) {
                        Charset chars = Charset.forName("UTF-8");
                        requestEntity.addPart("description", new StringBody(pollBean.getDescription(), chars));
                    }
                    // Always sent, as the literal true or false.
                    if (pollBean.isNational()) {
                        requestEntity.addPart("national", new StringBody("true"));
                    } else {
                        requestEntity.addPart("national", new StringBody("false"));
                    }
                    // The single category name is sent as a one-element JSON array, e.g.
                    // ["Sports"].
                    if (pollBean.getCategory() != null && !TextUtils.isEmpty(pollBean.getCategory().getName())) {
                        JSONArray categoriesArray = new JSONArray();
                        categoriesArray.put(pollBean.getCategory().getName());
                        String categoriesString = categoriesArray.toString();
                        if (!TextUtils.isEmpty(categoriesString)) {
                            requestEntity.addPart("categories", new StringBody(categoriesString));
                        }
                    }
                    // An empty path means no new image. In that case only a wide background URL
                    // already on the cue bean is forwarded.
                    boolean isTextPost = TextUtils.isEmpty(mFilePath);
                    if (!isTextPost) {
                        if (mFilePath.contains("http://") || mFilePath.contains("https://")) {

                            if (!TextUtils.isEmpty(mCueBean.getBackgroundURLWide()) && mFilePath.equals(mCueBean.getBackgroundURLWide())) {
                                requestEntity.addPart("background_url_wide", new StringBody(mCueBean.getBackgroundURLWide()));
                            } else {
                                requestEntity.addPart("save_background_image", new StringBody("true"));
                                requestEntity.addPart("background_url_wide", new StringBody(mFilePath));
                            }
                        } else {
                            // Any other path is read as a local file and uploaded as the banner
                            // file part.
                            File image = new File(mFilePath);
                            FileBody bin = new FileBody(image);
                            requestEntity.addPart("banner", bin);
                        }
                    } else if (!TextUtils.isEmpty(mCueBean.getBackgroundURLWide())) {
                        // An image poll's banner, already uploaded (file/upload).
                        requestEntity.addPart("background_url_wide", new StringBody(mCueBean.getBackgroundURLWide()));
                    }
                    // An image poll's uploaded options (asset/put), as a JSON array of asset ids in
                    // option order.
                    if (pollBean.getPollAssetIds() != null && pollBean.getPollAssetIds().size() > 0) {
                        JSONArray assetIdsArray = new JSONArray();
                        // Takes the first getPollCount ids from the list, so the array length
                        // follows the poll's option count.
                        for (int i = 0; i < pollBean.getPollCount(); i++) {
                            assetIdsArray.put(pollBean.getPollAssetIds().get(i));
                        }
                        requestEntity.addPart("asset_ids", new StringBody(assetIdsArray.toString()));
                    }
                    // The option titles go in the descriptions part, separate from the single
                    // description part above.
                    String descriptionstring = getPollTitleJsonString();
                    if (!TextUtils.isEmpty(descriptionstring)) {
                        Charset chars = Charset.forName("UTF-8");
                        requestEntity.addPart("descriptions", new StringBody(descriptionstring, chars));
                    }
                } catch (Exception ignored) {
                }
            }
        }
		return requestEntity;
	}
}
