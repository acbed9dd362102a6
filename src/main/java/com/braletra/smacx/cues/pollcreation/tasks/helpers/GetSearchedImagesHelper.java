/*
 * Sends the search keys as a JSON POST to an image-search endpoint and turns the reply into a list
 * of StreamAssetBean objects. It returns null when the device is offline, when the key list is
 * null or empty, when the status is not 200, or when the reply has no usable "result". execute
 * builds and sends the request and keeps it registered with NetworkManager while it runs. It
 * passes the "result" array to parseStreamJSONArray, which maps each asset object through
 * parseAssetJSON. execute does blocking network I/O on the calling thread.
 */
package com.braletra.smacx.cues.pollcreation.tasks.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.StreamAssetBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.NetworkManager;
import com.braletra.smacx.logging.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * A helper class to retrieve searched stream assets from server based on given
 * search keys.
 * </p>
 */
public class GetSearchedImagesHelper {

    private Context mContext;
    private ArrayList<String> searchKeys;

    /**
     * Set only by the three-argument constructor; with the two-argument one it stays false. It
     * decides the "count" sent to the server: 30 when true, 1 otherwise.
     */
    private boolean isForGoogle;

    /**
     * Leaves isForGoogle false, so requests built from this instance ask for a count of 1.
     */
    public GetSearchedImagesHelper(Context context,
                                   ArrayList<String> mSearchKeys) {
        this.mContext = context;
        this.searchKeys = mSearchKeys;
    }

    public GetSearchedImagesHelper(Context context,
                                   ArrayList<String> mSearchKeys, boolean isForGoogle) {
        this.mContext = context;
        this.searchKeys = mSearchKeys;
        this.isForGoogle = isForGoogle;
    }

