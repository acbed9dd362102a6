/*
 * Holds the display name of one sorting option, null until set.
 */
package com.braletra.smacx.app.model;

/**
 * One entry of the cue sorting spinner.
 */
public class SortingBean {

    private String name;

    public SortingBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
