/*
 * Ends the server session by posting to the logout endpoint through HttpRequestWrapper, adding the
 * session cookie when sessions are enabled. It returns true only when the server answers 200 with
 * a response entity. It returns false without any request when the context is null or no session
 * id is stored, and also on a missing response, any other status or any exception.
 */
package com.braletra.smacx.home.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class LogoutHelper {

    private final String TAG="LogoutHelper";
    private Context mContext;

    public LogoutHelper(Context context) {
        mContext = context;
    }

    public boolean execute(){

        if(mContext != null){
            String sessionId = AppPropertiesUtil.getSessionId(mContext);
            // Logout is only sent when a session is stored
            if(!TextUtils.isEmpty(sessionId)){
            try {

                String url = "https://app-backend.example/api/v1/profile/logout";
                    HashMap<String, String> headers = null;
                    if(Constants.IS_SESSION_ENABLED) {
                        headers = new HashMap<>();
                        headers.put("Cookie", "sessionId="+sessionId);
                    }


                HttpRequestWrapper requestWrapper = new HttpRequestWrapper();
                requestWrapper.setServerUrl(url);
                // 1000*60 is 60000 ms, one minute.
                requestWrapper.setConnectionTimeout(1000*60);
                requestWrapper.setRequestType("POST");
                if(headers!=null) {
                    requestWrapper.setHttpRequestHeaderArray(headers);
                }
                HttpResponse response = requestWrapper.perform();

                // A 200 response with no entity still falls through to false.
                if (response != null && response.getEntity() != null) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    switch (statusCode) {
                        case 200:
                            return true;

                        case 500:
                            // Both a 500 and any other status only log the reason phrase and end
                            // in the false return below.
                            Logger.warn(TAG,"Error in response:"+response.getStatusLine().getReasonPhrase());
                            break;
                        default:
                            Logger.warn(TAG,"Error in response:"+response.getStatusLine().getReasonPhrase());
                            break;
                    }
                }
            } catch (Exception e) {
            }
            }
        }
        return false;
    }
}
