/*
 * Applies a promo code for a user by sending a GET request to a coupon endpoint built from the
 * code and the user id, and reports the outcome through a SubscribePromoCodeHandler rather than
 * through the return value. fetch builds the URL, adds a session cookie when sessions are enabled,
 * runs the request through HttpRequestWrapper, and passes a non-empty 200 body to
 * didFetchFeedComplete. Every other outcome goes to didFetchError: a missing context or user id, a
 * missing entity, an empty body, a non-200 status or any exception. The Context and handler are
 * set at construction and shared by every call, and fetch is synchronized so calls on one instance
 * run one at a time.
 */
package com.braletra.smacx.feed.tasks.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.MyFeedBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.feed.handlers.SubscribePromoCodeHandler;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class SubscribePromoCodeHelper {
    private static final String TAG = "SubscriptionStatusHelper";
    private Context context;
    private SubscribePromoCodeHandler handler;

    public SubscribePromoCodeHelper(Context context, SubscribePromoCodeHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * myFeedList is never assigned, so fetch returns null; callers learn the result only from the
     * handler callbacks, which run on the calling thread before fetch returns. promoCode is not
     * checked, so a code "ABC" for user "42" yields "/coupons/apply/ABC/on/42", and a null code is
     * formatted as the text "null".
     */
    public synchronized ArrayList<MyFeedBean> fetch(String userId,String promoCode) {
        ArrayList<MyFeedBean> myFeedList = null;
        if (context != null  && !TextUtils.isEmpty(userId)) {

            HashMap<String, String> httpRequestHeaderArray = null;
            StringBuilder serverUrlBuilder = new StringBuilder("https://feed-server.example/api/v1");
            serverUrlBuilder.append(String.format("/coupons/apply/%s/on/%s", promoCode,userId));
            Logger.info(TAG, serverUrlBuilder.toString());
            try {
                // Without the session flag the header map stays null and no headers are set on the
                // wrapper.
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

                // Any exception thrown from here on, including from reading the body, is caught
                // below and reported through didFetchError.
                HttpResponse response = wrapper.perform();
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    Logger.info(TAG, "status code is:" + statusCode);
                    // Only 200 counts as success, so a 201 or a 404 alike falls to the default
                    // branch and reports an error.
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
                        default:
                            Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
                            didFetchError();
                    }

                } else {
                    Logger.warn(TAG, "result entity is null");
                    didFetchError();
                }
                wrapper.releaseConnections();
            } catch (Exception ee) {
                Logger.logStackTrace(ee);
                didFetchError();
            }
        } else {
            Logger.warn(TAG, "Context or userId or offset or count is null");
            didFetchError();
        }
        return myFeedList;
    }

    /**
     * The parameter is the raw response body, which is passed on unparsed.
     */
    private void didFetchFeedComplete(String myFeedBeanList) {
        if (handler != null) {
            handler.didFetchFeedComplete(myFeedBeanList);
        } else {
            Logger.warn(TAG, "Handler is null");
        }
    }

    /**
     * The handler always receives the same fixed arguments, so it cannot tell which failure
     * occurred.
     */
    private void didFetchError() {
        if (handler != null) {
            handler.failed(-1, -1, "");
        }
    }

}
