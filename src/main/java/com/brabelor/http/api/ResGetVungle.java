/*
 * The getVungle answer carries the common result plus adNo and pointNo, each 0 when absent.
 */
package com.brabelor.http.api;

public class ResGetVungle extends BaseResult {
    private int adNo;
    private int pointNo;

    public int getAdNo() {
        return adNo;
    }

    public int getPointNo() {
        return pointNo;
    }
}
