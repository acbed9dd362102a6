/*
 * Retrofit interface in which getVideos posts the request body to the search endpoint and delivers
 * the parsed response asynchronously through the callback.
 */
package com.velbevel.bulbul.api;

import com.velbevel.bulbul.model.video.VideoRequestBody;
import com.velbevel.bulbul.model.video.VideoResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface RestService {

    @POST("/search/asset")
    public void getVideos(@Body VideoRequestBody body, Callback<VideoResponse> callback);

}
