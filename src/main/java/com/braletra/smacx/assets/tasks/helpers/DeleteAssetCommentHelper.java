/*
 * Sends a request to delete one asset comment and reports whether the server confirmed the
 * deletion. execute asks createRequestEntity for a JSON body built from the stored user ID and the
 * comment ID given to the constructor, then posts it through HttpRequestWrapper, adding a session
 * cookie when sessions are enabled. It returns true only when the reply has status 200 and a
 * "result" object that contains an "id". Every other outcome, including any thrown exception, is
 * logged and yields false.
 */
package com.braletra.smacx.assets.tasks.helpers;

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

public class DeleteAssetCommentHelper {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "DeleteAssetCommentHelper";
    private Context context = null;
    /**
     * Sent as "comment_id". A null or empty value makes createRequestEntity return null, so
     * execute returns false without sending anything.
     */
    private String mCommentID = null;

    public DeleteAssetCommentHelper(Context context, String commentID) {
        this.context = context;
        mCommentID = commentID;
    }

    /**
     * Returns false in each of these cases: the context is null, the request body could not be
     * built, perform returned no response, the status is not 200, or the body is empty or does not
     * parse into the expected shape.
     */
    public boolean execute() {
        boolean result = false;

        if (context != null) {
            JSONObject resquestJson = createRequestEntity();
            if (resquestJson != null) {
                HttpRequestWrapper httpRequest = null;
                HttpResponse httpResponse = null;
                HttpEntity resEntity = null;
                String responseJsonString = null;
                JSONObject responseJSON = null;
                HashMap<String, String> httpRequestHeaderArray = null;

                try {
                    // The cookie header is built only when sessions are switched on globally, and
                    // its value is "sessionId=" followed by the stored session ID. Without it the
                    // wrapper receives no header map at all.
                    if (Constants.IS_SESSION_ENABLED) {
                        httpRequestHeaderArray = new HashMap<String, String>();
                        String sessionId = AppPropertiesUtil.getSessionId(context);
                        httpRequestHeaderArray.put("Cookie", "sessionId=" + sessionId);
                    }
                    httpRequest = new HttpRequestWrapper();
                    httpRequest.setServerUrl("https://api-server.example/api/v1/asset/comment/delete/");
                    // 60000 ms, which is 60 seconds.
                    httpRequest.setConnectionTimeout(60000);
                    httpRequest.setRequestType("POST");
                    httpRequest.setHttpRequestObject(resquestJson);
                    if (httpRequestHeaderArray != null) {
                        httpRequest.setHttpRequestHeaderArray(httpRequestHeaderArray);
                    }

                    httpResponse = httpRequest.perform();
                    if (httpResponse != null) {
                        resEntity = httpResponse.getEntity();
                        // The status code is read and logged before the body, so it is recorded
                        // even when the entity turns out to be null.
                        int statusCode = httpResponse.getStatusLine().getStatusCode();
                        Logger.info(TAG, "status code is:" + statusCode);
                        if (resEntity != null) {
                            // The whole body is read into a string before the switch, because only
                            // the 200 branch parses it.
                            responseJsonString = Util.convertingInputToString(resEntity.getContent());
                        } else {
                            Logger.warn(TAG, "result entity is null");
                        }

                        switch (statusCode) {
                            case HttpStatus.SC_OK:
                                if (!TextUtils.isEmpty(responseJsonString)) {
                                    if (!TextUtils.isEmpty(responseJsonString)) {
                                        // A body that is not a JSON object throws JSONException,
                                        // which the catch below logs, leaving result false.
                                        responseJSON = new JSONObject(responseJsonString);
                                    }
                                    if (responseJSON != null) {
                                        if (responseJSON.has("result")) {
                                            // getJSONObject throws JSONException when "result" is
                                            // not an object, and that exception is also caught
                                            // below.
                                            JSONObject resultJSON = responseJSON.getJSONObject("result");
                                            // Success means the result object has an "id" key. For
                                            // example, {"result":{"id":5}} gives true, while
                                            // {"result":{}} or {"error":1} gives false.
                                            if (resultJSON.has("id")) {
                                                result = true;
                                            }
                                        }
                                    }
                                } else {
                                    Logger.warn(TAG, "Result is null");
                                }
                                break;
                            // A 500 response and every other non-200 status are logged the same
                            // way, with the reason phrase, and leave result false.
                            case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                                Logger.warn(TAG,
                                        "Error in response:" + httpResponse.getStatusLine().getReasonPhrase());
                                break;
                            default:
                                Logger.warn(TAG,
                                        "Error in response:" + httpResponse.getStatusLine().getReasonPhrase());
                                break;

                        }
                    } else {
                        Logger.warn(TAG, "Response entity is null");
                    }

                    // Releases the wrapper's connections once the response body has been consumed.
                    httpRequest.releaseConnections();
                } catch (JSONException e) {
                    Logger.logStackTrace(e);
                } catch (IllegalArgumentException e) {
                    Logger.logStackTrace(e);
                } catch (IllegalStateException e) {
                    Logger.logStackTrace(e);
                } catch (UnsupportedEncodingException e) {
                    Logger.logStackTrace(e);
                } catch (IOException e) {
                    Logger.logStackTrace(e);
                } catch (Exception e) {
                    // The final catch-all keeps any other exception from reaching the caller, so
                    // the method still returns the default false.
                    Logger.logStackTrace(e);
                }
            }

        } else {
            Logger.warn(TAG, "Context is null");
        }
        return result;
    }

    /**
     * Builds the request body holding the "user_id" and "comment_id" fields.
     * Returns null when either value is missing.
     */
    private JSONObject createRequestEntity() {
        JSONObject requestJsonObj = null;
        if (context != null) {
            try {
                String userId = AppPropertiesUtil.getUserID(context);
                // TextUtils.isEmpty counts both null and "" as missing, so either value leaves
                // requestJsonObj null.
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(mCommentID)) {
                    requestJsonObj = new JSONObject();
                    requestJsonObj.put("user_id", userId);
                    requestJsonObj.put("comment_id", mCommentID);
                }
            } catch (Exception e) {
            }
        }
        return requestJsonObj;
    }

}
