package com.braletra.smacx.assets;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;

import com.velbevel.bulbul.SMACxApplication;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.MixpannelAnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds state only: section headings and the assets grouped under each.
 */
public class SectionComposerAdapter {
    /**
     * Reference of application.
     */
    private SMACxApplication application;
    /**
     * This Activity handles the displaying of this Adapter's ListView.
     */
    private Activity context;
    private LayoutInflater inflater;
    /**
     * Assets grouped by section heading.
     */
    private HashMap<String, ArrayList<StreamBean>> list;
    /**
     * The minimum needed height for the row
     */
    private int minCardHeight;
    /**
     * Reference of MixpannelAnalyticsHelper.
     */
    private MixpannelAnalyticsHelper mixpanel;
    private Typeface normalTypeface;
    /**
     * Headings.
     */
    private ArrayList<String> headers = new ArrayList<>();
}
