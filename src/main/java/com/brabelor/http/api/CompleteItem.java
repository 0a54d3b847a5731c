/*
 * Holds one finished ad of the getAdList answer. Gson fills it by name, so its link key is detUrl,
 * unlike AdItem's detailUrl.
 */
package com.brabelor.http.api;

public class CompleteItem {
    private int adNo;
    private String thumbImg;
    private String adSubject;
    private String frontPoint;
    private String detUrl;

    public int getAdNo() {
        return adNo;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public String getAdSubject() {
        return adSubject;
    }

    public String getFrontPoint() {
        return frontPoint;
    }

    public String getDetUrl() {
        return detUrl;
    }
}
