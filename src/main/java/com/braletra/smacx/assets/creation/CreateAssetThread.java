/*
 * Uploads a local file and form fields as a multipart POST on a background thread, then reports
 * the server's JSON reply through a CreateAssetHandler. run first builds the request body with
 * createRequestEntity and stops quietly if no body could be built. It registers the request with
 * NetworkManager for the length of the call, sends it with a 60 s connect and 10 s read timeout,
 * and turns the reply into either a parsed StreamBean or an error string. The finally block
 * unregisters the request and shuts the client down on every path.
 */
package com.braletra.smacx.assets.creation;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.parsers.AssetsParser;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.NetworkManager;
import com.braletra.smacx.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class CreateAssetThread extends Thread {
    private static final String TAG = "GetAssetsThread";
    private CreateAssetHandler handler = null;
    private Context context = null;
    private String mFilePath = null;
    /**
     * Extra form fields; only String, Boolean, Integer, Double and Float values are sent.
     */
    private HashMap<String, Object> requestObjects = null;

    public CreateAssetThread(Context context, CreateAssetHandler handler, String path, HashMap<String, Object> map) {
        this.context = context;
        this.handler = handler;
        this.mFilePath = path;
        this.requestObjects = map;
    }

    public void run() {
        // Returns without any callback, so the listener is never told the upload did not start.
        if (context == null || handler == null) {
            Logger.warn(TAG, "Context is null");
            return;
        }

        MultipartEntity entity = null;
        try {
            entity = createRequestEntity();
        } catch (UnsupportedEncodingException e) {
        }

        // A null body, from a missing user id or an encoding failure, also ends the thread with no
        // callback.
        if (entity == null) {
            return;
        }

        HttpPost httpPost = null;
        HttpClient httpClient = null;

        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is
            // established.
            int timeoutConnection = 60000;// 1min;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 10000;// 10s
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            httpPost = new HttpPost("https://media-node.example/api/v1/asset/put");
            // Registered before sending; the matching unRegister is in finally so it happens even
            // on early return or exception.
            NetworkManager.getInstance().register(httpPost);

            if (Constants.IS_SESSION_ENABLED) {
                // The session cookie is only sent when sessions are enabled in Constants.
                httpPost.addHeader("Cookie", "sessionId=" + AppPropertiesUtil.getSessionId(context));
            }

            httpClient = new DefaultHttpClient(httpParameters);
            httpPost.setEntity(entity);

            // Blocks this thread until the server answers or a timeout throws, which the catches
            // below turn into an error.
            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity resEntity = response.getEntity();
            if (resEntity == null) {
                Logger.warn(TAG, "result entity is null");
                sendError("Response from SMACx is null");
                return;
            }

            int statusCode = response.getStatusLine().getStatusCode();
            Logger.info(TAG, "status code is:" + statusCode);
            // The body is read into a string before the status is checked, so error replies are
            // consumed too.
            String result = Util.convertingInputToString(resEntity.getContent());
            switch (statusCode) {
                case HttpStatus.SC_OK:
                    if (!TextUtils.isEmpty(result)) {
                        // For example, {"success":true,"result":{...}} is parsed into a StreamBean
                        // and sent to onSuccess, while {"success":true} alone gives "has no
                        // result".
                        JSONObject resultObject = new JSONObject(result);
                        // A 200 reply whose "success" flag is false or missing, or that has no
                        // "result" object, is reported through sendError.
                        if (resultObject.has("success") && resultObject.getBoolean("success")) {
                            if (resultObject.has("result")) {
                                JSONObject assetObject = resultObject.getJSONObject("result");
                                StreamBean asset = AssetsParser.parseAssetJSON(assetObject, context);
                                handler.onSuccess(asset);
                            } else {
                                sendError("Response from SMACx server has no result");
                            }
                        } else {
                            sendError("SMACx server reported that the upload failed");
                        }
                    } else {
                        sendError("Response from SMACx server is null");
                        Logger.warn(TAG, "Response is null");
                    }
                    break;

                // A 500 falls through to default, so it is handled like any other non-200 status,
                // such as a 404, by reporting its reason phrase.
                case HttpStatus.SC_INTERNAL_SERVER_ERROR:

                default:
                    Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
                    sendError("Error in SMACX server response:" + response.getStatusLine().getReasonPhrase());
                    break;
            }
        } catch (IllegalArgumentException e) {
            // Every catch logs and forwards the exception message; a null or empty message is
            // dropped by sendError, leaving the listener without a callback.
            Logger.logStackTrace(e);
            sendError(e.getMessage());
        } catch (IllegalStateException e) {
            Logger.logStackTrace(e);
            sendError(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Logger.logStackTrace(e);
            sendError(e.getMessage());
        } catch (IOException e) {
            Logger.logStackTrace(e);
            sendError(e.getMessage());
        } catch (Exception e) {
            Logger.logStackTrace(e);
            sendError(e.getMessage());
        } finally {
            // Runs after every path, including the early return when the reply has no entity.
            NetworkManager.getInstance().unRegister(httpPost);
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        // Constructed without a Runnable, so Thread.run here does nothing further.
        super.run();
    }

    private void sendError(String message) {
        // Null or empty messages are dropped rather than sent as blank errors.
        if (handler != null && !TextUtils.isEmpty(message)) {
            handler.onError(message);
        }
    }

    /**
     * Returns null when no user id is stored; otherwise adds the fixed user_id, type IMAGE, label
     * and platform parts, the optional file and the extra fields. An exception while adding parts
     * is caught here, and whatever was built so far is returned.
     */
    private MultipartEntity createRequestEntity() throws UnsupportedEncodingException {
        MultipartEntity multipartEntity = null;
        String userId = AppPropertiesUtil.getUserID(context);
        if (!TextUtils.isEmpty(userId)) {
            try {
                multipartEntity = new MultipartEntity();
                multipartEntity.addPart("user_id", new StringBody(userId));
                multipartEntity.addPart("type", new StringBody("IMAGE"));
                multipartEntity.addPart("label", new StringBody("Expression"));
                multipartEntity.addPart("platform", new StringBody("ANDROID"));

                if (!TextUtils.isEmpty(mFilePath)) {
                    if (!mFilePath.contains("http://") && !mFilePath.contains("https://")) {
                        if (!TextUtils.isEmpty(mFilePath)) {
                            File sourceFile = new File(mFilePath);
                            FileBody fileBody = new FileBody(sourceFile);
                            multipartEntity.addPart("content", fileBody);
                        }
                    }
                }

                if (requestObjects != null && requestObjects.size() > 0) {
                    for (Map.Entry<String, Object> entry : requestObjects.entrySet()) {
                        String key = entry.getKey();
                        Object object = entry.getValue();
                        if (!TextUtils.isEmpty(key)) {
                            if (object instanceof String || object instanceof Boolean || object instanceof Integer
                                    || object instanceof Double || object instanceof Float) {
                                // Values are turned into text by string concatenation, so Boolean
                                // true becomes "true" and 2.5 becomes "2.5"; entries with an empty
                                // key or another value type, such as Long, are skipped.
                                multipartEntity.addPart(key, new StringBody("" + object));
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return multipartEntity;
    }
}
