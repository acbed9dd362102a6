/*
 * Sends the current user's up or down vote on one cue to the server and reports whether the server
 * accepted it. The constructor fixes the context, cue id and direction. execute asks
 * createRequestEntity for the JSON body, picks the endpoint from the direction, posts the body
 * through HttpRequestWrapper with an optional session cookie, and then reads the reply's success
 * flag. The direction goes only into the endpoint choice; the body is the same for both votes.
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
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpOrDownVoteHelper {

    private static final String TAG = "UpVoteOrDownVoteHelper";
    private Context context = null;
    private String mCueID;
    /**
     * Picks which of the two endpoints execute posts to; the request body does not change with it.
     */
    public enum VOTING_TYPE {
        UPVOTE,
        DOWNVOTE
    }

    private VOTING_TYPE votingType;

    public UpOrDownVoteHelper(Context context, String mCueID, VOTING_TYPE votingType) {
        this.context = context;
        this.mCueID = mCueID;
        this.votingType = votingType;
    }

    /**
     * Returns true only when the server answers 200 with a non-empty JSON body whose success field
     * is true. Every other outcome returns false: a missing context, cue id or direction, a null
     * body, a null response, any other status, an empty reply, a missing or false flag, or any
     * exception.
     */
    public boolean execute() {

        if (context != null && mCueID != null && votingType != null) {

            JSONObject resquestJson;
            String result = null;
            try {
                // A null body means no stored user id or a failed build; the request is then
                // skipped and execute returns false.
                resquestJson = createRequestEntity();

                if (resquestJson != null) {
                    HashMap<String, String> requestHeaders = null;
                    // The session id is sent as a cookie header only when sessions are enabled;
                    // otherwise no extra headers are attached.
                    if (Constants.IS_SESSION_ENABLED) {
                        requestHeaders = new HashMap<String, String>();
                        requestHeaders.put("Cookie", "sessionId="
                                + AppPropertiesUtil.getSessionId(context));
                    }
                    HttpRequestWrapper httpRequestWrapper = new HttpRequestWrapper();
                    // votingType was checked for null above and the enum has two values, so
                    // exactly one endpoint is always set here.
                    if(votingType == VOTING_TYPE.UPVOTE) {
                        httpRequestWrapper.setServerUrl("https://api.example/api/v1/upvote/cue");
                    } else if(votingType == VOTING_TYPE.DOWNVOTE) {
                        httpRequestWrapper.setServerUrl("https://api.example/api/v1/downvote/cue");
                    }
                    httpRequestWrapper.setConnectionTimeout(60 * 1000);
                    httpRequestWrapper.setRequestType("POST");
                    httpRequestWrapper.setHttpRequestObject(resquestJson);
                    httpRequestWrapper
                            .setHttpRequestContentType("application/json");
                    if (requestHeaders != null) {
                        httpRequestWrapper.setHttpRequestHeaderArray(requestHeaders);
                    }

                    HttpResponse response = httpRequestWrapper.perform();

                    if (response != null) {
                        HttpEntity resEntity = response.getEntity();
                        int statusCode = response.getStatusLine().getStatusCode();
                        Logger.info(TAG, "status code is:"+ statusCode);
                        if (resEntity != null) {
                            // The body is read for every status, but only the 200 branch parses
                            // it.
                            result = Util.convertingInputToString((resEntity.getContent()));
                        } else {
                            Logger.warn(TAG, "result entity is null");
                        }
                        switch (statusCode) {
                            case HttpStatus.SC_OK:
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject responseJSON = new JSONObject(result);
                                    if (responseJSON != null) {
                                        if (responseJSON != null) {
                                            // has() is checked before getBoolean(), so a reply
                                            // with no success key counts as a plain failure rather
                                            // than throwing.
                                            if (responseJSON.has("success") && responseJSON.getBoolean("success")) {
                                                // Connections are released here because the early
                                                // return skips the release call after the switch.
                                                httpRequestWrapper.releaseConnections();
                                                return true;
                                            }
                                        }
                                    }
                                } else {
                                    Logger.warn(TAG, "Result is null");
                                }
                                break;
                            // A 500 and any other status take the same path: the reason phrase is
                            // logged and the method goes on to return false.
                            case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                                Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
                                break;
                            default:
                                Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
                                break;
                        }
                    } else {
                        Logger.warn(TAG, "Response entity is null");
                    }
                    // This release covers every non-success path that did not throw.
                    httpRequestWrapper.releaseConnections();
                }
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
                Logger.logStackTrace(e);
            }
        } else {
            Logger.warn(TAG, "Context is null");
        }
        return false;
    }

    /**
     * Description :This method is used to create a JSON object. This object is used as a
     * request object.
     *
     * @return :JSONObject
     */
    private JSONObject createRequestEntity() {

        // Returns null when the context is null, when the stored user id or the cue id is empty,
        // or when put throws. For example, a logged-out user with an empty id gets null, and
        // execute sends nothing. The object holds only user_id and cue_id.
        JSONObject jsonObject = null;
        String userID = null;
        if(context != null) {
            try {

                userID = AppPropertiesUtil.getUserID(context);

                if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(mCueID) && votingType != null) {
                    jsonObject = new JSONObject();
                    jsonObject.put("user_id", userID);
                    jsonObject.put("cue_id", mCueID);
                }
            } catch (Exception e) {
            }
        }
        return jsonObject;
    }
}
