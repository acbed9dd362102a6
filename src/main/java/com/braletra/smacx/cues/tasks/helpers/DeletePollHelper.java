/*
 * Sends a delete request for a cue or an asset and returns whether the server answered 200. The
 * application's current stream type decides which one is deleted. execute reads
 * SMACxApplication.getStreamType into the streamType field before calling createRequestEntity,
 * which depends on that field, so the two must run in that order. It runs synchronously on the
 * caller's thread. Every failure ends as a false return, and caught exceptions are logged.
 */
package com.braletra.smacx.cues.tasks.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.velbevel.bulbul.SMACxApplication;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.StreamType;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * This class will handle the http connection of delete cue REST API.
 */
public class DeletePollHelper
{
    private static final String TAG = "DeletePollHelper";

    private Context context = null;
    private String mCueId = null;
    /**
     * Set by execute, not by the constructor, and stays null until execute has run.
     */
    private StreamType streamType = null;

    public DeletePollHelper(final Context context, final String cueId)
    {
        this.context = context;
        this.mCueId = cueId;
    }

    public boolean execute()
    {
        if (null != context)
        {
            streamType = SMACxApplication.getStreamType();
            // A null stream type returns false without any log entry.
            if (null != streamType)
            {
                HashMap<String, String> requestHeaders = null;
                try
                {
                    JSONObject resquestJson = createRequestEntity();
                    if (null != resquestJson)
                    {
                        if (Constants.IS_SESSION_ENABLED)
                        {
                            requestHeaders = new HashMap<String, String>();
                            requestHeaders.put("Cookie", "sessionId=" + AppPropertiesUtil.getSessionId(context));
                        }

                        HttpRequestWrapper wrapper = new HttpRequestWrapper();
                        // Any stream type other than ASSET, including CUE, goes to the cue delete
                        // endpoint.
                        if (streamType == StreamType.ASSET)
                        {
                            wrapper.setServerUrl("https://api.backend.example/api/v1/asset/delete");
                        }
                        else
                        {
                            wrapper.setServerUrl("https://api.backend.example/api/v1/cue/delete");
                        }
                        wrapper.setConnectionTimeout(60000);
                        wrapper.setRequestType("POST");
                        wrapper.setHttpRequestContentType("application/json");
                        wrapper.setHttpRequestObject(resquestJson);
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
                                // The body is read, but only the status code decides the result.
                                Util.convertingInputToString(resEntity.getContent());
                            }
                            else
                            {
                                Logger.warn(TAG, "result entity is null");
                            }

                            switch (statusCode)
                            {
                                // Connections are released here because the early return skips the
                                // release further down.
                                case 200:
                                    wrapper.releaseConnections();
                                    return true;
                                // A 500 falls through to the default case, so it is logged the
                                // same way as any other non-200 status.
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
                        // Reached after any non-200 status or a null response, before execute
                        // falls through to return false.
                        wrapper.releaseConnections();
                    }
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
            }

        }
        else
        {
            Logger.warn(TAG, "Context is null");
        }

        return false;
    }

    /**
     * Example: stream type CUE with cue ID "c7" gives {"user_id": <stored id>, "id": "c7"}, while
     * ASSET puts the same ID under "asset_id". Returns null when context or streamType is null,
     * the user ID or cue ID is empty, or put throws.
     */
    private JSONObject createRequestEntity()
    {
        JSONObject jsonObject = null;
        if (null != context && null != streamType)
        {
            try
            {
                String userID = AppPropertiesUtil.getUserID(context);
                if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(mCueId))
                {
                    jsonObject = new JSONObject();

                    jsonObject.put("user_id", userID);
                    // For a stream type that is neither CUE nor ASSET, the body carries only
                    // user_id and is still posted to the cue endpoint.
                    if (streamType == StreamType.CUE)
                    {
                        jsonObject.put("id", mCueId);
                    }
                    else if (streamType == StreamType.ASSET)
                    {
                        jsonObject.put("asset_id", mCueId);
                    }
                }
            }
            catch (Exception e)
            {
                //No need to handle the exception.
            }
        }

        return jsonObject;
    }
}
