/*
 * Flags a cue as inappropriate or removes that flag, and returns true only when the server answers
 * 200 with a JSON body whose success field is true. execute checks the user ID, cue ID and flag
 * type and builds the body through createRequestEntity. It then picks the flag or flag/remove
 * endpoint from flagType, posts the body and parses the reply. It runs synchronously on the
 * caller's thread. Every failure ends as a false return, and caught exceptions are logged.
 */
package com.braletra.smacx.cues.tasks.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.cues.comments.tasks.helper.FlagOrUnFlagCommentHelper;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will handle the http connection of flag and unflag cue REST API.
 */
public class FlagOrUnFlagPollHelper
{
    private static final String TAG = "FlagOrUnFlagPollHelper";

    private Context context = null;
    private String mCueId = null;
    /**
     * Uses the FLAG_TYPE enum of the comment helper; FLAG selects the flag endpoint, and any other
     * constant selects the removal endpoint.
     */
    private FlagOrUnFlagCommentHelper.FLAG_TYPE flagType = null;

    public FlagOrUnFlagPollHelper(final Context context, final String cueId,
            final FlagOrUnFlagCommentHelper.FLAG_TYPE type)
    {
        this.context = context;
        this.mCueId = cueId;
        this.flagType = type;
    }

    public boolean execute()
    {
        if (null != context)
        {

            String userID = AppPropertiesUtil.getUserID(context);
            // An empty user ID or cue ID, or a null flag type, returns false with no request and
            // no log entry.
            if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(mCueId)
                    && null != flagType)
            {
                String result = null;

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
                        // Compares enum names, so every constant other than FLAG routes to
                        // flag/remove.
                        if (flagType.name().equals(FlagOrUnFlagCommentHelper.FLAG_TYPE.FLAG.name()))
                        {
                            wrapper.setServerUrl("https://api.backend.example/api/v1/cue/flag");
                        }
                        else
                        {
                            wrapper.setServerUrl("https://api.backend.example/api/v1/cue/flag/remove");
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
                                // Keeps the body text, since success is decided by its content and
                                // not by the status alone.
                                result = Util.convertingInputToString(resEntity.getContent());
                            }
                            else
                            {
                                Logger.warn(TAG, "result entity is null");
                            }

                            switch (statusCode)
                            {
                                // A 200 alone is not success. {"success":true} returns true, while
                                // {"success":false}, a body without that key, or an empty body
                                // falls through to false.
                                case 200:
                                {
                                    if (!TextUtils.isEmpty(result))
                                    {
                                        if (!TextUtils.isEmpty(result))
                                        {
                                            // Malformed JSON throws JSONException, which is caught
                                            // below and leads to false.
                                            JSONObject responseJSON = new JSONObject(result);
                                            if (null != responseJSON)
                                            {
                                                if (responseJSON.has("success")
                                                        && responseJSON.getBoolean("success"))
                                                {
                                                    // Connections are released before this early return,
                                                    // since the release further down is skipped.
                                                    wrapper.releaseConnections();
                                                    return true;
                                                }
                                            }
                                        }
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
                        // Reached after a non-200 status, an unsuccessful 200 body or a null
                        // response.
                        wrapper.releaseConnections();
                    }
                }
                catch (JSONException e)
                {
                    // Each caught exception is only logged; execute then returns false.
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
            }

        }
        else
        {
            Logger.warn(TAG, "Context is null");
        }

        return false;
    }

    /**
     * Example: cue "c7" gives {"user_id": <stored id>, "cue_id": "c7", "flag_type":
     * "INAPPROPRIATE"}. Returns null when context is null, an ID is empty, flagType is null, or
     * put throws.
     */
    private JSONObject createRequestEntity()
    {
        JSONObject jsonObject = null;
        if (null != context)
        {
            try
            {
                String userID = AppPropertiesUtil.getUserID(context);
                if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(mCueId)
                        && null != flagType)
                {
                    jsonObject = new JSONObject();

                    jsonObject.put("user_id", userID);
                    jsonObject.put("cue_id", mCueId);
                    // flag_type is INAPPROPRIATE whatever flagType holds, so flag and unflag
                    // requests differ only in their endpoint.
                    jsonObject.put("flag_type", "INAPPROPRIATE");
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
