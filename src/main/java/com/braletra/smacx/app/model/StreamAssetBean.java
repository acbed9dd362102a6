/*
 * Plain holder for one image asset. Setters exist for all six fields, but only the snap and
 * thumbnail URLs can be read back, through their getters.
 */
package com.braletra.smacx.app.model;

/**
 * One image asset from the image search: asset_id, snap_url, thumbnail_url, url, share_url and
 * description.
 */
public class StreamAssetBean {

    private String assetId;
    /**
     * The snap URL, and the thumbnail URL below it, are what callers read to show the asset.
     */
    private String assetSnapURL;
    private String assetThumbnailURL;
    private String assetDownloadURL;
    private String assetShareURL;
    private String assetDescription;

    public StreamAssetBean() {
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getAssetSnapURL() {
        return assetSnapURL;
    }

    public void setAssetSnapURL(String assetSnapURL) {
        this.assetSnapURL = assetSnapURL;
    }

    public String getAssetThumbnailURL() {
        return assetThumbnailURL;
    }

    public void setAssetThumbnailURL(String assetThumbnailURL) {
        this.assetThumbnailURL = assetThumbnailURL;
    }

    public void setAssetDownloadURL(String assetDownloadURL) {
        this.assetDownloadURL = assetDownloadURL;
    }

    public void setAssetShareURL(String assetShareURL) {
        this.assetShareURL = assetShareURL;
    }

    public void setAssetDescription(String assetDescription) {
        this.assetDescription = assetDescription;
    }
}
