/*
 * Plain holder for one category that CategoriesParser fills through its setters; every field is a
 * string and stays null until it is set.
 */
package com.braletra.smacx.app.model;

/**
 * One cue category as CategoriesParser reads it: name, id, background_url and icon_url.
 */
public class CategoryBean {

    /**
     * The server's id as text; nothing here checks it for emptiness or uniqueness.
     */
    private String id;
    private String name;
    private String backgroundUrl;
    private String iconUrl;

    public CategoryBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
