/*
 * Holds a chart title, a chart type and up to four option names with their counts, for script
 * running in a WebView. Only the getters carry @JavascriptInterface, so page script can read
 * values while only Java code can set them. The fields start with preset names and the counts 10,
 * 20, 30 and 40 until the setters replace them.
 */
package com.braletra.smacx.cues;

import android.webkit.JavascriptInterface;

public class WebAppInterface {
    private String title = "";
    private int num1 = 10;
    private int num2 = 20;
    private int num3 = 30;
    private int num4 = 40;

    private String name1 = "Dhoni";
    private String name2 = "Ganguly";
    private String name3 = "Azharuddin";
    private String name4 = "KapilDev";

    private int optionsCount = 4;
    /**
     * Stays 0 until setChartType is called.
     */
    private int chartType;

    /**
     * On API 17 and above, script can call only public methods that carry this annotation.
     */
    @JavascriptInterface
    public int getNum1() {
        return num1;
    }

    @JavascriptInterface
    public int getNum2() {
        return num2;
    }

    @JavascriptInterface
    public int getNum3() {
        return num3;
    }

    @JavascriptInterface
    public int getNum4() {
        return num4;
    }

    @JavascriptInterface
    public String getName1() {
        return name1;
    }

    @JavascriptInterface
    public String getName2() {
        return name2;
    }

    @JavascriptInterface
    public String getName3() {
        return name3;
    }

    @JavascriptInterface
    public String getName4() {
        return name4;
    }

    @JavascriptInterface
    public int getChartType() {
        return chartType;
    }

    @JavascriptInterface
    public String getTitle() {
        return title;
    }


    /**
     * Getters return the current field values at the moment script calls them, so values set here
     * are seen by the next read from the page.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    public void setOptionsCount(int optionsCount) {
        this.optionsCount = optionsCount;
    }

    public void setOption1Name(String name) {
        name1 = name;
    }

    public void setOption2Name(String name) {
        name2 = name;
    }

    public void setOption3Name(String name) {
        name3 = name;
    }

    public void setOption4Name(String name) {
        name4 = name;
    }

    public void setOption1Count(int count) {
        num1 = count;
    }

    public void setOption2Count(int count) {
        num2 = count;
    }

    public void setOption3Count(int count) {
        num3 = count;
    }

    public void setOption4Count(int count) {
        num4 = count;
    }
}