    /**
     * Exceptions are logged and swallowed, never rethrown, so a null result can mean offline, a
     * bad status, an empty reply or a parse error. Example: keys [cat, dog] with isForGoogle false
     * send a body whose count is 1 and whose keywords array is ["cat","dog"].
     */
    public ArrayList<StreamAssetBean> execute() {

        ArrayList<StreamAssetBean> streamAssets = null;

        if (Util.isOnline(mContext)) {

            // With null or empty keys no request is made and null is returned, and unlike the
            // offline case no toast is shown.
            if (mContext != null && searchKeys != null && searchKeys.size() > 0) {

                HttpClient httpclient = null;
                HttpPost httpPost = null;

                try {

                    String url = "https://image-search-server.example/api/v1/image/search";

                    // Creating HTTP client
                    HttpParams httpParameters = new BasicHttpParams();
                    // Both timeouts are in milliseconds: up to 60 s to open the connection and up
                    // to 10 s of silence while reading.
                    HttpConnectionParams.setConnectionTimeout(httpParameters,
                            60000);
                    HttpConnectionParams.setSoTimeout(httpParameters,
                            10000);

                    // Creating HTTP Post
                    httpPost = new HttpPost(url);

                    // Registration happens before anything can fail so that the finally block
                    // always has a matching unRegister for this request.
                    NetworkManager.getInstance().register(httpPost);

                    // The session cookie is added only when sessions are enabled; its value comes
                    // from the stored app properties for this context.
                    if (Constants.IS_SESSION_ENABLED) {
                        httpPost.addHeader("Cookie", "sessionId=" + AppPropertiesUtil.getSessionId(mContext));
                    }

                    // A new client is built on every call with the timeouts set above, and its
                    // connection manager is shut down in the finally block.
                    httpclient = new DefaultHttpClient(httpParameters);

                    JSONObject json = new JSONObject();

                    JSONArray json_array = new JSONArray();

                    for (int i = 0; i < searchKeys.size(); i++)
                        json_array.put(searchKeys.get(i));

                    // Requests 30 assets for the isForGoogle case and 1 otherwise.
                    if (isForGoogle)
                        json.put("count", 30);
                    else
                        json.put("count", 1);

                    json.put("keywords", json_array);

                    String data = json.toString();

                    if (TextUtils.isEmpty(data) == false) {
                        StringEntity se = new StringEntity(data, "UTF-8");
                        se.setContentType("application/json");
                        httpPost.setEntity(se);

                        HttpResponse response = httpclient.execute(httpPost);
                        HttpEntity resEntity = response.getEntity();

                        if (resEntity != null) {

                            // The body is read in full before the status is checked. Any status
                            // other than 200 falls through the switch, leaving the result null.
                            int status = response.getStatusLine()
                                    .getStatusCode();
                            String output = Util.convertingInputToString(resEntity
                                    .getContent());

                            switch (status) {

                                case HttpStatus.SC_OK: {

                                    if (TextUtils.isEmpty(output) == false) {

                                        JSONObject responseJSON = new JSONObject(output);

                                        // A reply without a "result" key, or with an empty
                                        // "result" array, leaves the result null.
                                        if (responseJSON != null
                                                && responseJSON
                                                .has("result")) {

                                            JSONArray streamJSONArray = responseJSON
                                                    .getJSONArray("result");

                                            if (streamJSONArray != null
                                                    && streamJSONArray.length() > 0) {

                                                streamAssets = new ArrayList<StreamAssetBean>();

                                                streamAssets = parseStreamJSONArray(streamJSONArray);
                                            }
                                        }
                                    }

                                    break;
                                }

                            }

                        }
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
                } finally {
                    NetworkManager.getInstance().unRegister(httpPost);
                    // Shutting down the manager releases the connections of this call's client;
                    // the client is not reused.
                    if (httpclient != null)
                        httpclient.getConnectionManager().shutdown();
                }
            }

        } else {

            // Offline is the only case the user is told about; every other failure is only logged.
            // This runs on the caller's worker thread, which has no Looper, so the toast is posted
            // to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        return streamAssets;
    }

    /**
     * Copies up to six optional fields into a new bean, and a missing key simply leaves that field
     * unset. If any getString call throws, the whole asset is dropped by returning null, so the
     * bean is never returned half-filled. A null argument also yields null.
     */
    private StreamAssetBean parseAssetJSON(JSONObject streamAssetJSON) {

        StreamAssetBean streamAsset = null;

        if (streamAssetJSON != null) {

            streamAsset = new StreamAssetBean();

            try {

                if (streamAssetJSON.has("asset_id")) {

                    streamAsset.setAssetId(streamAssetJSON
                            .getString("asset_id"));
                }

                if (streamAssetJSON.has("snap_url")) {

                    streamAsset
                            .setAssetSnapURL(streamAssetJSON
                                    .getString("snap_url"));
                }

                if (streamAssetJSON
                        .has("thumbnail_url")) {

                    streamAsset
                            .setAssetThumbnailURL(streamAssetJSON
                                    .getString("thumbnail_url"));
                }

                if (streamAssetJSON.has("url")) {

                    streamAsset.setAssetDownloadURL(streamAssetJSON
                            .getString("url"));
                }

                if (streamAssetJSON.has("share_url")) {

                    streamAsset.setAssetShareURL(streamAssetJSON
                            .getString("share_url"));
                }

                if (streamAssetJSON
                        .has("description")) {

                    streamAsset.setAssetDescription(streamAssetJSON
                            .getString("description"));
                }

            } catch (JSONException e) {
                streamAsset = null;
            }
        }

        return streamAsset;
    }

    /**
     * Expects "result" to be an array whose first element is itself the array of asset objects,
     * for example [[{asset},{asset}]]. Elements after index 0 are ignored.
     */
    private ArrayList<StreamAssetBean> parseStreamJSONArray(
            JSONArray streamJSONArray) {

        ArrayList<StreamAssetBean> streamAssets = null;

        if (streamJSONArray != null && streamJSONArray.length() >= 1) {

            streamAssets = new ArrayList<StreamAssetBean>();

            JSONArray resultJsonArray = null;
            try {
                // If the first element is not a JSONArray, the cast throws ClassCastException,
                // which is not caught here. It reaches the catch-all in execute, where it is
                // logged and null is returned.
                resultJsonArray = (JSONArray)streamJSONArray.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // When the inner array is empty, as in [[]], this returns an empty list rather than
            // null, so execute can return an empty list.
            if (resultJsonArray != null && resultJsonArray.length() > 0) {

                for (int i = 0; i < resultJsonArray.length(); i++) {

                    try {

                        StreamAssetBean streamAsset = parseAssetJSON(resultJsonArray
                                .getJSONObject(i));

                        // Assets that parseAssetJSON rejected are skipped, so the list can be
                        // shorter than the inner array, and its order follows the array.
                        if (streamAsset != null)
                            streamAssets.add(streamAsset);

                    } catch (JSONException e) {
                        streamAssets = null;
                    }
                }
            }
        }

        return streamAssets;
    }
}
