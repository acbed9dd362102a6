/*
 * Sends a POST whose JSON body holds a user id and a channel to a fixed invite endpoint, adding a
 * session cookie when sessions are enabled, and reports the outcome to the GetPromoCodeHandler. A
 * 200 response with a non-empty body is passed on as raw text through didFetchFeedComplete; any
 * other status, a missing entity, an empty body or an exception ends in didFetchError. Callers
 * learn the outcome only through the handler, since fetch returns null on every path.
 */
package com.braletra.smacx.feed.tasks.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.MyFeedBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.feed.handlers.GetPromoCodeHandler;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class GetPromoCodeHelper {
    private static final String TAG = "SubscriptionStatusHelper";

    private Context context;
    private GetPromoCodeHandler handler;

    /**
     * Values are inserted without escaping, so a user id or channel containing a double quote
     * makes invalid JSON; the JSONObject constructor then throws inside the try and the handler
     * gets a failure.
     */
    private String requestJson = "{\"user_id\": \"%s\",\"channel\": \"%s\"}";

    public GetPromoCodeHelper(Context context, GetPromoCodeHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Synchronized, so concurrent calls on one helper instance run one at a time.
     */
    @SuppressWarnings("deprecation")
    public synchronized ArrayList<MyFeedBean> fetch(String userId, String channel) {
        ArrayList<MyFeedBean> result = null;
        // A missing context or an empty user id reports failure before any request is built; an
        // empty channel is still sent.
        if (context == null | TextUtils.isEmpty(userId)) {
            didFetchError();
            Logger.warn(TAG, "Context or userId or offset or count is null");
            return result;
        }
        HttpRequestWrapper http = null;
        HttpResponse response = null;
        StringBuilder requestUrl = new StringBuilder("https://api.example/api/v1/invite/send");
        Logger.info(TAG, requestUrl.toString());
        try {
            HashMap<String, String> headers = null;
            // Without session mode no header map is set and the request carries no cookie.
            if (Constants.IS_SESSION_ENABLED) {
                headers = new HashMap<String, String>();
                headers.put("Cookie", "sessionId=" + AppPropertiesUtil.getSessionId(context));
            }
            http = new HttpRequestWrapper();
            http.setServerUrl(requestUrl.toString());
            http.setConnectionTimeout(60000);
            http.setRequestType("POST");
            http.setHttpRequestObject(new JSONObject(String.format(requestJson, userId, channel)));
            http.setHttpRequestContentType("application/json");
            if (headers != null) {
                http.setHttpRequestHeaderArray(headers);
            }
            response = http.perform();
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                int statusCode = response.getStatusLine().getStatusCode();
                Logger.info(TAG, "status code is:" + statusCode);
                // Only 200 counts as success; 500 and every other status take the same failure
                // path, logging the reason phrase.
                switch (statusCode) {
                    case HttpStatus.SC_INTERNAL_SERVER_ERROR: {
                        didFetchError();
                        Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
                        break;
                    }
                    case HttpStatus.SC_OK: {
                        String sessionData = Util.convertingInputToString(entity.getContent());
                        Logger.info(TAG, sessionData);
                        if (!TextUtils.isEmpty(sessionData)) {
                            didFetchFeedComplete(sessionData);
                        } else {
                            Logger.warn(TAG, "Response is null");
                            didFetchError();
                        }
                        break;
                    }
                    default: {
                        didFetchError();
                        Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
                        break;
                    }
                }
            } else {
                didFetchError();
                Logger.warn(TAG, "result entity is null");
            }
            http.releaseConnections();
        } catch (Exception e) {
            Logger.logStackTrace(e);
            didFetchError();
        }
        return result;
    }

    /**
     * Hands over the response body unparsed; without a handler the result is only logged as a
     * warning.
     */
    private void didFetchFeedComplete(String myFeedBeanList) {

        if (handler != null) {
            handler.didFetchFeedComplete(myFeedBeanList);
        } else {

            Logger.warn(TAG, "Handler is null");
        }
    }

    private void didFetchError() {
        if (handler != null) {
            // Failure always carries -1 for both codes and an empty message, so the handler cannot
            // tell which failure path ran; with no handler the failure is dropped.
            handler.failed(-1, -1, "");
        }
    }
}
