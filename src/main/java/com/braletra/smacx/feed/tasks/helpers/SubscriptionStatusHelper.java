/*
 * Checks whether a user's subscription is valid by sending a GET request to a validity endpoint
 * built from the user id, and hands the raw response body to a SubscriptionStatusHandler. fetch
 * builds the URL, adds a session cookie when sessions are enabled, runs the request through
 * HttpRequestWrapper, and tolerates a null response before reading its entity. Only a non-empty
 * 200 body reaches didFetchFeedComplete. didFetchError fires for a missing context or user id, an
 * empty 200 body, or an exception, while a 500, any other status or a missing entity is only
 * logged, so the handler gets no callback in those cases. fetch is synchronized, so calls on one
 * instance run one at a time.
 */
package com.braletra.smacx.feed.tasks.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.MyFeedBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.feed.handlers.SubscriptionStatusHandler;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class SubscriptionStatusHelper {
    private static final String TAG = "SubscriptionStatusHelper";
    private Context context;
    private SubscriptionStatusHandler handler;

    public SubscriptionStatusHelper(Context context, SubscriptionStatusHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * The return value is never assigned, so fetch returns null and results come only through the
     * handler, before fetch returns. For user "42" the path is "/subscribe/check/42/validity".
     */
    public synchronized ArrayList<MyFeedBean> fetch(String userId) {
        ArrayList<MyFeedBean> myFeedList = null;
        if (context != null && !TextUtils.isEmpty(userId)) {

            HashMap<String, String> httpRequestHeaderArray = null;
            StringBuilder serverUrlBuilder = new StringBuilder("https://feed-server.example/api/v1");
            serverUrlBuilder.append(String.format("/subscribe/check/%s/validity", userId));
            Logger.info(TAG, serverUrlBuilder.toString());
            try {
                if (Constants.IS_SESSION_ENABLED) {
                    httpRequestHeaderArray = new HashMap<String, String>();
                    httpRequestHeaderArray.put("Cookie", "sessionId=" + AppPropertiesUtil.getSessionId(this.context));
                }

                HttpRequestWrapper wrapper = new HttpRequestWrapper();
                wrapper.setServerUrl(serverUrlBuilder.toString());
                wrapper.setConnectionTimeout(60000);
                wrapper.setRequestType("Get");
                if (httpRequestHeaderArray != null) {
                    wrapper.setHttpRequestHeaderArray(httpRequestHeaderArray);
                }

                HttpResponse response = wrapper.perform();
                HttpEntity resEntity = null;
                // A null response leaves resEntity null, so control reaches the else branch below,
                // which only logs.
                if (response != null) {
                    resEntity = response.getEntity();
                }
                if (resEntity != null) {

                    int statusCode = response.getStatusLine().getStatusCode();
                    Logger.info(TAG, "status code is:" + statusCode);
                    // The 500 and default branches log the same message and neither notifies the
                    // handler, so the caller sees no callback for these statuses.
                    switch (statusCode) {
                        case 200: {
                            InputStream is = resEntity.getContent();
                            String result = Util.convertingInputToString(is);

                            Logger.info(TAG, result);
                            if (!TextUtils.isEmpty(result)) {
                                didFetchFeedComplete(result);
                            } else {
                                Logger.warn(TAG, "Response is null");
                                didFetchError();
                            }
                        }
                        break;
                        case 500: {
                            Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
                        }
                        break;
                        default:
                            Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
                    }

                } else {
                    // Reached both for a null response and for a response without an entity, and
                    // no handler callback is made here.
                    Logger.warn(TAG, "result entity is null");
                }
                // Runs only when nothing above threw; each catch path reports the error and logs
                // it instead.
                wrapper.releaseConnections();
            } catch (IllegalArgumentException ee) {
                didFetchError();
                Logger.logStackTrace(ee);
            } catch (IllegalStateException ee) {
                didFetchError();
                Logger.logStackTrace(ee);
            } catch (UnsupportedEncodingException ee) {
                didFetchError();
                Logger.logStackTrace(ee);
            } catch (IOException ee) {
                didFetchError();
                Logger.logStackTrace(ee);
            } catch (Exception ee) {
                didFetchError();
                Logger.logStackTrace(ee);
            }
        } else {
            // Here the handler is notified before the warning is logged.
            didFetchError();
            Logger.warn(TAG, "Context or userId or offset or count is null");
        }
        return myFeedList;
    }

    /**
     * Forwards the unparsed body string to the handler, and only logs when no handler was
     * supplied.
     */
    private void didFetchFeedComplete(String myFeedBeanList) {
        if (handler != null) {
            handler.didFetchFeedComplete(myFeedBeanList);
        } else {
            Logger.warn(TAG, "Handler is null");
        }
    }

    /**
     * Sends the same fixed arguments for every failure, and does nothing when the handler is null.
     */
    private void didFetchError() {
        if (handler != null) {
            handler.failed(-1, -1, "");
        }
    }

}
