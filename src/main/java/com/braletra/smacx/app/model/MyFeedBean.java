/*
 * Plain holder for one feed entry, with a getter and setter for every field. Every value is a
 * string, ts included, so callers parse the time themselves. Which ids and URLs are filled depends
 * on what the server sends for the entry.
 */
package com.braletra.smacx.app.model;

/**
 * One row of the user's feed (notifications screen). type is the server's feed type, e.g.
 * COMMENT, LOVE, FREE_ASSET or ANNOUNCEMENT; ts is seconds since the epoch as a string.
 */
public class MyFeedBean {

    private String type;
    /**
     * The value is in seconds, not milliseconds, so multiply by 1000 for millisecond APIs; for
     * example, 60 becomes 60000.
     */
    private String ts;
    private String message;
    private String assetId;
    /**
     * Kept apart from assetId; nothing here ties either id to type, so an entry may carry either,
     * both or neither.
     */
    private String announcementId;
    private String iconUrl;
    private String snapUrl;
    private String profilePicture;

    public MyFeedBean() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getAnnouncementId() {
        return announcementId;
    }

    public void setAnnouncementId(String announcementId) {
        this.announcementId = announcementId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSnapUrl() {
        return snapUrl;
    }

    public void setSnapUrl(String snapUrl) {
        this.snapUrl = snapUrl;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }
}
