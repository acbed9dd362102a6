/*
 * Creates a new comment on a cue or an asset by posting a multipart body to the comments API, and
 * returns the ID the server assigns to it. execute first asks createMultipartRequestEntity for the
 * body, which reads the stored user ID and names the root ID part by stream type. A null body
 * means no request is sent. The endpoint is then chosen by the same stream type, the response
 * status is checked, and on 200 with success true the comment_id field is returned. Every other
 * outcome is logged and returns null.
 */
package com.braletra.smacx.cues.comments.tasks.helper;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.StreamType;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class SendCommentsHelper
{
	private static final String			TAG				= "SendCommentsHelper";
	private Context						context			= null;

	/**
	 * Its name() is sent as the "type" part of the request.
	 */
	private CommentBean.COMMENT_TYPE	commentType;

	/**
	 * Holds the root ID of either a cue or an asset; streamType decides which part name carries
	 * it.
	 */
	private String						mCueID;
	private String						commentText;

	/**
	 * Picks both the endpoint URL in execute and the root ID part name in
	 * createMultipartRequestEntity, so the two stay in step.
	 */
	private StreamType					streamType;

	/**
	 * The comment is sent as a multipart request with the parts user_id, root_cue_id or root_asset_id, type and text.
	 * 
	 * @param context
	 * @param cueID
	 * @param commentsText
	 * @param commentType
	 * @param streamType
	 */
	public SendCommentsHelper(Context context, String cueID, String commentsText, CommentBean.COMMENT_TYPE commentType, StreamType streamType)
	{
		this.context = context;
		this.mCueID = cueID;
		this.commentText = commentsText;
		this.commentType = commentType;
		this.streamType = streamType;
	}

	/**
	 * This methods returns the commented comment id, or null on failure.
	 */
	public String execute()
	{
		// Stays null unless the success branch assigns it, and is returned as is.
		String commentID = null;
		// A missing context or stream type skips the request and returns null.
		if (context != null && streamType != null)
		{
			HttpRequestWrapper httpRequestWrapper = null;
			String result = null;
			try
			{
				MultipartEntity multipartEntity = createMultipartRequestEntity();
				// The body is null when the context, user ID, cue ID or comment type is missing,
				// or when building it threw; then nothing is sent and null is returned.
				if (multipartEntity != null)
				{
					httpRequestWrapper = new HttpRequestWrapper();
					// CUE posts to the cue endpoint and ASSET to the asset endpoint, matching the
					// part name chosen while building the body.
					if (streamType == StreamType.CUE)
					{
						httpRequestWrapper.setServerUrl("https://comments-api.example/api/v1/cue/comment/create");
					}
					else if (streamType == StreamType.ASSET)
					{
						httpRequestWrapper.setServerUrl("https://comments-api.example/api/v1/asset/comment/create");
					}
					httpRequestWrapper.setConnectionTimeout(60000);
					httpRequestWrapper.setRequestType("POST");

					httpRequestWrapper.setHttpMultipartRequestEntity(multipartEntity);
					httpRequestWrapper.setHttpRequestContentType("application/json; charset=utf-8");
					HttpResponse httpResponse = httpRequestWrapper.perform();
					if (httpResponse != null)
					{
						HttpEntity responseEntity = httpResponse.getEntity();
						int statuscode = httpResponse.getStatusLine().getStatusCode();
						Logger.info(TAG, "status code is:" + statuscode);
						if (responseEntity != null)
						{
							// The body is read into a string for every status, but it is only
							// parsed on 200.
							result = Util.convertingInputToString(responseEntity.getContent());
						}
						else
						{
							Logger.warn(TAG, "result entity is null");
						}
						switch (statuscode)
						{
							case HttpStatus.SC_OK:
								if (!TextUtils.isEmpty(result))
								{
									JSONObject objResp = new JSONObject(result);
									// Both success true and a comment_id key are needed; a success
									// response without comment_id still returns null.
									if (objResp != null && objResp.has("success") && objResp.getBoolean("success"))
									{
										if (objResp.has("comment_id"))
										{
											commentID = objResp.getString("comment_id");
										}
									}
								}
								else
								{
									Logger.warn(TAG, "Result is null");
								}
								break;

							// A 500 and every other non-200 status are handled the same way: log
							// the reason phrase and return null.
							case HttpStatus.SC_INTERNAL_SERVER_ERROR:
								Logger.warn(TAG, "Error in response:" + httpResponse.getStatusLine().getReasonPhrase());
								break;

							default:
								Logger.warn(TAG, "Error in response:" + httpResponse.getStatusLine().getReasonPhrase());
								break;
						}
					}
					else
					{
						Logger.warn(TAG, "Response entity is null");
					}
					// Connections are released here, inside the try, once the response has been
					// read.
					if (httpRequestWrapper != null)
					{
						httpRequestWrapper.releaseConnections();
					}
				}
			}
			catch (JSONException je)
			{
				// Each exception is logged and swallowed, so callers see null instead of an
				// exception.
				Logger.logStackTrace(je);
			}
			catch (IllegalArgumentException iae)
			{
				Logger.logStackTrace(iae);

			}
			catch (IllegalStateException e)
			{
				Logger.logStackTrace(e);
			}
			catch (UnsupportedEncodingException e)
			{
				Logger.logStackTrace(e);
			}
			catch (IOException e)
			{
				Logger.logStackTrace(e);
			}
			catch (Exception e)
			{
				Logger.logStackTrace(e);
			}
		}
		else
		{
			Logger.warn(TAG, "Context is null");
		}
		return commentID;
	}

	/**
	 * This method returns the multipart request entity for the comment, depending on stream type.
	 * 
	 * @return the request entity, or null if a required value is missing or building it fails
	 */
	private MultipartEntity createMultipartRequestEntity()
	{
		MultipartEntity requestEntity = null;
		// Without a context the user ID cannot be read, so null is returned.
		if (context != null)
		{
			try
			{
				String userID = AppPropertiesUtil.getUserID(context);
				// An empty stored user ID yields a null body, which makes execute send nothing.
				if (!TextUtils.isEmpty(userID))
				{
					if (!TextUtils.isEmpty(mCueID) && commentType != null && streamType != null)
					{
						requestEntity = new MultipartEntity();
						// Parts are added in a fixed order: user_id, the root ID part, type, then
						// text.
						requestEntity.addPart("user_id", new StringBody(userID));
						// Example: CUE with ID "42" adds root_cue_id=42, while ASSET with the same
						// ID adds root_asset_id=42.
						if (streamType == StreamType.CUE)
						{
							requestEntity.addPart("root_cue_id", new StringBody(mCueID));
						}
						else if (streamType == StreamType.ASSET)
						{
							requestEntity.addPart("root_asset_id", new StringBody(mCueID));
						}
						requestEntity.addPart("type", new StringBody(commentType.name()));
						// Only the text part is given UTF-8 explicitly so non-ASCII comment text
						// is kept; the other parts use the single-argument StringBody default
						// charset.
						Charset charSet = Charset.forName("UTF-8");
						requestEntity.addPart("text", new StringBody(commentText, charSet));
					}
				}
			}
			catch (Exception e)
			{
			}
		}
		// Null whenever a required value was missing before construction began.
		return requestEntity;
	}
}
