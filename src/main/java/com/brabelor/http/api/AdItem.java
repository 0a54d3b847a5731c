/*
 * Holds one offerwall ad as Gson reads it from the getAdList answer. Gson fills the private fields
 * by name, so each field name must equal its JSON key, and a key the server leaves out stays null
 * or 0.
 */
package com.brabelor.http.api;

public class AdItem {
    private int adNo;
    private String thumbImg;
    private String adSubject;
    private String adAction;
    private String adActionType;
    private String color;
    /**
     * frontPoint is kept as the text the server sent, not as a number.
     */
    private String frontPoint;
    private int clickCode;
    private int ageLimit;
    private String alertMsg;
    private String detailUrl;

    public int getAdNo() {
        return adNo;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public String getAdSubject() {
        return adSubject;
    }

    public String getAdAction() {
        return adAction;
    }

    public String getAdActionType() {
        return adActionType;
    }

    public String getColor() {
        return color;
    }

    public String getFrontPoint() {
        return frontPoint;
    }

    public int getClickCode() {
        return clickCode;
    }

    public int getAgeLimit() {
        return ageLimit;
    }

    public String getAlertMsg() {
        return alertMsg;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
