/*
 * Holds an image search result's thumbnail and full-size URLs and exposes them through getters
 * only.
 */
package com.braletra.smacx.app.model;

/**
 * One image search result: its thumbnail and full-size URLs.
 */
public class ImageResultsBean {

    private String thumbnailURL;
    private String URL;

    public ImageResultsBean() {
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public String getURL() {
        return URL;
    }
}
