/*
 * Builds a JSON POST body that describes which page of cues to fetch, sends it to the stream
 * endpoint and turns the returned "result" array into StreamBean objects. The constructors only
 * fill fields, and execute reads them to choose the location, sort, coverage and state keys, so
 * the constructor used decides the shape of the request. Only the nine-argument constructor turns
 * on the nearby location. For several coverage types, the first page (offset 0) is also written to
 * a file in the app's private files directory. Errors are logged, not thrown, and the caller gets
 * a list, an empty list or null.
 */
package com.braletra.smacx.home.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.parsers.CuesParser;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Coverage;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.NetworkManager;
import com.braletra.smacx.logging.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

public class GetCuesHelper {

    private String TAG="GetCuesHelper";
    private Context context;
    private String userId;
    /**
     * Hour of day; execute sends a request only when this lies in 0..23, otherwise it returns null
     * with no network call.
     */
    private int currentHour;
    private Coverage cueType;
    /**
     * Offset of the first cue requested; the value 0 also controls whether the list file is
     * written and whether an empty list replaces a null parse result.
     */
    private int startIndex;
    /**
     * Null sends no category; "All" puts null, which org.json treats as removing the key;
     * "FOLLOWINGS" and "recomended" are never sent as category, only mapped to coverage for
     * PUBLIC; any other value is sent unchanged.
     */
    private String category;
    private double lat,lon;
    /**
     * Sent as sort_order unless it is null or "LATEST" (any case); for DAILYDIGEST it is sent as
     * coverage instead.
     */
    private String sortorder;
    /**
     * Used only for SUGGESTIONS, and only when non-empty, as cue_id.
     */
    private String cueId;

    /**
     * Only the nine-argument constructor sets this to true.
     */
    private boolean nearBy = false;

    /**
     * No sort order, no cue id and no coordinates, so execute requests the national feed for feed
     * coverage types.
     */
    public GetCuesHelper(Context context, String userId, int currentHour,
            Coverage cueType, int startIndex, String category) {
        this.context = context;
        this.userId = userId;
        this.currentHour = currentHour;
        this.cueType = cueType;
        this.startIndex = startIndex;
        this.category = category;
        this.nearBy = false;
    }

    /**
     * Sets a sort order and coordinates and turns nearBy on, so execute sends location NEARBY with
     * latitude and longitude for feed coverage types.
     */
    public GetCuesHelper(Context context, String userId, int currentHour, Coverage cueType, int startIndex, String category, String sort_order, double lat, double lon) {
        this.context = context;
        this.userId = userId;
        this.currentHour = currentHour;
        this.cueType = cueType;
        this.startIndex = startIndex;
        this.category = category;
        this.sortorder = sort_order;
        this.lat = lat;
        this.lon = lon;
        this.nearBy = true;
    }

    /**
     * Delegates to the six-argument constructor, so nearBy stays false, then adds the cue id that
     * SUGGESTIONS uses and a sort order.
     */
    public GetCuesHelper(Context context, String userId, int currentHour,
            Coverage cueType, int startIndex, String category, String cueId, String sort_order) {
        this(context, userId, currentHour, cueType, startIndex, category);
        this.cueId = cueId;
        this.sortorder = sort_order;
    }

