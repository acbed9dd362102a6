/*
 * Deletes one cue comment on the remote comments API and reports whether the server confirmed it.
 * The constructor only stores the context and comment ID. execute reads the user ID, optionally
 * adds a session cookie, sends a GET whose path ends in the comment ID and user ID, reads the
 * body, and returns true only for status 200 with a JSON body holding result.id. Every other
 * outcome is logged and yields false, and the request wrapper's connections are released in a
 * finally block.
 */
package com.braletra.smacx.cues.comments.tasks.helper;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCueCommentHelper
{
	private static final String		TAG				= "DeleteCueCommentHelper";
	/**
	 * Must be non-null for execute to send anything; it is needed to read the stored user ID and
	 * session ID.
	 */
	private Context					context			= null;
	/**
	 * An empty or null comment ID makes execute return false without building a request.
	 */
	private String					mCommentID;

	public DeleteCueCommentHelper(Context context, String commentID)
	{
		this.context = context;
		this.mCommentID = commentID;
	}

	public boolean execute()
	{
		if (context != null)
		{
			// The user ID is read fresh on every call, so it reflects the user logged in at that
			// moment.
			String userID = AppPropertiesUtil.getUserID(context);
			if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(mCommentID))
			{
				HttpRequestWrapper httpRequestWrapper = null;
				HashMap<String, String> header = null;
				try
				{
					// The cookie header is only built when sessions are enabled; otherwise header
					// stays null and is never attached.
					if (Constants.IS_SESSION_ENABLED)
					{
						header = new HashMap<String, String>();
						header.put("Cookie", "sessionId=" + AppPropertiesUtil.getSessionId(context));
					}
					httpRequestWrapper = new HttpRequestWrapper();
					// The comment ID and user ID are path segments in that order, e.g. comment
					// "c7" and user "u1" give a path ending in delete/c7/u1.
					String url = "https://comments-api.example/api/v1/Cue/comment/delete/" + mCommentID + "/" + userID;
					httpRequestWrapper.setServerUrl(url);
					httpRequestWrapper.setConnectionTimeout(60000);
					httpRequestWrapper.setRequestType("Get");
					if (header != null)
					{
						httpRequestWrapper.setHttpRequestHeaderArray(header);
					}
					HttpResponse httpResponse = httpRequestWrapper.perform();
					if (httpResponse != null)
					{
						HttpEntity responseEntity = httpResponse.getEntity();
						int statuscode = httpResponse.getStatusLine().getStatusCode();
						Logger.info(TAG, "status code is:" + statuscode);
						String result = null;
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
									if (!TextUtils.isEmpty(result))
									{
										JSONObject objResp = new JSONObject(result);
										// Success requires the shape {"result":{"id":...}}; a
										// "result" that is not an object makes getJSONObject throw
										// JSONException, which is caught below.
										if (objResp != null && objResp.has("result") && objResp.getJSONObject("result").has("id"))
										{
											return true;
										}
									}
								}
								else
								{
									Logger.warn(TAG, "Result is null");
								}
								break;

							// A 500 and every other non-200 status are handled the same way: log
							// the reason phrase and fall through to false.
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
				}
				catch (JSONException e)
				{
					// Each exception is logged and swallowed so callers see false rather than an
					// exception.
					Logger.logStackTrace(e);
				}
				catch (IllegalArgumentException e)
				{
					Logger.logStackTrace(e);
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
				finally
				{
					// Runs on the true return as well, since finally executes before the method
					// exits.
					if (httpRequestWrapper != null)
					{
						httpRequestWrapper.releaseConnections();
					}
				}
			}
		}
		else
		{
			Logger.warn(TAG, "Context is null");
		}
		// Reached on every path that did not return true inside the switch.
		return false;
	}
}
