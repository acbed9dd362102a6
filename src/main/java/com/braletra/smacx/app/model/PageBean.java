/*
 * Holds a page id and its list of layers, and finds a layer by its zIndex.
 */
package com.braletra.smacx.app.model;

import com.braletra.smacx.app.util.factory.Layer;

import java.util.ArrayList;

/**
 * One book page: its id (the page's asset folder name) and its layers in drawing order.
 */
public class PageBean {

    private String id;

    /**
     * Never null; callers add to it directly.
     */
    private ArrayList<Layer> layers = new ArrayList<Layer>();

    public PageBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<Layer> getLayers() {
        return layers;
    }

    /**
     * The first layer whose zIndex equals the given value, or null when none has it.
     */
    public Layer getLayerWithZindex(int zIndex) {
        // Linear scan in list order that skips null entries. With layers at zIndex 0, 2 and 2,
        // asking for 2 returns the first of the two.
        for (Layer layer : layers) {
            if (layer != null && layer.getzIndex() == zIndex) {
                return layer;
            }
        }
        return null;
    }
}
