/*
 * Issues a GET for one poll on behalf of the stored user and reports whether the server answered
 * 200 with a non-empty body. No request body is sent; the poll ID and user ID are placed in the
 * URL path. It runs synchronously on the caller's thread. Every failure ends as a false return,
 * and caught exceptions are logged.
 */
package com.braletra.smacx.cues.tasks.helpers;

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

/**
 * This class will handle the http connection of send poll REST API.
 */
public class SendPollHelper
{
    private static final String TAG = "GetCommentsHelper";

    private Context context = null;

    private String pollID = null;

    public SendPollHelper(final Context context, final String pollId)
    {
        this.context = context;
        this.pollID = pollId;
    }

    public boolean execute()
    {
        // A null context or poll ID returns false at once; an empty but non-null poll ID passes
        // this check.
        if (null != context && null != pollID)
        {

            String userId = AppPropertiesUtil.getUserID(context);
            // An empty stored user ID returns false without any request being made.
            if (!TextUtils.isEmpty(userId))
            {
                String result = null;

                HashMap<String, String> requestHeaders = null;
                try
                {
                    // With sessions enabled, the stored session ID is sent as a sessionId cookie
                    // header.
                    if (Constants.IS_SESSION_ENABLED)
                    {
                        requestHeaders = new HashMap<String, String>();
                        requestHeaders.put("Cookie", "sessionId=" + AppPropertiesUtil.getSessionId(context));
                    }

                    HttpRequestWrapper wrapper = new HttpRequestWrapper();
                    // Example: poll "p1" and user "u9" give the path /api/v1/poll/p1/by/u9.
                    wrapper.setServerUrl("https://api.backend.example/api/v1/poll/" + pollID + "/by/" + userId);
                    wrapper.setConnectionTimeout(60000);
                    wrapper.setRequestType("Get");
                    if (null != requestHeaders)
                    {
                        wrapper.setHttpRequestHeaderArray(requestHeaders);
                    }
                    HttpResponse response1 = wrapper.perform();
                    if (null != response1)
                    {
                        HttpEntity resEntity = response1.getEntity();
                        int statusCode = response1.getStatusLine().getStatusCode();
                        Logger.info(TAG, "status code is:" + statusCode);
                        if (null != resEntity)
                        {
                            // Kept so the 200 case below can check that a body actually came back.
                            result = Util.convertingInputToString(resEntity.getContent());
                        }
                        else
                        {
                            Logger.warn(TAG, "result entity is null");
                        }

                        switch (statusCode)
                        {
                            // Only the presence of a body is checked, not its content: any
                            // non-empty body with status 200 returns true.
                            case 200:
                            {
                                if (!TextUtils.isEmpty(result))
                                {
                                    // Connections are released before this early return, since the
                                    // release further down is skipped.
                                    wrapper.releaseConnections();
                                    return true;
                                }
                                else
                                {
                                    Logger.warn(TAG, "Result is null");
                                }
                                break;
                            }
                            // A 500 falls through to the default case and is only logged.
                            case 500:
                            default:
                                Logger.warn(TAG, "Error in response:"
                                        + response1.getStatusLine().getReasonPhrase());
                                break;
                        }
                    }
                    else
                    {
                        Logger.warn(TAG, "Response entity is null");
                    }
                    // Reached after a non-200 status, an empty 200 body or a null response.
                    wrapper.releaseConnections();
                }
                catch (IllegalArgumentException e)
                {
                    // Each caught exception is only logged; execute then returns false.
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
            }
            else
            {
                Logger.warn(TAG, "Context is null");
            }

        }

        return false;
    }
}
