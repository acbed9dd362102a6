/*
 * Adds or removes a LOVE relationship between the stored user and one asset on a background
 * thread, then reports the outcome to a LikeAssetHandler. run checks its inputs and builds the
 * JSON body through createRequestEntity. It posts the body to the create or delete relationship
 * endpoint chosen by isLiked, then maps the HTTP status to handler.onSuccess or, through
 * sendError, to handler.onError. Callbacks are made from run, so they arrive on this thread once
 * it is started.
 */
package com.braletra.smacx.cues.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.cues.handlers.LikeAssetHandler;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class LikeAssetThread extends Thread
{
    /**
     * Log tag, equal to the simple class name "LikeAssetThread".
     */
    private static String TAG = LikeAssetThread.class.getSimpleName();

    private Context context = null;
    private LikeAssetHandler handler = null;
    /**
     * Sent as asset_id in the request body; an empty value stops run before any request.
     */
    private String assetId = null;
    /**
     * Like state of the asset before this call: true selects the delete endpoint, false the create
     * endpoint.
     */
    private boolean isLiked = false;

    public LikeAssetThread(final Context context, final LikeAssetHandler handler, final String assetId,
            final boolean isLiked)
    {
        this.context = context;
        this.handler = handler;
        this.isLiked = isLiked;
        this.assetId = assetId;
    }

    @Override
    public void run()
    {
        // If context or handler is null or assetId is empty, run returns without contacting the
        // server and without calling the handler.
        if (null != context && null != handler && !TextUtils.isEmpty(assetId))
        {
            try
            {
                HashMap<String, String> requestHeaders = null;

                JSONObject resquestJson = createRequestEntity();

                // createRequestEntity returns null when no user ID is stored; then nothing is sent
                // and neither callback fires.
                if (null != resquestJson)
                {
                    // With sessions enabled, the stored session ID travels as a sessionId cookie
                    // header; otherwise no extra headers are set.
                    if (Constants.IS_SESSION_ENABLED)
                    {
                        requestHeaders = new HashMap<String, String>();
                        requestHeaders.put("Cookie", "sessionId=" + AppPropertiesUtil.getSessionId(context));
                    }

                    HttpRequestWrapper wrapper = new HttpRequestWrapper();
                    // An already liked asset gets its relationship removed, otherwise one is created
                    if (isLiked)
                    {
                        wrapper.setServerUrl("https://api.backend.example/api/v1/asset/delete/relationship");
                    }
                    else
                    {
                        wrapper.setServerUrl("https://api.backend.example/api/v1/asset/create/relationship");
                    }
                    wrapper.setConnectionTimeout(60000);
                    wrapper.setRequestType("POST");
                    wrapper.setHttpRequestContentType("application/json");
                    wrapper.setHttpRequestObject(resquestJson);
                    if (null != requestHeaders)
                    {
                        wrapper.setHttpRequestHeaderArray(requestHeaders);
                    }
                    HttpResponse response = wrapper.perform();
                    if (null != response)
                    {
                        HttpEntity resEntity = response.getEntity();
                        int statusCode = response.getStatusLine().getStatusCode();
                        Logger.info(TAG, "status code is:" + statusCode);
                        if (null != resEntity)
                        {
                            // The body is read, but only the status code decides which callback
                            // fires.
                            Util.convertingInputToString(resEntity.getContent());
                        }
                        else
                        {
                            Logger.warn(TAG, "result entity is null");
                        }

                        switch (statusCode)
                        {
                            case 200:
                                // Only status 200 counts as success.
                                handler.onSuccess();
                                break;
                            // A 500 follows the same path as the default case below.
                            case 500:
                                Logger.warn(TAG, "Error in response:"
                                        + response.getStatusLine().getReasonPhrase());
                                sendError("Error in response:"
                                        + response.getStatusLine().getReasonPhrase());
                                break;
                            // Any status other than 200 reaches the handler through
                            // onError, with the reason phrase as the message.
                            default:
                                Logger.warn(TAG, "Error in response:"
                                        + response.getStatusLine().getReasonPhrase());
                                sendError("Error in response:"
                                        + response.getStatusLine().getReasonPhrase());
                                break;
                        }
                    }
                    else
                    {
                        // A null response from perform is reported to the handler as an error,
                        // just like a bad status.
                        Logger.warn(TAG, "Response entity is null");
                        sendError("Response entity is null");
                    }
                    // Releases the wrapper's connections once a response, or its absence, has been
                    // handled.
                    wrapper.releaseConnections();
                }
            }
            catch (IllegalArgumentException e)
            {
                // Each caught exception is logged and forwarded as its message. sendError drops a
                // null or empty message, so an exception without a message reaches no callback.
                Logger.logStackTrace(e);
                sendError(e.getMessage());
            }
            catch (IllegalStateException e)
            {
                Logger.logStackTrace(e);
                sendError(e.getMessage());
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.logStackTrace(e);
                sendError(e.getMessage());
            }
            catch (IOException e)
            {
                Logger.logStackTrace(e);
                sendError(e.getMessage());
            }
            catch (Exception e)
            {
                Logger.logStackTrace(e);
                sendError(e.getMessage());
            }
        }

        super.run();
    }

    /**
     * Builds {"user_id": stored ID, "asset_id": assetId, "relationship": "LOVE"}. For example,
     * asset "a1" gives {"user_id": <id>, "asset_id": "a1", "relationship": "LOVE"}. Returns null
     * when context is null, the user ID or assetId is empty, or put throws.
     */
    private JSONObject createRequestEntity()
    {
        JSONObject jsonObject = null;
        if (null != context)
        {
            try
            {
                String userID = AppPropertiesUtil.getUserID(context);
                if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(assetId))
                {
                    jsonObject = new JSONObject();

                    jsonObject.put("user_id", userID);
                    jsonObject.put("asset_id", assetId);
                    jsonObject.put("relationship", "LOVE");
                }
            }
            catch (Exception e)
            {
                //No need to handle the exception.
            }
        }

        return jsonObject;
    }

    /**
     * Calls handler.onError only when the handler exists and the message is non-empty; otherwise
     * the error goes unreported.
     */
    private void sendError(final String errorMessage)
    {
        if (null != handler && !TextUtils.isEmpty(errorMessage))
        {
            handler.onError(errorMessage);
        }
    }
}