    /**
     * Runs the whole request synchronously on the calling thread; a fresh client is created per
     * call and shut down in the finally block.
     */
    public ArrayList<StreamBean> execute() {
        ArrayList<StreamBean> cuesBeans = null;

        if (context != null && currentHour >= 0 && currentHour <= 23) {
            HttpClient client = null;
            HttpPost post = null;
            try {
                HttpParams httpParameters = new BasicHttpParams();
                // Only the connection timeout is set: 60000 ms, one minute.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
                post = new HttpPost("https://app-backend.example/api/v1/stream");
                // Registered for the lifetime of the call; the finally block unregisters it
                // whether the call succeeds or throws.
                NetworkManager.getInstance().register(post);
                if(Constants.IS_SESSION_ENABLED)
                    post.addHeader("Cookie", "sessionId="+AppPropertiesUtil.getSessionId(context));


                // Create an HTTP client for the POST request
                client = new DefaultHttpClient(httpParameters);

                // Base body; type GENERAL is overwritten with POLL by most coverage branches
                // below, while DAILYDIGEST and a null cueType keep it.
                JSONObject jObject = new JSONObject();
                jObject.put("label" , "Expression");
                jObject.put("type" , "GENERAL");
                // The index of the first cue wanted: 0 for the first page, the loaded count for the next.
                jObject.put("offset", startIndex);
                if(category != null) {
                    if(category.equalsIgnoreCase("All"))
                        jObject.put("category" , null);
                    else if(!category.equalsIgnoreCase("FOLLOWINGS") && !category.equalsIgnoreCase("recomended")){
                        jObject.put("category" , category);
                    }
                }
                // Location applies only to feed types, not to the personal, search or flag lists.
                // For example, PUBLIC built with the nine-argument constructor and lat 12.5 sends
                // location NEARBY with latitude 12.5; built with the six-argument one it sends
                // NATIONAL; DAILYDIGEST without nearBy sends no location.
                if(cueType != Coverage.MY_PRIVATE && cueType != Coverage.MY_PUBLIC && cueType != Coverage.SEARCHED_CUES && cueType != Coverage.FLAGGED_CUES && cueType != Coverage.DRAFT_POLLS && cueType != Coverage.REJECTED_POLLS){
                    if( nearBy ){
                        jObject.put("location", "NEARBY");
                        jObject.put("latitude", lat);
                        jObject.put("longitude", lon);
                    } else {
                        if(cueType != Coverage.DAILYDIGEST)
                            jObject.put("location", "NATIONAL");
                    }
                }

                // Same exclusions as the location block. For example, PUBLIC with "popular" sends
                // sort_order "popular", while "latest" sends nothing, leaving the server's default
                // order.
                if( sortorder != null && cueType != Coverage.MY_PRIVATE && cueType != Coverage.MY_PUBLIC && cueType != Coverage.SEARCHED_CUES && cueType != Coverage.FLAGGED_CUES && cueType != Coverage.DRAFT_POLLS && cueType != Coverage.REJECTED_POLLS && !sortorder.equalsIgnoreCase("LATEST")) {
                    if(cueType != Coverage.DAILYDIGEST)
                        jObject.put("sort_order", sortorder);
                }

                // The personal lists differ only in state: MY_PUBLIC 1, MY_PRIVATE 2, DRAFT_POLLS
                // 3, REJECTED_POLLS 4. All of them use coverage PRIVATE and the stored user id as
                // my_id, not the userId field.
                if(cueType != null) {
                    if (cueType == Coverage.MY_PUBLIC) {
                        jObject.put("type", "POLL");
                        jObject.put("state", 1);
                        jObject.put("coverage", "PRIVATE");
                        jObject.put("my_id", AppPropertiesUtil.getUserID(context));
                    }else if(cueType == Coverage.MY_PRIVATE){
                        jObject.put("type", "POLL");
                        jObject.put("state", 2);
                        jObject.put("coverage", "PRIVATE");
                        jObject.put("my_id", AppPropertiesUtil.getUserID(context));
                    } else if(cueType == Coverage.DRAFT_POLLS){
                        jObject.put("type", "POLL");
                        jObject.put("state", 3);
                        jObject.put("coverage", "PRIVATE");
                        jObject.put("my_id", AppPropertiesUtil.getUserID(context));
                    } else if(cueType == Coverage.REJECTED_POLLS){
                        jObject.put("type", "POLL");
                        jObject.put("state", 4);
                        jObject.put("coverage", "PRIVATE");
                        jObject.put("my_id", AppPropertiesUtil.getUserID(context));
                    }else if(cueType == Coverage.FLAGGED_CUES){
                        jObject.put("type", "POLL");
                        jObject.put("coverage", "USER_FLAGGED");
                        jObject.put("my_id", AppPropertiesUtil.getUserID(context));
                    }else if(cueType == Coverage.SEARCHED_CUES){
                        jObject.put("type", "POLL");
                        jObject.put("coverage", "SEARCHED_POLLS");
                        jObject.put("my_id", AppPropertiesUtil.getUserID(context));
                    }else if(cueType == Coverage.SUGGESTIONS){
                        jObject.put("coverage", "RECOMMENDED");
                        jObject.put("type", "POLL");
                        jObject.put("state", 1);
                        if(!TextUtils.isEmpty(cueId))
                        jObject.put("cue_id", cueId);
                    }else if(cueType == Coverage.PUBLIC){
                        jObject.put("type", "POLL");
                        jObject.put("state", 1);

                        if(category.equalsIgnoreCase("FOLLOWINGS")) jObject.put("coverage", "FOLLOWINGS");
                        if(category.equalsIgnoreCase("recomended")) jObject.put("coverage", "RECOMMENDED");

                    }else if(cueType == Coverage.DAILYDIGEST){
                        // For the daily digest the sort order field carries the coverage value
                        // itself.
                        jObject.put("coverage", sortorder);
                    }
                }
                // The JSON text becomes the request body, labelled application/json.
                StringEntity se = new StringEntity(jObject.toString());
                se.setContentType("application/json");
                post.setEntity(se);
                HttpResponse response = client.execute(post);
                HttpEntity resEntity = response.getEntity();

                // A response with no entity is only logged, and the method returns null.
                if (resEntity != null) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    Logger.info(TAG, "status code is:" + statusCode);
                    // The body is read into a string before the status is checked, so it is
                    // consumed for every status.
                    String responseString = Util.convertingInputToString(resEntity.getContent());
                    switch (statusCode) {
                        case 200:
                            // An empty body or a missing "result" key leaves cuesBeans null.
                            if (!TextUtils.isEmpty(responseString)) {
                                JSONObject responseObject = new JSONObject(responseString);

                                if (responseObject != null && responseObject.has("result")) {
                                    JSONArray jsonArray = responseObject.getJSONArray("result");

                                    if (jsonArray != null) {
                                        // Only the first page is written, so each file holds the
                                        // newest first page and later pages never overwrite it.
                                        // For example, MY_PRIVATE with startIndex 0 and userId
                                        // "42" writes my_private_cues_list_42.txt; an empty userId
                                        // skips the write.
                                        if(cueType==Coverage.MY_PRIVATE){
                                        if (startIndex == 0 && !TextUtils.isEmpty(userId)) {
                                            Util.saveJSONArrayToPrivateFilesDir(
                                                    context, jsonArray.toString(), "my_private_cues_list_"+ userId+".txt");
                                        }

                                    }else if(cueType == Coverage.FLAGGED_CUES){
                                        if (startIndex == 0 && !TextUtils.isEmpty(userId)) {
                                            Util.saveJSONArrayToPrivateFilesDir(
                                                    context, jsonArray.toString(), "my_flagged_cues_list_" + userId + ".txt");
                                        }
                                    }else if(cueType==Coverage.SEARCHED_CUES){
                                        if (startIndex == 0 && !TextUtils.isEmpty(userId)) {
                                        Util.saveJSONArrayToPrivateFilesDir(
                                                context, jsonArray.toString(), "searched_cues_list_"+ userId+ ".txt");
                                    }
                                    }else if(cueType==Coverage.MY_PUBLIC){
                                            if (startIndex == 0 && !TextUtils.isEmpty(userId)) {
                                                Util.saveJSONArrayToPrivateFilesDir(
                                                        context, jsonArray.toString(), "privatecues_list_"+ userId+ ".txt");
                                            }
                                        }
                                    else if(cueType == Coverage.DRAFT_POLLS){

                                        if (startIndex==0 && !TextUtils.isEmpty(userId)){
                                            Util.saveJSONArrayToPrivateFilesDir(context,jsonArray.toString(),"draft_polls_list_"+userId+".txt");
                                        }
                                    } else if(cueType == Coverage.REJECTED_POLLS){

                                        if (startIndex==0 && !TextUtils.isEmpty(userId)){
                                            Util.saveJSONArrayToPrivateFilesDir(context,jsonArray.toString(),"rejected_polls_list_"+userId+".txt");
                                        }
                                    }   else {
                                        // The general feed is written to a single file with no
                                        // user id, and only for the "All" category, excluding
                                        // DAILYDIGEST.
                                        if (startIndex == 0 && category != null && cueType != Coverage.DAILYDIGEST && category.equalsIgnoreCase("All")) {
                                            Util.saveJSONArrayToPrivateFilesDir(
                                                    context, jsonArray.toString(), "cues_list.txt");
                                        }
                                    }
                                        // The four personal list types are all parsed as PRIVATE;
                                        // every other type is parsed with its own coverage.
                                        if(cueType == Coverage.MY_PRIVATE || cueType == Coverage.MY_PUBLIC || cueType == Coverage.REJECTED_POLLS || cueType == Coverage.DRAFT_POLLS){
                                            cuesBeans = CuesParser.parseCuesJSONArray(
                                                    jsonArray, Coverage.PRIVATE);
                                        }else {
                                            cuesBeans = CuesParser.parseCuesJSONArray(
                                                    jsonArray, cueType);
                                        }
                                        // On the first page a null parse becomes an empty list,
                                        // which tells callers "nothing to show". On later pages
                                        // null is kept, which reads as "no more items".
                                        if (cuesBeans == null && startIndex == 0) {
                                            cuesBeans = new ArrayList<StreamBean>();
                                        }
                                    }
                                }

                            }
                            break;
                        // A 500 and any other status are handled the same way: the reason phrase
                        // is logged and null is returned.
                        case 500:
                            Logger.warn(TAG,"Error in response:"+response.getStatusLine().getReasonPhrase());
                            break;
                        default:
                            Logger.warn(TAG,"Error in response:"+response.getStatusLine().getReasonPhrase());
                            break;
                    }
                }  else {
                    Logger.warn(TAG,"result entity is null");
                }
            } catch (JSONException jsonE) {
                Logger.logStackTrace(jsonE);
            } catch (IllegalArgumentException ile) {
                Logger.logStackTrace(ile);
            } catch (IllegalStateException ise) {
                Logger.logStackTrace(ise);
            } catch (UnsupportedEncodingException unEncE) {
                Logger.logStackTrace(unEncE);
            } catch (IOException ioE) {
                Logger.logStackTrace(ioE);
            } catch (Exception e) {
                Logger.logStackTrace(e);
            } finally {
                NetworkManager.getInstance().unRegister(post);
                if (client != null) {
                    // Shutting down the connection manager releases the connection of this
                    // per-call client.
                    client.getConnectionManager().shutdown();
                }
            }
        } else {
            // Reached when the context is null or currentHour is outside 0..23; userId is not
            // checked here.
            Logger.warn(TAG, "Context or userId is null");
        }
        return cuesBeans;
    }
}
