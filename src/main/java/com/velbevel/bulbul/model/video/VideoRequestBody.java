/*
 * Holds the JSON fields of the video search request and builds the cache key from them. The field
 * names are the JSON keys, so renaming one changes what the server receives.
 */
package com.velbevel.bulbul.model.video;

/**
 * Body of POST /search/asset (RestService.getVideos), sent as JSON by Retrofit's Gson converter.
 * Same fields as the story stream request (GetAssetsThread), with the video label.
 */
public class VideoRequestBody {

    private String label = "Video";

    private String user_id;

    private String language;

    public VideoRequestBody(String userId, String language) {
        this.user_id = userId;
        this.language = language;
    }

    /**
     * Key of this request in VideoLruCache.
     */
    public String getCacheKey() {
        // E.g. user u1 and language english give "Video:u1:english".
        return label + ":" + user_id + ":" + language;
    }
}
