/*
 * Marks or unmarks a comment as inappropriate for the current user on the remote comments API and
 * reports whether the server accepted it. The constructor stores the context, comment ID and
 * direction. execute reads the user ID, optionally adds a session cookie, and sends a GET whose
 * path carries the user ID, the direction name and the comment ID. It returns true only for status
 * 200 with a JSON body whose success field is true. Every other outcome is logged and yields
 * false, and the request wrapper's connections are released in a finally block.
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

public class FlagOrUnFlagCommentHelper
{
	private static final String		TAG				= "FlagOrUnFlagCommentHelper";
	private Context					context			= null;
	private String					mCommentID;

	/**
	 * The constant's name() is written verbatim into the URL path, so renaming a constant changes
	 * the request sent.
	 */
	public enum FLAG_TYPE
	{
		FLAG, UNFLAG
	}

	/**
	 * A null value makes execute return false before any request is built.
	 */
	private FLAG_TYPE	flagType;

	public FlagOrUnFlagCommentHelper(Context context, String commentID, FLAG_TYPE flagType)
	{
		this.context = context;
		this.mCommentID = commentID;
		this.flagType = flagType;
	}

	public boolean execute()
	{
		if (context != null)
		{
			// The user ID is read on every call; together with the comment ID it must be non-empty
			// for a request to go out.
			String userID = AppPropertiesUtil.getUserID(context);
			if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(mCommentID) && flagType != null)
			{
				HttpRequestWrapper httpRequestWrapper = null;
				HashMap<String, String> header = null;
				try
				{
					// The cookie header is only built when sessions are enabled; otherwise no
					// header is attached.
					if (Constants.IS_SESSION_ENABLED)
					{
						header = new HashMap<String, String>();
						header.put("Cookie", "sessionId=" + AppPropertiesUtil.getSessionId(context));
					}
					httpRequestWrapper = new HttpRequestWrapper();
					// Example: user "u1", FLAG and comment "c7" give a path of
					// user/u1/FLAG/comment/c7/as/inappropriate.
					String url = "https://comments-api.example/api/v1/user/" + userID + "/" + flagType.name() + "/comment/" + mCommentID
							+ "/as/inappropriate";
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
										// The success key must be present and true; a value that
										// org.json cannot read as a boolean throws JSONException,
										// caught below, giving false.
										if (objResp != null && objResp.has("success") && objResp.getBoolean("success"))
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

							// A 500 and every other non-200 status are handled identically: log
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
					// Each exception is logged and swallowed, so callers see false instead of an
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
					// Runs on the true return too, because finally executes before the method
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
