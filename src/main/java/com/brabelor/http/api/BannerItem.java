/*
 * Holds one banner of the getAdList answer; Gson fills it by field name and leaves absent keys
 * null or 0.
 */
package com.brabelor.http.api;

public class BannerItem {
    private int seq;
    private int adType;
    private String thumbImg;
    private String thumbImgOn;
    private String adUrl;

    public int getSeq() {
        return seq;
    }

    public int getAdType() {
        return adType;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public String getThumbImgOn() {
        return thumbImgOn;
    }

    public String getAdUrl() {
        return adUrl;
    }
}
